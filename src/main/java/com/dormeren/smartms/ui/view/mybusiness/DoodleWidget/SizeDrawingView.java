/*
 * Brush-size slider. It draws a grey triangle that is wide at the top and narrows to a point near
 * the bottom, with a cursor image the user drags vertically. onSizeChanged computes the triangle
 * corners and the cursor's starting position from the view size, and onDraw paints them.
 * onTouchEvent moves the cursor and maps the raw touch height to a size between 50 and 2, which
 * goes to the listener when the finger lifts.
 */
package com.dormeren.smartms.ui.view.mybusiness.DoodleWidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.teamontherun.R;

import logging.LogHelper;
import app.util.BitmapUtil;

public class SizeDrawingView extends View {

    public float selectorYPos;

    public Paint fillPaint;
    public Paint strokePaint;
    public Path trianglePath;

    public Point topPoint;
    public Point rightPoint;
    public Point bottomPoint;
    /**
     * Despite its name, it holds the full height of the cursor bitmap, set in onSizeChanged.
     */
    public double cursorHalfHeight;
    public Bitmap cursorBitmap;
    /**
     * Lowest y of the triangle, nine tenths of the view height; the cursor's lower limit is
     * derived from it.
     */
    public int bottomY;
    public OnSizeChangeListener listener;

    public interface OnSizeChangeListener {
        void onSizeChanged2(int size);
    }

    public SizeDrawingView(@NonNull Context context) {
        this(context, null);
    }

    public SizeDrawingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SizeDrawingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setWillNotDraw(false);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.GRAY);
        fillPaint.setStrokeWidth(5f);

        trianglePath = new Path();

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStrokeWidth(5f);
        strokePaint.setAntiAlias(true);

        setDrawingCacheEnabled(true);
    }

    @Override
    public void onSizeChanged(int pW, int pH, int oldW, int oldH) {
        super.onSizeChanged(pW, pH, oldW, oldH);

        cursorBitmap = BitmapUtil.getBitmapFromResource(R.drawable.ic_doodle_thumb_size_draw_view, getContext());
        cursorHalfHeight = cursorBitmap.getHeight();

        // Corners sit at one and nine tenths of the height: for a 90 x 500 view, the top edge runs
        // from (30,50) to (60,50) and the apex is at (45,450).
        int topY = getHeight() / 10;

        bottomY = getHeight() * 9 / 10;
        topPoint = new Point(getWidth() / 3, topY);
        rightPoint = new Point(getWidth() * 2 / 3, topY);
        bottomPoint = new Point(getWidth() / 2, bottomY);

        // The cursor starts near the bottom: with a 40 px cursor and a bottomY of 450, its top is
        // at 430.
        selectorYPos = (float) (bottomY - cursorHalfHeight / 2);

    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        trianglePath.moveTo(topPoint.x, topPoint.y);
        trianglePath.lineTo(rightPoint.x, rightPoint.y);
        trianglePath.lineTo(bottomPoint.x, bottomPoint.y);
        trianglePath.lineTo(topPoint.x, topPoint.y);
        trianglePath.close();

        // Stroke and fill use the same grey, so the outline only adds thickness to the triangle.
        canvas.drawPath(trianglePath, strokePaint);
        canvas.drawPath(trianglePath, fillPaint);

        // Centres the cursor horizontally, with the integer division rounding down to a whole
        // pixel.
        float xPos = (getWidth() - cursorBitmap.getWidth()) / 2;
        canvas.drawBitmap(cursorBitmap, xPos, selectorYPos, strokePaint);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The cursor is clamped to 0 at the top and to bottomY minus half the cursor height at the
        // bottom. The size below uses the raw touch y, not this clamped value.
        selectorYPos = (float) (Math.min(event.getY(), bottomY - cursorHalfHeight / 2));
        selectorYPos = Math.max(0f, selectorYPos);

        // Sizes are spread over the top 80 % of the height: for a 500 px view percentY is 400, so
        // y 200 gives 50 - 9600/400 = 26, and any y of 400 or more gives 2.
        int percentY = (int) (getHeight() * 0.8);

        // Maps the touch position to a size from 50 (top) down to 2 (bottom)
        int size = event.getY() < 0 ? 50 : event.getY() > percentY ? 2 : 50 - ((int) event.getY() * 48) / (int) (percentY);

        LogHelper.logValue("selectorYPos :", size, STWLoggerHelper.LOGGER, Pair.create("SizeDrawingView", "onTouchEvent"), "MY_BUSINESS");

        // Moves only update the cursor; the listener hears the size once, on release.
        if (event.getAction() == MotionEvent.ACTION_UP) {

            if (listener != null)
                listener.onSizeChanged2(size);

            performClick();
        }

        invalidate();

        return true;
    }

    public void setOnSizeChangeListener(@Nullable OnSizeChangeListener pListener) {
        // Passing null stops notifications.
        listener = pListener;
    }
}
