/*
 * A LinearLayout subclass with no added behavior; its three constructors forward unchanged to
 * LinearLayout for use from XML or code.
 */
package com.dormeren.smartms.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }

    public CustomLinearLayout(Context context) {
        super(context);
    }
}
