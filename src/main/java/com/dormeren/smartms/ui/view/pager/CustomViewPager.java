/*
 * Lets a ViewPager's swiping be turned on and off through one flag. Both touch handlers hand
 * events to the ViewPager only while the flag is set. Otherwise they return false, so the pager
 * neither intercepts nor consumes touches. The flag starts false, so paging is off until
 * setPagingEnabled(true).
 */
package com.dormeren.smartms.ui.view.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public class CustomViewPager extends ViewPager {
    /**
     * Java's default leaves this false after construction.
     */
    public boolean pagingEnabled;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // The && short-circuits, so the ViewPager is not consulted at all while paging is off.
            boolean value = pagingEnabled && super.onInterceptTouchEvent(event);
            return value;
        } catch (Exception e) {
            // An exception from the ViewPager is logged, and the event is treated as not
            // intercepted.
            STWLoggerHelper.LOGGER.e(Pair.create("CustomViewPager", "onInterceptTouchEvent"), e, "APPLICATION", "Exception in onInterceptTouchEvent");
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the touch unconsumed, so the pager does not
        // scroll.
        return pagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

}
