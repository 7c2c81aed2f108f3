/*
 * Checkbox that records whether the user has touched it and ignores touch and checked-change
 * listeners set from outside. The constructor installs its own CheckableChangeListener through the
 * superclass setter, because the overridden setters drop whatever they are given. Callers register
 * through setChangeListener instead and can reset the touch flag with setTouched.
 */
package com.dormeren.smartms.ui.view;

import com.dormeren.smartms.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

public class CustomAppCompatCheckBox extends AppCompatCheckBox {

    public boolean touched;

    public CheckStateCallback changeListener;

    public CustomAppCompatCheckBox(Context context) {
        this(context, null);
    }

    public CustomAppCompatCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.checkboxStyle);
    }

    public CustomAppCompatCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextDirection(View.TEXT_DIRECTION_LOCALE);

        // super is needed here, because the overridden setter below discards its argument.
        super.setOnCheckedChangeListener(new CheckableChangeListener(0, this));
    }

    @Override
    @Deprecated
    public void setOnTouchListener(View.OnTouchListener l) {
    }

    @Override
    @Deprecated
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Set on finger-down and never cleared in this class, so it stays true until
        // setTouched(false) is called.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touched = true;
        }
        return super.onTouchEvent(event);
    }

    public void setChangeListener(CheckStateCallback changeListener) {
        this.changeListener = changeListener;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }
}
