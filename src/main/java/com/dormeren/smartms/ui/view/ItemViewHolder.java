package com.dormeren.smartms.ui.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the icon and label views of an item.
 */
public final class ItemViewHolder {
    /**
     * Fields are assigned by whoever builds the holder; both start as null.
     */
    public ImageView icon;
    public TextView label;
}
