/*
 * Draws a single circle with the supplied paint, sized to the smaller view side minus an inset;
 * the radius-and-paint constructor leaves the view invisible until a caller shows it.
 */
package com.dormeren.smartms.ui.view.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * View that renders a ripple effect circle.
 */
public class RippleView extends View {

    /**
     * Inset subtracted from half the smaller side, not the circle's own radius.
     */
    public double radius;

    public Paint paint;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RippleView(Context context, double radius, Paint paint) {
        super(context);
        STWLoggerHelper.LOGGER.d(Pair.create("RippleView", "RippleView"), "CUSTOM_VIEW", "Prepare RippleView");
        this.radius = radius;
        this.paint = paint;
        setVisibility(INVISIBLE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // For a 200 by 100 view x is 50, so the circle is centred at (50, 50), and with radius 10
        // it is drawn with radius 40.
        int x = Math.min(getWidth(), getHeight()) / 2;
        canvas.drawCircle(x, x, (float) (x - this.radius), this.paint);
    }
}
