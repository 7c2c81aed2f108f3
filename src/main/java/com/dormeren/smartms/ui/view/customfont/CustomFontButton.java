package com.dormeren.smartms.ui.view.customfont;

import app.config3.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.autocomplete.CustomFontProvider;

/**
 * Extends the default behaviour of {@link Button}
 * with custom font functionality
 */
public class CustomFontButton extends AppCompatButton implements CustomFontProvider {

    /**
     * Read from the first styled attribute; it stays null when the single-argument constructor is
     * used.
     */
    public String customFont;

    public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public CustomFontButton(Context context) {
        super(context);
    }

    /**
     * Returns the custom font of this view
     *
     * @return custom font to be used for this view. Could be {@code null} if no custom font specified.
     */
    @Override
    public String getCustomFont() {
        return customFont;
    }

    /**
     * Set a custom font for this view
     *
     * @param customFont custom font to be used
     */
    public void setCustomFont(String customFont) {
        this.customFont = customFont;
    }

    /**
     * Must run after super(), since it reads attributes through getContext().
     */
    public final void loadAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.LIST_ATTRS);
        customFont = a.getString(0);
        a.recycle();
    }
}
