package com.dormeren.smartms.ui.view.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import colorpicker.ColorAdapter;

import com.dormeren.smartms.lib.core.data.provider.DataProvider;

/**
 * The photo editor's colour row: a list of colour swatches (PhotoEditorFragment gives it its layout
 * manager and a colorpicker.ColorAdapter). A tap on a swatch is handled by the row's holder
 * (colorpicker.ColorViewHolder → app.contact.listeners.ColorPickClickListener), which reads the
 * listener from the adapter; so the picker's click listener is the adapter's listener.
 */
public class ColorPickerView extends RecyclerView {

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hands the listener to the colour adapter already set on the picker; without a colour adapter
     * there is no swatch to report, so nothing is kept.
     */
    public void setOnColorPickerClickListener(DataProvider listener) {
        Adapter adapter = getAdapter();
        if (adapter instanceof ColorAdapter) {
            ((ColorAdapter) adapter).listener = listener;
        }
    }
}
