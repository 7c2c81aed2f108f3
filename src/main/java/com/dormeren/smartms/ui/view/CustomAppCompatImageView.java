/*
 * Adds nothing to AppCompatImageView: each constructor passes its arguments straight to the
 * matching superclass constructor.
 */
package com.dormeren.smartms.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomAppCompatImageView extends AppCompatImageView {

    public CustomAppCompatImageView(Context context) {
        super(context);
    }

    public CustomAppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAppCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
