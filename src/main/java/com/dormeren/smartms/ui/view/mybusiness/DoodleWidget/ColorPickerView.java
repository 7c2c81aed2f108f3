/*
 * Draws a vertical gradient bar of fixed colours inside a grey border, with a cursor image the
 * user drags up and down. When the finger lifts, the colour under the cursor goes to a listener.
 * onSizeChanged lays out the bar, gradient shader and cursor from the view size. onDraw paints
 * them and, on its first pass, stores the view's drawing cache in colorBitmap. onTouchEvent clamps
 * the cursor to the bar and reads the pixel from that stored bitmap, so touches rely on a size
 * change and at least one draw having happened first.
 */
package com.dormeren.smartms.ui.view.mybusiness.DoodleWidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teamontherun.R;

import app.util.BitmapUtil;

public class ColorPickerView extends View {

    public int viewWidth;

    public Paint fillPaint;
    public Paint strokePaint;

    public Path borderPath;

    /**
     * True until onDraw has stored the drawing cache; onSizeChanged sets it again so the cache is
     * taken anew for the new layout.
     */
    public boolean firstDraw = true;
    @ColorInt
    public int strokeColor = Color.GRAY;
    public float strokeWidth = 5f;

    /**
     * Nine colours spread evenly from the bar's top (black) to its bottom (white), because the
     * gradient is built with null positions.
     */
    public int[] gradientColors = new int[]{Color.BLACK, Color.BLUE, Color.GREEN, Color.CYAN, Color.RED, Color.MAGENTA, Color.YELLOW, 0xFFFFFFF0, Color.WHITE};
    public RectF colorRect;

    public Bitmap cursorBitmap;
    /**
     * Top edge of the cursor image in view pixels, which is also the row sampled for the picked
     * colour.
     */
    public float cursorY;
    /**
     * Used to keep the cursor's bottom edge inside the bar.
     */
    public float cursorHeight;
    public Bitmap colorBitmap;
    public OnColorChangeListener listener;

    public interface OnColorChangeListener {
        void onColorChanged(@ColorInt int color);
    }

    public ColorPickerView(@NonNull Context context) {
        this(context, null);
    }

    public ColorPickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Makes the path draw work
        setWillNotDraw(false);

        // 1. Defining fill Painter for the color drawing
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        borderPath = new Path();

        // 2. Defining stroke Painter for the rectangle border and the cursor
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);

        // Needed so that getDrawingCache in onDraw returns a bitmap that colours can be sampled
        // from.
        setDrawingCacheEnabled(true);
    }

    @Override
    public void onSizeChanged(int pW, int pH, int oldW, int oldH) {
        super.onSizeChanged(pW, pH, oldW, oldH);

        // 3. Creating the rectangle which will be drawn
        viewWidth = pW;
        firstDraw = true;
        borderPath.reset();

        // The bar is inset by the stroke width at left and right and by half the view width at top
        // and bottom: for a 100 x 600 view, xPos is 50 and yPos 45, giving left 5, top 50, right
        // 95, bottom 550.
        int xPos = pW / 2;
        double yPos = (double) pW / 2 - strokeWidth;
        colorRect = new RectF(
                (float) (xPos - yPos),
                (float) (strokeWidth + yPos),
                (float) (xPos + yPos),
                (float) (pH - (strokeWidth + yPos)));

        // 4. Defining colors gradient (color list) : will be drawn on the rectangle
        LinearGradient shader = new LinearGradient(0f, colorRect.top, 0f, colorRect.bottom, gradientColors, null, Shader.TileMode.CLAMP);
        // The shader runs vertically between the bar's top and bottom, so the colour depends only
        // on y; CLAMP repeats the end colours outside that range.
        fillPaint.setShader(shader);

        // 5. Getting the cursor bitmap
        cursorBitmap = BitmapUtil.getBitmapFromResource(R.drawable.ic_doodle_cursor_color_picker, getContext());

        cursorHeight = cursorBitmap.getHeight();
        // The cursor starts at the top of the bar, on the first gradient colour.
        cursorY = (int) colorRect.top;

        invalidate();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // 6. Drawing the color rectangle border and its gradient
        borderPath.addRect(colorRect, Path.Direction.CW);
        // The border is stroked first and the gradient filled over it, so the fill covers the
        // inner half of the stroke.
        canvas.drawPath(borderPath, strokePaint);
        canvas.drawPath(borderPath, fillPaint);

        float xPos = (getWidth() - cursorBitmap.getWidth()) / 2;

        // The cursor is left out on the pass that stores the cache, and a second draw is requested
        // to add it.
        if (firstDraw) {
            // Caching the drawn view so that touched colors can be read from it
            colorBitmap = getDrawingCache();
            firstDraw = false;
            invalidate();
        } else {
            // 7. Drawing the cursor bitmap above the drawn color rectangle
            canvas.drawBitmap(cursorBitmap, xPos, cursorY, strokePaint);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

            // Clamps the cursor to the bar: with top 50, bottom 550 and a 40 px cursor, a touch at
            // y 600 gives 510 and one at y 10 gives 50. Because max is applied last, the top wins
            // if the bar is shorter than the cursor.
            cursorY = Math.min(event.getY(), colorRect.bottom - cursorHeight);
            cursorY = Math.max(colorRect.top, cursorY);

            // The colour is sampled at the horizontal centre of the view and at the cursor's top
            // row, so it is the gradient colour at cursorY.
            int pixel = colorBitmap.getPixel(viewWidth / 2, (int) cursorY);

            // Down and move events only move the cursor; the listener is told once, when the
            // finger lifts.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (listener != null) {
                    listener.onColorChanged(pixel);
                }
                performClick();
            }

            invalidate();

            // Consumes every event so that the moves and the final up of a gesture keep arriving
            // here.
            return true;
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void setOnColorChangeListener(@NonNull OnColorChangeListener pListener) {
        listener = pListener;
    }

}
