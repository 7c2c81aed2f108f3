/*
 * A list row for a contact item. Each constructor inflates internal_contact_item_layout into this
 * view and keeps a reference to the name text view. setContactItem only stores the item and leaves
 * the displayed views unchanged.
 */
package com.dormeren.smartms.ui.view.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.ui.view.BezelImageView;

public class NewContactIemView extends RelativeLayout {
    public ContactItem contactItem;
    public TextView nameView;

    public NewContactIemView(Context context) {
        super(context);
        initView();
    }

    public NewContactIemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public NewContactIemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ContactItem getContactItem() {
        return contactItem;
    }

    public void setChecked(boolean value) {

    }

    public void setContactItem(ContactItem contactItem) {
        this.contactItem = contactItem;
    }

    /**
     * Called from every constructor. The layout is inflated with this as the root, so the lookups
     * below find the row's own children; only nameView is kept in a field.
     */
    public final void initView() {
        View.inflate(getContext(), R.layout.internal_contact_item_layout, this);
        BezelImageView avatarView = (BezelImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        ImageView plusIcon = (ImageView) findViewById(R.id.plusIcon);

    }

}
