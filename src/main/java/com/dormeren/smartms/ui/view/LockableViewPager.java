/*
 * ViewPager whose swiping can be switched off. When it is off, the pager neither intercepts nor
 * handles touches, and only turns a lifted finger into performClick.
 */
package com.dormeren.smartms.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {

    public boolean swipeEnabled;

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    /**
     * Built with this constructor, swipeEnabled keeps its default of false, so swiping starts
     * locked until setSwipeEnabled(true).
     */
    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.swipeEnabled) {
            return super.onTouchEvent(event);
        } else {
            // Action 1 is ACTION_UP, so a lift still counts as a click while swiping is locked.
            if (1 == event.getAction()) {
                super.performClick();
            }
            // Returning false leaves the gesture unconsumed, so it goes back to the parent views.
            return false;
        }
    }
}
