package com.dormeren.smartms.ui.view.mybusiness;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

/**
 * The component used to display tasks snake info
 */

public class MyBusinessSnakeInfo extends LinearLayout {
    /** Information TextView */
    public final TextView infoTextView;

    /**
     * Instantiates a new my business snake info.
     *
     * @param context the context
     */
    public MyBusinessSnakeInfo(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new my business snake info.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MyBusinessSnakeInfo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new my business snake info.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    @SuppressLint("InflateParams")
    public MyBusinessSnakeInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflated straight into this view, so infoTextView is a child of this component.
        View layout = inflate(context, 2131558794, this);
        infoTextView = (TextView) layout.findViewById(2131363326);
    }

    /**
     * Sets the info TextView's contents.
     * @param infoText the info text
     */
    public void setInfoText(String infoText) {

        infoTextView.setText(infoText);
    }

    /**
     * Sets the info text.
     * @param id the new info text
     */
    public void setInfoText(@StringRes int id) {

        infoTextView.setText(id);
    }

}
