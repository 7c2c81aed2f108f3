/*
 * Adds nothing to AppCompatImageButton: each constructor passes its arguments straight to the
 * matching superclass constructor.
 */
package com.dormeren.smartms.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class CustomAppCompatImageButton extends AppCompatImageButton {

    public CustomAppCompatImageButton(Context context) {
        super(context);
    }

    public CustomAppCompatImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAppCompatImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
