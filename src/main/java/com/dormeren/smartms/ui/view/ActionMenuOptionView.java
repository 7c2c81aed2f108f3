/*
 * Inflates a row holding a text label, two icons and a separator into this LinearLayout, and
 * exposes the icons and the separator so callers can change them. The constructors chain down to
 * the four-argument one. That constructor reads an icon resource and a text resource from the XML
 * attributes when attributes are given. setColor tints only icons that already hold a drawable,
 * and setEnabled dims the whole row while it is disabled.
 */
package com.dormeren.smartms.ui.view;

import com.dormeren.smartms.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.config3.AttrIds;

public class ActionMenuOptionView extends LinearLayout {
    public final AppCompatImageView icon;
    public final AppCompatImageView secondIcon;
    public final View separator;

    public ActionMenuOptionView(Context context) {
        this(context, null);
    }

    public ActionMenuOptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionMenuOptionView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, 0, 0);
    }

    public ActionMenuOptionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs);
        // View.inflate with this as root attaches the layout to this view and returns this view,
        // so the lookups below search the inflated children.
        View view = View.inflate(context, R.layout.action_menu_option_layout, this);
        TextView text = (TextView) view.findViewById(R.id.text);
        icon = (AppCompatImageView) view.findViewById(R.id.icon);
        secondIcon = (AppCompatImageView) view.findViewById(R.id.second_icon);
        separator = view.findViewById(R.id.separator);
        // Programmatic construction passes null attrs, so the label and icon keep whatever the
        // layout defines.
        if (attrs != null) {
            TypedArray typedArray = getContext()
                    .obtainStyledAttributes(attrs, AttrIds.BUTTON_ATTRS);
            // Index 0 is read as the icon resource and index 1 as the text resource; 0 means the
            // attribute was absent, which leaves the layout default in place.
            int iconId = typedArray.getResourceId(0, 0);
            int textId = typedArray.getResourceId(1, 0);
            typedArray.recycle();

            if (iconId != 0) {
                icon.setImageResource(iconId);
            }
            if (textId != 0) {
                text.setText(textId);
            }
        }

    }

    public void setColor(int color) {
        Drawable firstIcon = icon.getDrawable(), mySecondIcon = secondIcon.getDrawable();
        // An icon with no drawable has nothing to tint, so it is skipped.
        if (firstIcon != null) {
            icon.setColorFilter(color);
        }
        if (mySecondIcon != null) {
            secondIcon.setColorFilter(color);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled rows are drawn at half opacity, and enabling the row again restores full
        // opacity.
        setAlpha(enabled ? 1 : 0.5f);
    }
}
