/*
 * Freehand drawing surface. Each finger stroke becomes a smoothed Path, stored with the colour and
 * width that were current when it began, and every redraw replays all stored strokes in order.
 * onTouch builds the current path from down, move and up events. setColor and setSizeDraw only
 * change the values copied into the next stroke, and onDraw sets up the one Paint again for each
 * stroke.
 */
package com.dormeren.smartms.ui.view.mybusiness.DoodleWidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.main.ui.view.business.doodle.DoodleStroke;

import java.util.ArrayList;
import java.util.List;

public class DoodleDrawView extends View implements View.OnTouchListener {

    public Path currentPath = new Path();
    /**
     * Strokes in drawing order. The last one shares its Path with currentPath, so move events
     * extend the stroke already in the list.
     */
    public List<DoodleStroke> strokes = new ArrayList<>();

    public int strokeColor = Color.BLACK;
    public int strokeSize = 2;

    /**
     * Last point accepted into the path. Moves less than 5 px from it on both axes are ignored.
     */
    public float lastX;
    public float lastY;

    public Paint paint;

    public DoodleDrawView(@NonNull Context context) {
        this(context, null, 0);
    }

    public DoodleDrawView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoodleDrawView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeSize);

        // The view listens to its own touches, so onTouch receives every event.
        setOnTouchListener(this);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        for (DoodleStroke s : strokes) {
            // Colour and width are set again for each stroke because the paint is shared.
            paint.setColor(s.color);
            paint.setStrokeWidth(s.width);
            canvas.drawPath(s.path, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        // getAction is not masked, so pointer events from a second finger match no case and only
        // cause a redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new Path for each stroke leaves earlier strokes unchanged. Colour and width
                // are copied now, so later setColor or setSizeDraw calls affect only new strokes.
                currentPath = new Path();
                DoodleStroke stroke = new DoodleStroke();
                stroke.path = currentPath;
                stroke.color = strokeColor;
                stroke.width = strokeSize;
                strokes.add(stroke);

                currentPath.moveTo(eventX, eventY);
                lastX = eventX;
                lastY = eventY;
                break;

            case MotionEvent.ACTION_UP:
                // Ends the current path at the last recorded point
                currentPath.lineTo(lastX, lastY);

                break;

            case MotionEvent.ACTION_MOVE:
                double dx = Math.abs((double) eventX - lastX);
                double dy = Math.abs((double) eventY - lastY);

                if (dx >= 5.0 || dy >= 5.0) {
                    // Curve with the previous point as control and the midpoint as end, which
                    // smooths corners: from (10,10), a move to (20,14) adds quadTo(10,10,15,12)
                    // and makes (20,14) the new last point.
                    currentPath.quadTo(lastX, lastY, (float) ((lastX + (double) eventX) / 2.0), (float) ((lastY + (double) eventY) / 2.0));
                    lastX = eventX;
                    lastY = eventY;
                }
                break;
        }

        invalidate();

        // Returning true keeps the move and up events of the gesture coming.
        return true;
    }

    public void setColor(int color) {
        // Takes effect from the next ACTION_DOWN; strokes already drawn keep their colour.
        strokeColor = color;
    }

    public void setSizeDraw(int size) {
        // Like setColor, applies only to strokes started after this call.
        strokeSize = size;
    }
}
