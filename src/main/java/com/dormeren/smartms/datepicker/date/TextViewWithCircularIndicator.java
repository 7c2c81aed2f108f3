/*
 * Draws a filled circle behind its text while indicatorVisible is set, and then reports a content
 * description built from the selected-day format. The color and format string are read once, in
 * the constructor. indicatorPaint is given that color only there, so a later change to
 * indicatorColor does not alter drawing unless the paint is updated too.
 */
package com.dormeren.smartms.datepicker.date;

import app.resources.ColorResolver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dormeren.smartms.datepicker.CustomTextView;

/**
 * A text view that draws a filled circle behind its text while its indicator is visible.
 */
public class TextViewWithCircularIndicator extends CustomTextView {
    public final Paint indicatorPaint = new Paint();
    public final String selectedDayFormat;
    public int indicatorColor;
    public boolean indicatorVisible;

    public TextViewWithCircularIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        indicatorColor = ColorResolver.getColor(context, 2131101039);
        selectedDayFormat = context.getResources().getString(2132018077);

        indicatorPaint.setFakeBoldText(true);
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setAlpha(255);
    }

    @SuppressLint("GetContentDescriptionOverride")
    @Override
    public CharSequence getContentDescription() {
        CharSequence itemText = getText();
        // With the indicator hidden, the plain text is returned unchanged.
        return indicatorVisible ? String.format(selectedDayFormat, itemText) : itemText;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (indicatorVisible) {
            final int width = getWidth();
            final int height = getHeight();

            // Draw a circular indicator.
            final int radius = Math.min(width, height) / 2;
            canvas.drawCircle(width / 2, height / 2, radius, indicatorPaint);
        }

        // Draw the text using the selected state while the indicator is visible.
        setSelected(indicatorVisible);

        // The circle is painted first, so the text drawn by the superclass lies on top of it.
        super.onDraw(canvas);
    }
}
