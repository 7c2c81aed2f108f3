/*
 * A RecyclerView whose public scrollingEnabled flag, when false, reports an empty vertical scroll
 * range and stops the list from intercepting touch events. Both overrides fall back to the
 * superclass only while the flag is true.
 */
package com.dormeren.smartms.ui.view.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Special Recyclerview whose scrolling can be disabled
 */

public class CustomRecyclerView extends RecyclerView {

    /**
     * Read on each call, so a change takes effect at the next scroll-range query or intercepted
     * touch without rebuilding the view.
     */
    public boolean scrollingEnabled = true;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final int computeVerticalScrollRange() {
        int range = 0;
        if (scrollingEnabled) {
            range = super.computeVerticalScrollRange();
        }
        return range;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercepted = false;
        if (scrollingEnabled) {
            isIntercepted = super.onInterceptTouchEvent(ev);
        }
        return isIntercepted;
    }
}
