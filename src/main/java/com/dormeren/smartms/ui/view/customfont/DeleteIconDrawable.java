package com.dormeren.smartms.ui.view.customfont;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The delete icon of a multi-line {@link CustomFontAutoCompleteTextView}: draws the wrapped icon
 * where the icon's own bounds put it, while this drawable keeps bounds of its own (the room the
 * text view reserves for the end drawable). Setting the bounds of one does not move the other.
 */
public final class DeleteIconDrawable extends Drawable {

    public final Drawable icon;

    public DeleteIconDrawable(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        icon.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        icon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return icon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon.getIntrinsicHeight();
    }
}
