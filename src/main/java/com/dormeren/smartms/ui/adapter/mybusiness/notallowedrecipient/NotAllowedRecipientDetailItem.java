/*
 * Shows one recipient row with an icon, a name and a status line. Each constructor inflates the
 * row's layout and caches its three child views through initViews, and setData then fills them
 * from a ContactItem. A group gets an icon that depends on whether the user belongs to it, plus a
 * fixed status text. Other contacts get their picture loaded, and their name and number come from
 * the business phone. When no name is found, the number is shown instead with a 14dp top margin.
 */
package com.dormeren.smartms.ui.adapter.mybusiness.notallowedrecipient;

import app.util.ViewHelper;
import app.util.CommonUtil;
import app.util.ContactUtil;
import app.util.StringUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public class NotAllowedRecipientDetailItem extends LinearLayout {

    public ImageView icon;
    public CustomFontTextView nameView;
    public CustomFontTextView statusView;

    public NotAllowedRecipientDetailItem(Context context) {
        super(context);
        initViews(context);
    }

    public NotAllowedRecipientDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NotAllowedRecipientDetailItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Each constructor calls this, so icon, nameView and statusView are set before setData can use
     * them.
     */
    public final void initViews(Context context) {
        View.inflate(context, R.layout.layout_not_allowed_recipient_detail_item, this);
        icon = findViewById(R.id.icon);
        nameView = findViewById(R.id.name);
        statusView = findViewById(R.id.status);
    }

    public void setData(ContactItem recipient) {
        // The name starts as the contact item's display name; for a non-group with a business
        // phone, it is replaced below by the name tied to that phone.
        String name = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), recipient);
        String displayPhone = "";
        if (recipient.isGroup()) {
            // This icon is always overwritten just below by the member or outsider icon.
            icon.setImageResource(R.drawable.mybusiness_my_group);
            STWLoggerHelper.LOGGER.d(Pair.create("NotAllowedRecipientDetailItem", "setData"), "CONTACT", "Contact item is a group");
            if (ContactUtil.isUserGroupMember(getContext(), recipient)) {
                STWLoggerHelper.LOGGER.d(Pair.create("NotAllowedRecipientDetailItem", "setData"), "CONTACT", "My phone is belong to the group business");
                icon.setImageResource(R.drawable.group_staff);
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("NotAllowedRecipientDetailItem", "setData"), "CONTACT", "My phone is not belong to the group business");
                icon.setImageResource(R.drawable.group_outsider);
            }
            // The status text is set only for groups; for other contacts statusView keeps whatever
            // text it already had.
            statusView.setText(getResources().getString(R.string.mybusiness_activity_notallowedrecipient_detail_selected_group_revoked));
        } else {
            DefaultContactIconResources defaultContactIconResources = ContactUtil.getDefaultIconResources(getContext());
            STWContactManager.getInstance().loadContactPicture(getContext(), CommonUtil.findLifecycle(getContext()), icon, recipient, defaultContactIconResources);
            // Without a business phone, displayPhone stays "" and the name stays the contact's
            // display name.
            PhoneItem phoneItem = STWContactManager.getInstance().getBusinessPhone(MainApplication.getContext(), recipient);
            if (phoneItem != null) {
                displayPhone = phoneItem.getDisplayNumber();
            }
            if (phoneItem != null) {
                name = STWContactManager.getInstance().getDisplayName(getContext(), phoneItem);
                displayPhone = phoneItem.getDisplayNumber();
            }
        }

        // The top margin is set in both branches, so a margin from an earlier setData call on this
        // row doesn't carry over. An empty name shows the number, which may be "", pushed down by
        // 14dp.
        LayoutParams params = (LayoutParams) nameView.getLayoutParams();
        nameView.setVisibility(VISIBLE);
        if (!(StringUtils.isNullOrEmpty(name))) {
            nameView.setText(name);
            params.topMargin = 0;
        } else {
            nameView.setText(displayPhone);
            params.topMargin = ViewHelper.dpToPx(getContext(),14.0);
        }

        nameView.setLayoutParams(params);

    }
}
