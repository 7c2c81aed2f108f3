package com.dormeren.smartms.ui.view.phone;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One phone number row of a vCard: the number, and a checkbox (in edit mode) that leaves the
 * number out when checked.
 */
public class PhoneItemView extends LinearLayout {
    public final CheckBox checkbox;
    public final TextView numberView;
    public boolean checked = false;
    private final String phoneNumber;

    public PhoneItemView(Context context, String phoneNumber) {
        super(context);
        this.phoneNumber = phoneNumber;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        checkbox = new CheckBox(context);
        checkbox.setOnCheckedChangeListener((button, isChecked) -> checked = isChecked);
        numberView = new TextView(context);
        numberView.setText(phoneNumber);
        addView(checkbox);
        addView(numberView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** The display mode shows the number only; the edit mode shows its checkbox. */
    public void setDisplayMode(boolean displayOnly) {
        checkbox.setVisibility(displayOnly ? GONE : VISIBLE);
    }
}
