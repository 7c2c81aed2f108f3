/*
 * Horizontal progress bar drawn as two rounded rectangles: a background across the usable width,
 * and a progress part whose width is progress/max of that width, raised to a small minimum.
 * onMeasure sets the usable width and the minimum. setProgress stores the value, picks a colour
 * from the poor and average thresholds, and rebuilds the paints. onDraw scales the bar from these
 * values. The bar's height equals the stroke width.
 */
package com.dormeren.smartms.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dormeren.smartms.R;

public class RoundCornerProgressBar extends View {

    /**
     * Bar thickness in pixels, from the rcStrokeWidth attribute or 4 dp.
     */
    public final int strokeWidth;
    public int backgroundColor;
    public int progressColor;

    public Paint backgroundPaint;
    public Paint progressPaint;

    public int progress = 0;
    public int max = 100;

    public RectF backgroundRect;
    public RectF progressRect;

    /**
     * Usable bar length in pixels, set in onMeasure. It is zero until the first measure pass, so
     * both rectangles start with no width.
     */
    public long width;

    // height for the progressbar
    public int height = 0;

    /**
     * Set in onMeasure to 7 dp plus the left padding. Any progress narrower than this is drawn at
     * this width, so even zero progress shows a stub.
     */
    public int minProgressWidth = 0;


    public RoundCornerProgressBar(Context context) {
        super(context);
        // the stroke width of the progress bar
        strokeWidth = dpToPx(getContext(), 4F);
        initPaints();
    }


    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerProgressBar);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.RoundCornerProgressBar_rcStrokeWidth, dpToPx(getContext(), 4F));
        backgroundColor = ta.getColor(R.styleable.RoundCornerProgressBar_rcBackgroundColor, 0x9688);
        progressColor = ta.getColor(R.styleable.RoundCornerProgressBar_rcColor, 0xff009688);
        ta.recycle();
        initPaints();
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 4 dp at density
     * 2.625 gives 10.5 + 0.5, which becomes 11 px.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((double) dp * scale + 0.5);
    }

    /**
     * Recreates both rectangles and both paints from the current colours. setProgress calls it
     * again so that a new progressColor takes effect.
     */
    public final void initPaints() {
        backgroundRect = new RectF(0, 0, strokeWidth, width);
        progressRect = new RectF(0, 0, 0, 0);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setDither(true);
        backgroundPaint.setFilterBitmap(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setDither(true);
        progressPaint.setFilterBitmap(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);

        // calculating height
        height = (int) Math.ceil(strokeWidth);
    }


    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: width 300, progress 40 and max 100 give 120 px. Progress 1 gives 3 px, which is
        // then raised to minProgressWidth.
        double progressWidth = 1D * width * 1.0D * getProgress() / max * 1.0D;
        if ((int) Math.floor(progressWidth) < minProgressWidth) {
            progressWidth = minProgressWidth;
        }
        backgroundRect.bottom = (float) height;
        backgroundRect.right = (float) width;
        // The corner radii are a fixed 15 px on both axes, whatever the density.
        canvas.drawRoundRect(backgroundRect, 15, 15, backgroundPaint);
        progressRect.bottom = (float) height;
        progressRect.right = (float) progressWidth;
        canvas.drawRoundRect(progressRect, 15, 15, progressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        minProgressWidth = dpToPx(getContext(), 7);

        // The wanted size is the measured width plus horizontal padding and the bar height plus
        // vertical padding. resolveSizeAndState then fits these to the parent's measure specs.
        int minWidth = getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        int minHeight = height + getPaddingTop() + getPaddingBottom();

        minProgressWidth = minProgressWidth + getPaddingLeft();


        getPaddingTop();

        // The usable length leaves out the right padding and a 7 dp end gap. Drawing still starts
        // at x 0, so the left padding only enters through the minimum width.
        width = getMeasuredWidth() - getPaddingRight() - dpToPx(getContext(), 7);

        setMeasuredDimension(View.resolveSizeAndState(minWidth, widthMeasureSpec, 0),
                View.resolveSizeAndState(minHeight, heightMeasureSpec, 0));
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Colour rule: below ogPoor is poor, from ogPoor up to ogAverage (not included) is average,
     * anything else is excellent. With 40 and 70: 39 is poor, 40 is average, 70 is excellent. The
     * colour uses the unclamped value, and progress is capped at max only afterwards.
     * postInvalidate lets this be called off the UI thread.
     */
    public void setProgress(int progress, int ogPoor, int ogAverage) {
        this.progress = progress;

        if (progress < ogPoor) {
            progressColor = getResources().getColor(R.color.color_score_poor);
        } else if (progress >= ogPoor && progress < ogAverage) {
            progressColor = getResources().getColor(R.color.color_score_average);
        } else {
            progressColor = getResources().getColor(R.color.color_score_excellent);
        }

        initPaints();


        if (this.progress > max) {
            this.progress = max;
        }

        postInvalidate();
    }
}
