/*
 * Lists a vCard's phone numbers as checkable rows and reports which ones the user leaves
 * unchecked. setPhoneNumbers must run first. It formats each non-empty number to international
 * form and appends one PhoneItemView per number to the container. getVisiblePhoneList,
 * setDisplayMode and setHiddenMode then walk those children.
 */
package com.dormeren.smartms.ui.view.vcard;

import app.util.ListUtils;
import app.util.PhoneNumberHelper;
import app.util.StringUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.phone.PhoneItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The <code>VCardItemPhonePreview</code> class defines Preview Phone item of  VCard Item
 * <p/>
 */
public class VCardItemPhonePreview extends LinearLayout {

    public final LinearLayout phoneContainer;
    public final TextView titleView;

    public VCardItemPhonePreview(Context context) {
        this(context, null);
    }

    public VCardItemPhonePreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VCardItemPhonePreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        inflate(getContext(), R.layout.vcard_item_phone_preview, this);
        titleView = findViewById(R.id.vcard_phone_title);
        phoneContainer = findViewById(R.id.vcard_phone_list_container);
    }

    /**
     * An empty title keeps whatever text the layout already shows.
     */
    public void setVCardTitle(String title) {

        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public final void setPhoneNumbers(List numbers) {
        // A null or empty list hides the whole view; existing rows are never removed, so a second
        // call appends more rows after the first ones.
        if (numbers != null && ListUtils.isNotEmpty(numbers)) {


            // Unchecked cast: every element must be a String, or the loop throws
            // ClassCastException.
            for (String itr : (List<String>) numbers) {
                if (!StringUtils.isEmpty(itr)) {

                    String raw =
                        PhoneNumberHelper
                            .toInternationalFormat(getContext(), itr);
                    PhoneItemView view = new PhoneItemView(getContext(), raw);
                    phoneContainer.addView(view);
                }

            }

        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Returns the numbers of unchecked rows in container order, so rows A checked and B unchecked
     * give [B]. Every child must be a PhoneItemView for the cast to succeed.
     */
    public ArrayList<String> getVisiblePhoneList() {
        ArrayList<String> phones = new ArrayList<String>();
        for (int i = 0; i < phoneContainer.getChildCount(); i++) {
            PhoneItemView child = (PhoneItemView) phoneContainer.getChildAt(i);
            if (!child.checked) {
                phones.add(child.getPhoneNumber());
            }
        }
        return phones;
    }

    public void setDisplayMode(boolean checked) {
        for (int i = 0; i < phoneContainer.getChildCount(); i++) {
            PhoneItemView child = (PhoneItemView) phoneContainer.getChildAt(i);
            child.setDisplayMode(checked);
        }
    }

    public void setHiddenMode() {
        for (int i = 0; i < phoneContainer.getChildCount(); i++) {
            PhoneItemView child = (PhoneItemView) phoneContainer.getChildAt(i);
            // Hides only the checkboxes; checked flags stay as they are, so getVisiblePhoneList
            // still reflects earlier choices.
            child.checkbox.setVisibility(INVISIBLE);
        }
    }
}
