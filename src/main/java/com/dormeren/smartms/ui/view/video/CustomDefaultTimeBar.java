/*
 * Subclasses DefaultTimeBar without adding behavior, exposing only the (Context, AttributeSet)
 * constructor that XML layout inflation calls.
 */
package com.dormeren.smartms.ui.view.video;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

public class CustomDefaultTimeBar extends DefaultTimeBar {

    public CustomDefaultTimeBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
