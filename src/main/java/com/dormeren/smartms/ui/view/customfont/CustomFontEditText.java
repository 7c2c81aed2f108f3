package com.dormeren.smartms.ui.view.customfont;

import app.res.DrawableLoader;

import app.util.UiHelpers;

import app.config3.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import app.autocomplete.CustomFontProvider;

/**
 * Extends the default behaviour of {@link EditText}
 * with the following functionalities:
 * <ul>
 * <li>display an icon for deleting the entered text</li>
 * <li>support a custom font associated to the view</li>
 * </ul>
 */
public class CustomFontEditText extends AppCompatEditText implements CustomFontProvider {
    public String customFont;
    public boolean deleteIconVisible = false;
    /** Asked first about each key event before the IME sees it; null when none is set. */
    public OnKeyPreImeListener keyPreImeListener;
    /**
     * Always uses the built-in delete drawable; it is loaded as a field initializer, after the
     * superclass constructor.
     */
    public final Drawable deleteIcon = DrawableLoader.load(CustomFontEditText.this.getContext(), 2131231318);

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.MENU_ATTRS);
        customFont = a.getString(0);
        // The icon flag comes from the second styled attribute and defaults to hidden.
        deleteIconVisible = a.getBoolean(1, false);
        a.recycle();
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.MENU_ATTRS);
        customFont = a.getString(0);
        deleteIconVisible = a.getBoolean(1, false);
        a.recycle();
    }

    /**
     * This constructor reads no attributes, so there is no custom font and no delete icon.
     */
    public CustomFontEditText(Context context) {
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

    public void setDeleteIconVisibility(boolean visible) {
        deleteIconVisible = visible;
    }

    /**
     * The given listener is asked about each key event before the IME handles it.
     *
     * @param keyPreImeListener the listener that would be notified
     */
    public void setKeyPreImeListener(OnKeyPreImeListener keyPreImeListener) {
        this.keyPreImeListener = keyPreImeListener;
    }

    /** A listener that returns true consumes the event; otherwise the default handling runs. */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyPreImeListener != null && keyPreImeListener.onKeyPreIme(keyCode, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /** Notified of key events before the IME gets them (the back key closing the keyboard). */
    public interface OnKeyPreImeListener {
        boolean onKeyPreIme(int keyCode, KeyEvent event);
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // The icon is added only when there is text and it is enabled, but any text clears it.
        // Focus plays no part here.
        if (getText().toString().length() > 0) {
            if (deleteIconVisible) {
                setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, deleteIcon, null);
            }

        } else {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);

        }
    }

    /**
     * Copy the text to the clipboard when the cut or copy option is pressed
     * for text selection.
     *
     * @param id The id of the menu item to be clicked.
     * @return the result of the default handling of the menu item
     */
    @Override
    public final boolean onTextContextMenuItem(int id) {
        // The default action runs first; then, on copy, the whole text, not just the selection,
        // is copied; cut keeps the default clipboard. Both show a toast.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.cut:
            case android.R.id.copy:
                if (id == android.R.id.copy) UiHelpers.copyToClipboard(getContext(), String.valueOf(getText()));
                Toast.makeText(getContext(), 2132018183, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        return consumed;
    }
}
