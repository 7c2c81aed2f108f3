/*
 * Draws a circular gauge: a background arc, a gradient-shaded progress arc over it, optional dial
 * ticks around the outside, and optional centered value, unit and title text. The three-argument
 * constructor reads XML attributes first. initPaints then builds the paints and fixes arcRect and
 * the center from padding, margin, progress width and diameter, and onMeasure reports the same
 * square size. Callers set the range with setMaxValues, which derives degrees per unit. They then
 * push values through setCurrentValue, which turns each value into a sweep angle. The center text
 * shows the remaining amount divided by 1000, which is whole seconds for millisecond values such
 * as the default maxValue.
 */
package com.dormeren.smartms.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;

import app.config3.AttrIds;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CustomCircleProgressBar extends View {

    /**
     * With null positions the SweepGradient spaces these four stops evenly around the circle, so
     * two equal last colors keep the final third of the circle one solid color. readAttributes
     * overwrites all four.
     */
    public int[] gradientColors = {Color.GREEN, Color.YELLOW, Color.RED, Color.RED};

    public RectF arcRect;
    /**
     * Arc diameter in pixels. arcRect and the center are computed from it only in initPaints, so a
     * later setDiameter reaches onMeasure but not the arc position unless initPaints runs again.
     */
    public int diameter = dpToPx(180);

    // middle ticks
    @ColorRes
    public final int dialColorRes = 2131100085;

    // small middle ticks
    @ColorRes
    public final int tickColorRes = 2131100085;

    /**
     * Length of the background arc in degrees, drawn clockwise from 12 o'clock; setMaxValues also
     * divides it by maxValue to get degrees per unit.
     */
    public double sweepAngle = 360;// between 0 and 360

    // background arc
    @ColorRes
    public final int arcColorRes = 2131101225;
    /**
     * Copied into bgPaint's stroke width only inside initPaints.
     */
    public float bgArcWidth = dpToPx(5);

    // progress arc
    public double progressWidth = dpToPx(5);

    /**
     * Center of the square content area; centerX and centerY always hold the same value because
     * width and height use one formula.
     */
    public double centerX;
    public double centerY;

    // background paint
    public Paint bgPaint;
    public Paint dialPaint;

    // progress arc paint
    public Paint progressPaint;

    public Paint valuePaint;

    /**
     * Adds anti-aliasing and bitmap filtering to every draw made on the canvas in onDraw.
     */
    public PaintFlagsDrawFilter drawFilter;
    /**
     * Stays 0 until setMaxValues runs, so earlier setCurrentValue calls draw no progress; e.g.
     * sweepAngle 360 and maxValue 10000 give 0.036, and a value of 2500 then sweeps 90 degrees.
     */
    public double valuePerUnit; //it will be equal to [sweepAngel / maxValue] and needed to get current progress
    public double currentSweep = 0; // represent the progress in degree value

    /**
     * Also positions text: the value baseline sits textSize/8 below the center and the title 5/3
     * of textSize above it.
     */
    public double textSize = dpToPx(46);
    public double hintSize = dpToPx(12);

    // text paint
    @ColorRes
    public final int textColorRes = 2131101083;

    // title paint
    public Paint titlePaint;
    public final float titleTextSize = dpToPx(15);

    // unit paint
    public Paint unitPaint;

    // sweep gradient over {@link #gradientColors}
    public Matrix gradientMatrix;
    public SweepGradient sweepGradient;

    public boolean needDial;

    // outer padding, also the length of the big dial ticks
    public final double padding = dpToPx(5);

    // length of the small dial ticks
    public final float tickPadding = dpToPx(5);

    // between the arc and the dial ticks
    public final int margin = dpToPx(8);

    public String title, unit;

    /**
     * Default is ten seconds in milliseconds, but valuePerUnit is derived from it only when
     * setMaxValues is called.
     */
    public long maxValue = TimeUnit.SECONDS.toMillis(10);

    public long currentValue = 0;

    public boolean needTitle, needUnit;

    public boolean showCurrentValue;

    /**
     * This constructor skips readAttributes, so every flag stays false and the field defaults are
     * used.
     */
    public CustomCircleProgressBar(Context context) {
        super(context, null);
        initPaints();
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaints();
    }

    private void setIsNeedDial(boolean needDial) {
        this.needDial = needDial;
    }

    private void setIsNeedTitle(boolean needTitle) {
        this.needTitle = needTitle;
    }

    private void setIsNeedUnit(boolean needUnit) {
        this.needUnit = needUnit;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    /**
     * Scales by screen density, then adds ±0.5 before the int cast truncates, which rounds half
     * away from zero; e.g. density 2.75 and 5dp gives 13.75 + 0.5 = 14.25, so 14, and -5dp gives
     * -14.
     */
    public final int dpToPx(double dp) {
        return (int) ((dp >= 0 ? 1 : -1) * 0.5 + getContext().getResources().getDisplayMetrics().density * dp);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        // Values are read by index into AttrIds.TOOLBAR_ATTRS, so each index refers to a position
        // in that array. The array must be recycled only after all reads.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.TOOLBAR_ATTRS);

        // A missing start color falls back to white, and the middle and end colors fall back to
        // the start color.
        int gradientColor = typedArray
                .getColor(3, Color.WHITE);
        gradientColors[0] = gradientColor;
        gradientColors[1] = typedArray
                .getColor(4, gradientColor);
        gradientColors[3] = gradientColors[2] = typedArray
                .getColor(5, gradientColor);
        // sweepAngle is read here, before any setMaxValues call, so valuePerUnit is based on the
        // XML angle.
        sweepAngle = typedArray.getFloat(14, (float) sweepAngle);
        bgArcWidth = typedArray.getDimension(1, bgArcWidth);
        progressWidth = typedArray.getDimension(6, (float) progressWidth);
        needTitle = typedArray.getBoolean(9, false);
        showCurrentValue = typedArray.getBoolean(7, false);
        needUnit = typedArray.getBoolean(10, false);
        needDial = typedArray.getBoolean(8, false);
        unit = typedArray.getString(13);
        title = typedArray.getString(12);
        typedArray.recycle();
    }

    /**
     * Insets arcRect by the tick length (padding), the margin and half the stroke, so the stroke's
     * outer edge sits margin inside the ticks. At density 1: 5 + 2.5 + 8 = 15.5 for left and top,
     * 195.5 for right and bottom, and a center of (10 + 5 + 180 + 16) / 2 = 105.5, the middle of
     * arcRect.
     */
    public final void initPaints() {
        arcRect = new RectF();
        arcRect.top = (float) (padding + progressWidth / 2 + margin);
        arcRect.left = (float) (padding + progressWidth / 2 + margin);
        arcRect.right = (float) (padding + progressWidth / 2 + margin + diameter);
        arcRect.bottom = (float) (padding + progressWidth / 2 + margin + diameter);
        centerX = (2 * padding + progressWidth + diameter + 2 * margin) / 2;
        centerY = (2 * padding + progressWidth + diameter + 2 * margin) / 2;

        dialPaint = new Paint();
        dialPaint.setColor(getResources().getColor(dialColorRes));
        // background paint
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Style.STROKE);
        bgPaint.setStrokeWidth(bgArcWidth);
        bgPaint.setColor(getResources().getColor(arcColorRes));// default color
        bgPaint.setStrokeCap(Paint.Cap.ROUND);

        // progress arc paint
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth((float) progressWidth);
        // default color
        progressPaint.setColor(Color.GREEN);

        // setting text paint
        valuePaint = new Paint();
        valuePaint.setTextSize((float) textSize);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Align.CENTER);

        // setting unit paint
        unitPaint = new Paint();
        unitPaint.setTextSize((float) hintSize);
        unitPaint.setColor(getResources().getColor(textColorRes));
        unitPaint.setTextAlign(Align.CENTER);

        // setting title paint
        titlePaint = new Paint();
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(getResources().getColor(textColorRes));
        titlePaint.setTextAlign(Align.CENTER);

        // init display filter
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);

        // The gradient is built once, centered on the arc center, from the colors held at this
        // moment.
        sweepGradient = new SweepGradient((float) centerX,
                (float) centerY, gradientColors, null);
        gradientMatrix = new Matrix();
    }

    public float getCurrentValues() {
        return currentValue;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // draw middle ticks
        if (needDial) {
            // 40 steps of 9 degrees make a full turn, so the canvas ends at its starting rotation.
            // Steps 16 to 24 (144 to 216 degrees clockwise from the top) draw nothing and leave a
            // gap around the bottom. Steps 0, 5, 10, 15, 25, 30 and 35 draw long ticks spanning
            // the padding, and the rest draw short ones.
            for (int i = 0; i < 40; i++) {
                if (i > 15 && i < 25) {
                    // empty space
                    canvas.rotate(9, (float) centerX, (float) centerY);
                    continue;
                } else if (i % 5 == 0) {
                    dialPaint.setStrokeWidth(dpToPx(2));
                    dialPaint.setColor(getResources().getColor(dialColorRes));
                    canvas.drawLine((float) centerX,
                            (float) (centerY - diameter / 2.0 - progressWidth / 2 - margin),
                            (float) centerX, (float) (centerY - diameter / 2.0 - progressWidth / 2
                                    - margin - padding), dialPaint);
                } else {
                    dialPaint.setStrokeWidth(dpToPx(1.4));
                    dialPaint.setColor(getResources().getColor(tickColorRes));
                    canvas.drawLine((float) centerX,
                            (float) (centerY - diameter / 2.0 - progressWidth / 2 - margin - ((padding - tickPadding) / 2)),
                            (float) centerX,
                            (float) (centerY - diameter / 2.0 - progressWidth / 2 - margin - ((padding - tickPadding) / 2)
                                    - tickPadding),
                            dialPaint);
                }

                canvas.rotate(9, (float) centerX, (float) centerY);
            }
        }

        // draw background arc
        canvas.drawArc(arcRect, -90, (float) sweepAngle, false, bgPaint);

        // draw progress arc

        gradientMatrix.setRotate(130, (float) centerX, (float) centerY);

        // The gradient is rotated 130 degrees about the center before it is applied to the
        // progress paint, so its color stops start at that angle rather than at the arc's start.
        sweepGradient.setLocalMatrix(gradientMatrix);
        progressPaint.setShader(sweepGradient);
        // A start angle of -90 places the start of both arcs at 12 o'clock, running clockwise.
        canvas.drawArc(arcRect, -90, (float) currentSweep, false, progressPaint);

        // draw text in the center of the arc
        if (showCurrentValue) {
            // The difference is cast to int and then divided as an integer, so it truncates; e.g.
            // max 10000 and current 2500 give 7500 / 1000 = 7.
            String valueText = String.format(Locale.getDefault(), "%d", (int) (maxValue - currentValue) / 1000);
            canvas.drawText(valueText, (float) centerX, (float) (centerY + textSize / 8), valuePaint);
        }

        if (needUnit) {
            // unit must be non-null whenever needUnit is set, because drawText needs a string; it
            // is drawn 2 × hintSize below the center.
            canvas.drawText(unit, (float) centerX, (float) (centerY + 2 * hintSize), unitPaint);
        }

        if (needTitle) {
            canvas.drawText(title, (float) centerX, (float) (centerY - 5 * textSize / 3), titlePaint);
        }

        // Requesting a redraw from inside onDraw makes the view redraw on every frame while it is
        // shown.
        invalidate();
    }

    /**
     * Ignores the parent's measure specs and always reports the square size that initPaints used
     * for the center.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // width and height are equal
        int width = (int) (2 * padding + progressWidth + diameter + 2 * margin);
        int height = (int) (2 * padding + progressWidth + diameter + 2 * margin);
        setMeasuredDimension(width, height);
    }

    public void setBgArcWidth(int bgArcWidth) {
        this.bgArcWidth = bgArcWidth;
    }

    /**
     * The sweep is not clamped, so values above maxValue draw past sweepAngle.
     */
    public void setCurrentValue(long currentValue) {
        this.currentSweep = (currentValue * valuePerUnit);
        this.currentValue = currentValue;
        invalidate();
    }

    public void setDiameter(int diameter) {
        // Takes dp and converts it to pixels, unlike the other size setters, which store their
        // arguments as pixels.
        this.diameter = dpToPx(diameter);
    }

    public void setDuration(long duration) {
    }

    public void setHintSize(int hintSize) {
        // Only the unit text's vertical offset uses this; unitPaint keeps the text size set in
        // initPaints.
        this.hintSize = hintSize;
    }

    public void setMaxValues(long maxValue) {
        this.maxValue = maxValue;
        // A maxValue of 0 makes this double division infinite.
        valuePerUnit = sweepAngle / maxValue;
    }

    public void setProgressWidth(int progressWidth) {
        // Stored as pixels; progressPaint and arcRect keep the width they got in initPaints.
        this.progressWidth = progressWidth;
    }

    public void setTextSize(int textSize) {
        // Only text positions use the new size; valuePaint keeps the size set in initPaints.
        this.textSize = textSize;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }
}
