/*
 * Shows one favorite setting as a tile made of an icon, a title, a subtitle and an edit marker.
 * setFavoriteItem, setEditMode and onEditModeChanged each store their value and redraw through
 * refresh. In edit mode a click hands the item to the delete listener. Otherwise a click either
 * steps through the item's entries, rebinding the subtitle and icon, or passes the click to the
 * item's own listener. Items titled "ACCESSORIES" show their label as a battery percentage.
 */
package com.dormeren.smartms.ui.view.myrules;

import com.dormeren.smartms.R;

import geolocation2.GeoCoderManager;

import ui.myrules.FavoriteSetting;
import ui.myrules.OnEditModeListener;
import ui.myrules.OnItemSelectedListener;
import ui.myrules.Span;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import logging.LogHelper;

/**
 * Custom view for a favorite item showing its icon, title, subtitle and an edit indicator.
 */

public class FavoriteItemView extends LinearLayout implements OnClickListener, OnEditModeListener {
    public final ImageView iconView, editIcon;
    public final TextView subtitleView;
    public final TextView titleView;
    public FavoriteSetting favoriteItem;
    public boolean editMode;
    /**
     * Called only from clicks in edit mode, and given the bound setting.
     */
    public OnItemSelectedListener deleteListener;

    public FavoriteItemView(Context context) {
        this(context, null);
    }

    public FavoriteItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteItemView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final View view = inflate(getContext(), R.layout.favorite_item_view, this);

        iconView = view.findViewById(R.id.iv_ICON);
        editIcon = view.findViewById(R.id.iv_EDIT);
        titleView = view.findViewById(R.id.tv_TITLE);
        subtitleView = view.findViewById(R.id.tv_SUBTITLE);

        setOnClickListener(this);
        setOnLongClickListener(new FavoriteItemGridLongClickListener());
    }

    @Override
    public final void onEditModeChanged(boolean enabled) {
        editMode = enabled;
        refresh();
    }

    /**
     * Uses the span's start as subtitle text and its end as the icon background resource. A null
     * span leaves both views as they were.
     */
    public final void bindInfo(Span span) {

        if (span == null) return;

        subtitleView.setText(span.start);
        iconView.setBackgroundResource(span.end);


    }

    public final void refresh() {
        // With no setting bound, refresh changes nothing.
        if (favoriteItem != null) {
            if(favoriteItem.icon != null) {
                // SRC_IN keeps the bitmap's shape and paints it white. Without a bitmap, the code
                // field is used as the image resource.
                Drawable d = new BitmapDrawable(getResources(), favoriteItem.icon);
                d.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
                iconView.setImageDrawable(d);
            } else
                iconView.setImageResource(favoriteItem.code);
            titleView.setText(favoriteItem.subtitle);
            // bindInfo runs after the title is set, so the current entry decides the subtitle and
            // the icon background.
            bindInfo(favoriteItem.getCurrentItem());
            editIcon.setVisibility(editMode ? VISIBLE : GONE);

            // The title must be non-null here. For accessories, the label is read as a battery
            // level and selectedIndex as the resource id of the subtitle's start drawable.
            if(favoriteItem.title.equals("ACCESSORIES")){
                String battery = favoriteItem.label;
                int calc = favoriteItem.selectedIndex;
                LogHelper.logValue(" batteryLevel = ", battery, STWLoggerHelper.LOGGER,
                        Pair.create("FavoriteItemView", "handleSubTitleUpdated"), "MY_BUSINESS");

                // Example: label "80" shows the drawable and "  80%". A null, empty or "-1" label
                // clears both the drawable and the text.
                if(battery != null && !battery.isEmpty() && !battery.equals("-1")){
                    subtitleView.setCompoundDrawablesWithIntrinsicBounds(calc, 0, 0, 0);
                    subtitleView.setText( "  " + ( battery + "%"));
                }else{
                    subtitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    subtitleView.setText("");

                }
            }
        }
    }



    @Override
    public final void onClick(View v) {
        // Outside edit mode a setting must be bound, because its fields are read directly.
        if (editMode) {
            if (deleteListener != null) deleteListener.onItemSelected(favoriteItem);
        } else if (favoriteItem.items != null) {
            if (favoriteItem.callback != null) {
                favoriteItem.advance();
                bindInfo(favoriteItem.getCurrentItem());
                // With a callback, the tile is dimmed to 30% opacity after advancing. The callback
                // then gets the new entry and a GeoCoderManager holding this view. Nothing here
                // restores the opacity.
                setAlpha(0.3f);
                favoriteItem.callback.onResult(favoriteItem.getCurrentItem(), new GeoCoderManager(this, 24));
            } else {
                favoriteItem.advance();
                bindInfo(favoriteItem.getCurrentItem());
            }
        } else if (favoriteItem.clickListener != null)
            favoriteItem.clickListener.onClick(v);
    }

    public void setEditMode(boolean enabled) {
        editMode = enabled;
        refresh();
    }

    public void setFavoriteItem(FavoriteSetting favoriteItem) {
        this.favoriteItem = favoriteItem;
        refresh();
    }

    public void setOnDeleteListener(OnItemSelectedListener l) {
        deleteListener = l;
    }


}
