/*
 * Offers three priority choices as radio buttons, each inside a clickable container, and keeps the
 * chosen value in checkedValue: 1, 2 and 3 mean left, center and right. The constructor inflates
 * the layout, checks the center button by default and gives each button and each container its own
 * RadioGroupClickListener with a distinct code. setEnabled turns the buttons on or off and
 * replaces or removes the container listeners. A PriorityChangeListener is stored through
 * setOnPriorityChangeListener.
 */
package com.dormeren.smartms.ui.view.mybusiness;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.dormeren.smartms.R;

import text.StringFormatter;

import app.mybusiness.widgets.PriorityChangeListener;
import app.mybusiness.widgets.RadioGroupClickListener;

/**
 * Radio group view with three priority buttons (left, center, right).
 */

public class MyBusinessRadioGroupView extends LinearLayout {

    public static final int DEFAULT_CHECKED = 0x0;
    public final LinearLayout leftContainer;
    public final LinearLayout centerContainer;
    public final LinearLayout rightContainer;
    public final AppCompatRadioButton leftButton;
    public final AppCompatRadioButton centerButton;
    public final AppCompatRadioButton rightButton;
    /**
     * Starts at 2, so a new view shows the center button checked.
     */
    public int checkedValue = 2;
    public PriorityChangeListener priorityChangeListener;

    public MyBusinessRadioGroupView(Context context) {
        this(context, null);
    }

    public MyBusinessRadioGroupView(Context context, AttributeSet attrs) {
        // DEFAULT_CHECKED, which is 0, is passed on as the default style argument.
        this(context, attrs, DEFAULT_CHECKED);
    }

    public MyBusinessRadioGroupView(Context context, AttributeSet attrs, int checkedStyle) {
        super(context, attrs, checkedStyle);
        View rootView = inflate(context, 2131559007, this);
        leftButton = (AppCompatRadioButton) rootView.findViewById(R.id.my_business_new_process_radio_low);
        leftContainer = (LinearLayout) rootView.findViewById(R.id.my_business_new_process_radio_container_low);
        centerButton = (AppCompatRadioButton) rootView.findViewById(R.id.my_business_new_process_radio_medium);
        centerContainer = (LinearLayout) rootView.findViewById(R.id.my_business_new_process_radio_container_medium);
        rightButton = (AppCompatRadioButton) rootView.findViewById(R.id.my_business_new_process_radio_urgent);
        rightContainer = (LinearLayout) rootView.findViewById(R.id.my_business_new_process_radio_container_urgent);
        checkButton(checkedValue);
        // Each button and each container gets a listener with its own code, 0 to 5 in this order,
        // so a click on a button can be told apart from a click on its container.
        leftButton.setOnClickListener(new RadioGroupClickListener(this, 0));
        leftContainer.setOnClickListener(new RadioGroupClickListener(this, 1));
        centerButton.setOnClickListener(new RadioGroupClickListener(this, 2));
        centerContainer.setOnClickListener(new RadioGroupClickListener(this, 3));
        rightButton.setOnClickListener(new RadioGroupClickListener(this, 4));
        rightContainer.setOnClickListener(new RadioGroupClickListener(this, 5));
    }

    /**
     * Stores the value first, then checks exactly one button for 1, 2 or 3; any other value, such
     * as 0 or 4, clears all three. Nothing here calls priorityChangeListener.
     */
    public final void checkButton(int checkedItem) {
        checkedValue = checkedItem;
        Pair<String, String> pair = Pair.create("MyBusinessRadioGroupView", "checkButton");
        StringFormatter.appendAndLog(new StringBuilder(" mChecked value : "), checkedValue, LOGGER, pair, "CUSTOM_VIEW");

        if (1 == checkedValue) {
            LOGGER.d(Pair.create("MyBusinessRadioGroupView", "checkButton"),
                    "CUSTOM_VIEW", " CHECK_LEFT value : 1");
            leftButton.setChecked(true);
            centerButton.setChecked(false);
            rightButton.setChecked(false);
        } else if (2 == checkedValue) {
            LOGGER.d(Pair.create("MyBusinessRadioGroupView", "checkButton"),
                    "CUSTOM_VIEW", " CHECK_CENTER value : 2 ");
            leftButton.setChecked(false);
            centerButton.setChecked(true);
            rightButton.setChecked(false);
        } else if (3 == checkedValue) {
            LOGGER.d(Pair.create("MyBusinessRadioGroupView", "checkButton"),
                    "CUSTOM_VIEW", " CHECK_RIGHT value : 3 ");
            leftButton.setChecked(false);
            centerButton.setChecked(false);
            rightButton.setChecked(true);
        } else {
            LOGGER.d(Pair.create("MyBusinessRadioGroupView", "checkButton"),
                    "CUSTOM_VIEW", " CHECK_UNKNOWN value : 0 ");
            leftButton.setChecked(false);
            centerButton.setChecked(false);
            rightButton.setChecked(false);
        }
    }

    /**
     * Returns the value of the checked radio button.
     */
    public int getChecked() {
        return checkedValue;
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            leftButton.setEnabled(true);
            centerButton.setEnabled(true);
            rightButton.setEnabled(true);
            leftContainer.setOnClickListener(new RadioGroupClickListener(this, 6));
            centerContainer.setOnClickListener(new RadioGroupClickListener(this, 7));
            rightContainer.setOnClickListener(new RadioGroupClickListener(this, 8));
        } else {
            leftButton.setEnabled(false);
            centerButton.setEnabled(false);
            rightButton.setEnabled(false);
            leftContainer.setOnClickListener(null);
            centerContainer.setOnClickListener(null);
            rightContainer.setOnClickListener(null);

        }
    }

    public void setOnPriorityChangeListener(PriorityChangeListener priorityChangeListener) {
        this.priorityChangeListener = priorityChangeListener;
    }

}
