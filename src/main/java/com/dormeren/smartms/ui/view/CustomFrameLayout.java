/*
 * A FrameLayout subclass that adds no behavior; its constructors pass straight to FrameLayout so
 * the class can be inflated from XML or built in code.
 */
package com.dormeren.smartms.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }

    public CustomFrameLayout(Context context) {
        super(context);
    }
}
