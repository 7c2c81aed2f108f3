/*
 * Draws the image clipped to a mask drawable, a rounded rectangle by default, and paints a border
 * drawable on top. The mask, border width and border colour come from the attribute set. setFrame
 * sizes both drawables to the view on each layout, and onDraw combines mask, image and border
 * through offscreen layers. The overrides of invalidateDrawable, verifyDrawable and
 * drawableStateChanged let the two extra drawables redraw and follow the view's drawable state the
 * way the image does.
 */
package com.dormeren.smartms.ui.view;

import com.dormeren.smartms.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.config3.AttrIds;
import app.res.DrawableLoader;


public class BezelImageView extends AppCompatImageView {

    public final Paint maskPaint;
    public final Paint layerPaint;
    public final Drawable maskDrawable;
    /**
     * Set in setFrame and used by onDraw as the layer bounds.
     */
    public RectF bounds;
    public final Drawable borderDrawable;
    public final int borderWidth;

    public BezelImageView(Context context) {
        this(context, null);
    }

    public BezelImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BezelImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Index 2 is read as the mask drawable, index 1 as the border width in pixels and index 0
        // as the border colour; when absent they fall back to the default mask, width 0 and colour
        // 0.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.CARD_ATTRS, defStyle, 0);
        Drawable mask = a.getDrawable(2);
        if (mask == null) {
            mask = DrawableLoader.getDrawable(context, R.drawable.bg_round_rect);
        }
        maskDrawable = mask;
        // The callback routes the mask's invalidations to invalidateDrawable below.
        maskDrawable.setCallback(this);

        borderDrawable = DrawableLoader.getDrawable(context, R.drawable.bg_rectangle);
        borderWidth = a.getDimensionPixelSize(1, 0);
        setBorder(borderWidth, a.getColor(0, 0));
        if (borderDrawable != null) {
            borderDrawable.setCallback(this);
        }

        a.recycle();

        maskPaint = new Paint();
        // SRC_ATOP keeps the image's pixels only where the layer below, holding the mask, is
        // already drawn, which clips the image to the mask's shape.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        layerPaint = new Paint();
    }

    public void setBorder(int dividerColor) {
        setBorder(borderWidth, dividerColor);
    }

    public void setBorder(int borderWidth, int borderColor) {
        // Only a GradientDrawable has a stroke to change; any other border drawable keeps its own
        // look.
        if (borderDrawable instanceof GradientDrawable) {
            ((GradientDrawable) borderDrawable).setStroke(borderWidth, borderColor);
        }
        invalidate();
    }

    @Override
    public final boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // The bounds are local to the view: a frame from (10,20) to (110,70) gives a 100 by 50
        // rectangle at the origin.
        Rect bounds = new Rect(0, 0, r - l, b - t);
        this.bounds = new RectF(bounds);
        if (borderDrawable != null) {
            borderDrawable.setBounds(bounds);
        }
        maskDrawable.setBounds(bounds);
        return changed;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The first layer receives the mask, and the second layer receives the image and is
        // combined with SRC_ATOP when it is restored; restoreToCount pops both layers at once. The
        // border is drawn afterwards, so the mask does not clip it.
        int saved = canvas.saveLayer(bounds, layerPaint, Canvas.ALL_SAVE_FLAG);
        maskDrawable.draw(canvas);
        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
        if (borderDrawable != null) {
            borderDrawable.draw(canvas);
        }
    }

    @Override
    public final void invalidateDrawable(Drawable drawable) {
        // Both extra drawables cover the whole view, so a change to either one redraws the view.
        if (drawable == borderDrawable || drawable == maskDrawable) {
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    public final boolean verifyDrawable(Drawable who) {
        // Returning true for the extra drawables lets the view accept their invalidations and
        // scheduled frames.
        return who == borderDrawable || who == maskDrawable
                || super.verifyDrawable(who);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        if (borderDrawable != null && borderDrawable.isStateful()) {
            borderDrawable.setState(getDrawableState());
        }
        if (maskDrawable.isStateful()) {
            maskDrawable.setState(getDrawableState());
        }
        // When the view takes its drawable state from its parent, the redraw is posted for the
        // next animation frame.
        if (isDuplicateParentStateEnabled()) {
            postInvalidateOnAnimation();
        }
    }
}
