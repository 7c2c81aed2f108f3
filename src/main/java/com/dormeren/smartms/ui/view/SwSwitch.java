/*
 * A SwitchCompat that takes its own toggle listeners in place of the platform ones and tracks
 * whether the user is touching it. Each constructor installs a SwSwitchCheckedChangeListener
 * through super, because this class's override of setOnCheckedChangeListener ignores its argument;
 * that listener is given this switch, so it has access to the public listener fields and the
 * touched flag. onTouchEvent drops move events, sets touched on press and clears it on cancel.
 */
package com.dormeren.smartms.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

import androidx.appcompat.widget.SwitchCompat;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public class SwSwitch extends SwitchCompat {

    /**
     * Set through setOnCheckedChangeListener(ToggleStateListener); while it is null, onTouchEvent
     * clicks the switch itself when the finger lifts.
     */
    public ToggleStateListener toggleStateListener;
    public ToggleStateWithTouchedListener toggleStateWithTouchedListener;
    public boolean touched = false;

    public SwSwitch(Context context) {
        super(context);
        super.setOnCheckedChangeListener(new SwSwitchCheckedChangeListener(this));
    }

    public SwSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener(new SwSwitchCheckedChangeListener(this));
    }
    public SwSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnCheckedChangeListener(new SwSwitchCheckedChangeListener(this));
    }

    public ToggleStateListener getOnToggleChangeStateListener() {
        return toggleStateListener;
    }

    public ToggleStateWithTouchedListener getOnToggleChangeStateWithTouchedListener() {
        return toggleStateWithTouchedListener;
    }

    public void setOnCheckedChangeListener(ToggleStateListener listener) {
        toggleStateListener = listener;
    }

    public void setOnCheckedChangeWithTouchedListener(ToggleStateWithTouchedListener listener) {
        toggleStateWithTouchedListener = listener;
    }

    /**
     * Ignoring the argument keeps the internal checked-change listener in place; the constructors
     * reach the real method through super.
     */
    @Override
    @Deprecated
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // do nothing -> require calling setOnCheckedChangeListener(..)
    }

    /**
     * Touch listeners are dropped, so all touch handling goes through onTouchEvent.
     */
    @Override
    @Deprecated
    public void setOnTouchListener(OnTouchListener l) {
        // do nothing
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        STWLoggerHelper.LOGGER.i(Pair.create("SwSwitch", "onTouchEvent"),
                "VOIP|VOIP_Channel","onTouchEvent :" + event.getAction());
        // Returning false for moves keeps them from SwitchCompat, so dragging the thumb never
        // reaches its handling.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            STWLoggerHelper.LOGGER.i(Pair.create("SwSwitch", "onTouchEvent"),
                    "VOIP|VOIP_Channel","onTouchEvent :ACTION_DOWN");
            // Set on every press and kept until setTouched changes it or the press is cancelled.
            touched = true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            touched = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // With no toggle listener set, lifting the finger triggers performClick in place of
            // the click from the normal touch handling.
            if (toggleStateListener == null) {
                super.performClick();
                // The event is rewritten to ACTION_CANCEL so the super call below sees a cancelled
                // gesture instead of an up and does not act on the release a second time.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }
}
