/*
 * A GifImageView subclass from the pl.droidsonroids.gif library that adds nothing; its three
 * constructors forward unchanged so it can be used from XML or code.
 */
package com.dormeren.smartms.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifImageView;

public class CustomGifImageView extends GifImageView {

    public CustomGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGifImageView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }

    public CustomGifImageView(Context context) {
        super(context);
    }
}
