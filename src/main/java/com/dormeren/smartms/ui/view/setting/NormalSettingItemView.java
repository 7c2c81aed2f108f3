/*
 * Builds one row of a settings list from a layout holding a label, an optional leading icon, an
 * unread badge, a description and a divider. The label text and icon come from XML attributes read
 * once in the constructor, and later setters change them at runtime. Clicks on the whole row go to
 * a dispatcher installed in the constructor. Callers register their handler with
 * setOnSettingClickListener, and the row also keeps a last-click time that callers can read and
 * update.
 */
package com.dormeren.smartms.ui.view.setting;

import app.config3.AttrIds;

import app.contact.listeners.ViewClickDispatcher;

import app.network.ViewBinder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.BadgerView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * The <code>NormalSettingItemView</code> class defines the item of the settings list.
 * <p/>
 */
public class NormalSettingItemView extends LinearLayout {

    public final CustomFontTextView contentView;

    public final AppCompatImageView iconView;


    public final BadgerView unreadBadge;
    public final View divider;
    public final TextView descriptionView;

    /**
     * Null until setOnSettingClickListener is called; in this class it is only read back through
     * getSettingClickListener.
     */
    public ViewBinder settingClickListener;

    /**
     * Zero until set through setLastClickTime; nothing in this class updates it on its own.
     */
    public long lastClickTime = 0;

    public NormalSettingItemView(Context context) {
        this(context, null);
    }

    public NormalSettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalSettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, 0, 0);
    }

    public NormalSettingItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs);


        View view = inflate(context, R.layout.setting_preference_item, this);
        contentView = view.findViewById(R.id.preference_content);
        unreadBadge = view.findViewById(R.id.setting_unreadBadge);
        descriptionView = view.findViewById(R.id.setting_preference_description);
        divider = view.findViewById(R.id.itemDivider);
        AppCompatImageView arrow = view.findViewById(R.id.preference_arrow);

        iconView = view.findViewById(R.id.begin_setting_icon);

        // Index 1 of the styled attributes gives the label and index 0 the icon; both are read
        // before recycle, after which the array must not be used.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.SEARCH_ATTRS);
        String id_system_content1 = a.getString(1);

        Drawable id_system_image_ = a
            .getDrawable(0);

        a.recycle();

        contentView.setText(id_system_content1);

        // Without an icon attribute the icon is GONE, and neither setIcon overload makes it
        // visible again.
        if (id_system_image_ != null) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(id_system_image_);
        } else {
            iconView.setVisibility(GONE);
        }

        // intercept click on linear layout
        super.setOnClickListener(new ViewClickDispatcher(this, 11));
    }

    /**
     * Left empty so outside listeners cannot replace the dispatcher set in the constructor;
     * register through setOnSettingClickListener instead.
     */
    @Override
    @Deprecated
    public void setOnClickListener(OnClickListener listener) {

    }

    public final void setDescriptionVisible(boolean descriptionVisible) {
        descriptionView.setVisibility(descriptionVisible ? View.GONE : View.VISIBLE);
    }

    public long getLastClickTime() {
        return lastClickTime;
    }

    public ViewBinder getSettingClickListener() {
        return settingClickListener;
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setIcon(int icon) {
        iconView.setImageResource(icon);
    }

    public void setLastClickTime(long lastClickTime) {
        this.lastClickTime = lastClickTime;
    }

    public void setOnSettingClickListener(ViewBinder settingClickListener) {
        this.settingClickListener = settingClickListener;
    }


    /**
     * Zero hides the badge; any other value, negative included, shows it with that count, so 3
     * shows the badge with 3.
     */
    public void setUnreadCount(int count) {
        if (count == 0) {
            unreadBadge.setVisibility(GONE);
        } else {
            unreadBadge.setVisibility(VISIBLE);
            unreadBadge.setCount(count);
        }
    }

    /** Shows or hides the badge without a count (a "new" mark on the entry). */
    public void setBadgeVisible(boolean visible) {
        unreadBadge.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setIcon(Bitmap photo) {
        iconView.setImageBitmap(photo);
    }
}
