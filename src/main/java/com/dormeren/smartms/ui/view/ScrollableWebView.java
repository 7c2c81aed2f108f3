/*
 * WebView that, while touch is enabled, asks its parents not to intercept touches, so it keeps its
 * own scrolling. When touch is disabled it consumes every touch without acting on it.
 */
package com.dormeren.smartms.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ScrollableWebView extends WebView {

    public boolean touchEnabled = true;

    public void setToucheEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public ScrollableWebView(Context context) {
        super(context);
    }

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            requestDisallowInterceptTouchEvent(true);
            // Action 1 is ACTION_UP, and performClick on lift keeps click handling in place.
            if (event.getAction() == 1) super.performClick();
            return super.onTouchEvent(event);
        } else {
            // Returning true swallows the event, so neither the page nor the parent views react to
            // it.
            return true;
        }
    }
}
