/*
 * Displays one dialer search match: the contact's name, the phone number in international form,
 * and the contact picture. The row starts empty and is filled when a phone and contact pair is
 * handed in through setPhoneAndContactItemPair. Afterwards, setSearchContent can mark the search
 * input inside the number text.
 */
package com.dormeren.smartms.ui.dialer;

import app.util.CommonUtil;
import app.util.ContactUtil;
import app.util.ViewHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public class DialerSearchResultItemView extends LinearLayout {

    public final CustomFontTextView nameText;
    public final CustomFontTextView numberText;
    public final BezelImageView contactPicture;
    public PhoneItem phoneItem;
    public ContactItem contactItem;

    public DialerSearchResultItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The style attribute is dropped; this only delegates to the two-argument constructor.
        this(context, attrs);
    }

    public DialerSearchResultItemView(Context context) {
        this(context, null);
    }

    public DialerSearchResultItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final View view = inflate(getContext(), R.layout.layout_dialer_search_item, this);
        // Inflating with this as root returns this row, so the RecyclerView params (full width,
        // height wrapping the content) apply to the row itself.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        nameText = (CustomFontTextView) findViewById(R.id.contact_item_name_txtv);
        numberText = (CustomFontTextView) findViewById(R.id.contact_item_number_txtv);
        contactPicture = (BezelImageView) findViewById(R.id.contact_item_picture_img);

        // Both items are still null during construction, so this call returns without touching the
        // views.
        bindContact();
    }

    /**
     * Does nothing until both items are set. The contact manager's display name is used only when
     * the first and last names are both non-null; otherwise the stored contact name is shown.
     */
    public final void bindContact() {
        if (contactItem == null || phoneItem == null) {
            return;
        }
        final String contactName = contactItem.getFirstName() != null && contactItem.getLastName() != null ?
                STWContactManager.getInstance().getDisplayNameForContactItem(MainApplication.getContext(), contactItem)
                : contactItem.getContactName();
        nameText.setText(contactName);

        final String numberToDisplay = phoneItem.getInternationalNumber();
        numberText.setText(numberToDisplay);

        final DefaultContactIconResources defaultContactIconResources = ContactUtil.getDefaultIconResources(getContext());

        // Picture loading gets the lifecycle found from this view's context, along with the
        // default icon resources fetched just above.
        STWContactManager.getInstance().loadContactPicture(
                getContext(), CommonUtil.findLifecycle(getContext()), contactPicture, contactItem, defaultContactIconResources);
    }

    public String getContactItemInternationalPhoneNumber() {
        // Returns an empty string instead of null while no pair has been set.
        return phoneItem != null ? phoneItem.getInternationalNumber() : "";
    }

    /**
     * The pair itself must not be null: first is the phone, second is the contact. Each call
     * replaces both items and redraws the row.
     */
    public void setPhoneAndContactItemPair(Pair<PhoneItem, ContactItem> phoneItemContactItemPair) {
        phoneItem = phoneItemContactItemPair.first;
        contactItem = phoneItemContactItemPair.second;
        bindContact();
    }

    public void setSearchContent(String searchContent) {
        // Acts only on the number text, marking the search string within it through ViewHelper.
        ViewHelper.underlineText(numberText, searchContent);
    }
}
