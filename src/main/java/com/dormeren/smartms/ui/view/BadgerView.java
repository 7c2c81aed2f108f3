/*
 * Shows a numeric badge on a custom-font text view and hides itself when the count is zero.
 */
package com.dormeren.smartms.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public class BadgerView extends CustomFontTextView {
    public BadgerView(Context context) {
        super(context);
    }

    public BadgerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCount(int count) {
        if (count == 0)
            setVisibility(View.GONE);
        else {
            // Text size is reset to 14 dp on every nonzero update, overriding any size set in XML.
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            setVisibility(View.VISIBLE);
            // Counts above 99 show "+99", so 100 and 1000 look the same; a negative count is shown
            // as its own number.
            if (count > 99) {
                setText("+99");
            } else {
                setText(String.valueOf(count));
            }
        }
    }
}
