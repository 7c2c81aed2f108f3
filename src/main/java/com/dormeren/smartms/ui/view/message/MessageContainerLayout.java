/*
 * Records the first nonzero measured height of this container. On every size change, it schedules
 * a SoftInputHiddenCheck, built from the new height and this view, to run 50 ms later on its
 * Handler. The recorded height and the listener set here are exposed through getters for that
 * check or for other callers. Once the height is recorded, later measure passes never overwrite
 * it.
 */
package com.dormeren.smartms.ui.view.message;


import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.LinearLayout;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import text.StringFormatter;

import app.ui.listener.InputVisibleListener;

public class MessageContainerLayout extends LinearLayout {
    public MessageContainerLayout(final Context context) {
        super(context);
    }

    public InputVisibleListener inputVisibleListener;
    public final Handler handler = new Handler();
    /**
     * Zero means the height is not recorded yet. A measure pass that yields a height of 0 leaves
     * it at zero, so the next pass tries again.
     */
    public int originalHeight = 0;

    public InputVisibleListener getOnInputVisibleListener() {
        return inputVisibleListener;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public MessageContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int height = getMeasuredHeight();
        if (originalHeight == 0) {
            originalHeight = height;
            STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
            Pair pair = Pair.create("MessageContainerLayout", "onMeasure");
            StringFormatter.appendAndLog(new StringBuilder("onMeasure =>onMeasure called! "), originalHeight, delegate, pair, "CUSTOM_VIEW");
        }
    }

    @Override
    public final void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The Handler is bound to the Looper of the thread that built this view. Each resize posts
        // a new check 50 ms out, and earlier pending checks are not removed, so fast resizes can
        // queue several.
        handler.postDelayed(new SoftInputHiddenCheck(h, this), 50L);
    }

    public void setInputVisibleListener(final InputVisibleListener inputVisibleListener) {
        this.inputVisibleListener = inputVisibleListener;
    }

}
