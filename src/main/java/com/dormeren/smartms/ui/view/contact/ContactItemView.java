/*
 * Renders one contact or group row in a contact list. The constructor inflates the row layout and
 * caches its child views, then setContactItem fills them from a ContactItem and an optional
 * operational status. For a group, the avatar shows whether the user belongs to it and the type
 * icon opens a member view. For a single contact, a status dot is chosen from reachability,
 * connection and on/off-duty availability, and the picture is loaded through the contact manager.
 * setChecked reads the flag stored by setSelectable, so that flag decides whether checking swaps
 * the selection icon or tints the row background. The four public selection lists are only read
 * here: the two group helpers filter the bound group's members against them.
 */
package com.dormeren.smartms.ui.view.contact;

import app.resources.ColorResolver;

import app.callbacks.NavigationClickListener;

import app.util.ViewHelper;
import app.util.CommonUtil;
import app.util.ContactUtil;
import app.util.FontUtil;
import app.util.RecipientUtil;
import app.util.StringUtils;

import app.process.util.ProcessQueryHelper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import java.util.ArrayList;
import java.util.List;

public class ContactItemView extends LinearLayout {

    /**
     * References into the inflated contact_item layout, looked up once in the constructor so each
     * rebinding only updates existing views.
     */
    public final RelativeLayout rootLayout;
    public final LinearLayout statusLayout;
    public final BezelImageView avatarView;
    public final ImageView statusIcon;
    public final CustomFontTextView nameText;
    public final CustomFontTextView guestText;
    public final ImageView selectionIcon;
    public final ImageView userTypeIcon;
    public final CustomFontTextView groupText;
    public final View disabledOverlay;
    public final CustomFontTextView statusText;
    public final CustomFontTextView operationalStatusText;
    /**
     * Phones and contacts selected directly; the group helpers place members found here first in
     * their result.
     */
    public final ArrayList<PhoneItem> selectedRecipients = new ArrayList<>();
    public final ArrayList<ContactItem> selectedContacts = new ArrayList<>();
    /**
     * Phones and contacts picked from inside a group; the group helpers append members found here
     * after the directly selected ones.
     */
    public final ArrayList<PhoneItem> groupRecipients = new ArrayList<>();
    public final ArrayList<ContactItem> groupContacts = new ArrayList<>();
    /**
     * The last non-null item passed to setContactItem; a null argument leaves it unchanged, and
     * the group helpers read it to find the group's members.
     */
    public ContactItem contactItem;
    /**
     * Read by setChecked to pick between icon-based and background-based checked styling;
     * setSelectable is its only writer here.
     */
    public boolean selectable;

    public ContactItemView(Context context) {
        this(context, null);
    }

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's children directly under this
        // LinearLayout, so the lookups below search those children.
        final View itemContainer = View.inflate(getContext(), R.layout.contact_item, this);
        FontUtil.applyCustomFonts(getContext(), itemContainer);

        rootLayout = itemContainer.findViewById(R.id.contact_item_root_layout);
        statusLayout = itemContainer.findViewById(R.id.contact_item_status_layout);
        avatarView = itemContainer.findViewById(R.id.contact_item_avatar);
        statusIcon = itemContainer.findViewById(R.id.contact_item_status_icon);
        nameText = itemContainer.findViewById(R.id.contact_item_name);
        guestText = itemContainer.findViewById(R.id.contact_item_guest_text);
        selectionIcon = itemContainer.findViewById(R.id.select_contact_item);
        userTypeIcon = itemContainer.findViewById(R.id.contact_item_type_icon_container);
        groupText = itemContainer.findViewById(R.id.contact_item_group_text);

        // The checkmark, status text and operational status line start hidden; setSelectable,
        // handleDisplayStatus and handleOperationalStatus show them when they apply.
        selectionIcon.setVisibility(GONE);
        disabledOverlay = itemContainer.findViewById(R.id.select_item_disabled_overlay);
        statusText = itemContainer.findViewById(R.id.contact_item_status_text);
        statusText.setVisibility(GONE);
        operationalStatusText = itemContainer.findViewById(R.id.contact_item_operational_status_text);
        operationalStatusText.setVisibility(GONE);

        // The guest label is italic from construction on, independent of the per-binding name
        // style set in setContactItem.
        guestText.setTypeface(null, Typeface.ITALIC);
    }

    /**
     * Returns the selected members of the bound group in two passes. The first pass takes members
     * that selectedContacts matches; the second adds members that groupContacts matches but
     * selectedContacts does not contain. Example: members A, B, C with selectedContacts {B} and
     * groupContacts {A, B} give [B, A], because the second pass skips B. A null member list yields
     * an empty result.
     */
    private ArrayList<ContactItem> getGroupSelectedContactList() {
        final ArrayList<ContactItem> contacts = new ArrayList<>();
        List<ContactItem> groupSelectedRecipients = ContactUtil.getGroupContacts(MainApplication.getContext(), contactItem);
        if (groupSelectedRecipients != null) {
            for (ContactItem item : groupSelectedRecipients) {
                if (ContactUtil.isContactInList(selectedContacts, item)) {
                    contacts.add(item);
                }
            }
            for (ContactItem item : groupSelectedRecipients) {
                if (ContactUtil.isContactInList(groupContacts, item) && !selectedContacts.contains(item)) {
                    contacts.add(item);
                }
            }
        }
        return contacts;
    }

    /**
     * Phone counterpart of getGroupSelectedContactList. Phones matched in selectedRecipients come
     * first, then phones matched in groupRecipients and absent from selectedRecipients; a null
     * phone list gives an empty result.
     */
    private ArrayList<PhoneItem> getGroupSelectedRecipientList() {
        final ArrayList<PhoneItem> recipients = new ArrayList<>();
        List<PhoneItem> groupSelectedRecipients = ContactUtil.getGroupPhones(getContext(), contactItem);
        if (groupSelectedRecipients != null) {
            for (PhoneItem item : groupSelectedRecipients) {
                if (RecipientUtil.isPhoneItemInList(selectedRecipients, item)) {
                    recipients.add(item);
                }
            }
            for (PhoneItem item : groupSelectedRecipients) {
                if (RecipientUtil.isPhoneItemInList(groupRecipients, item) && !selectedRecipients.contains(item)) {
                    recipients.add(item);
                }
            }
        }
        return recipients;
    }

    public ContactItem getContactItem() {
        return contactItem;
    }

    /**
     * In selectable mode only the checkmark image changes and the background is left alone.
     * Otherwise the row background switches between the selected color and the theme color
     * resolved from contactRootViewBackgroundColor and contacts_background_color.
     */
    public void setChecked(boolean checked) {
        if (selectable) {
            if (checked) {
                selectionIcon.setImageResource(R.drawable.selected_item);
            } else {
                selectionIcon.setImageResource(R.drawable.unselected_item);
            }
        } else {
            if (checked) {
                rootLayout.setBackgroundColor(ColorResolver.getColor(getContext(), R.color.selected_contact_background_color));
            } else {
                rootLayout.setBackgroundColor(
                        ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.contactRootViewBackgroundColor, R.color.contacts_background_color));
            }
        }
    }

    /**
     * Binds a contact to this row. Because rows are reused for different contacts, each branch
     * below sets visibility, alpha, style and listeners explicitly rather than relying on what the
     * view showed before. A null item is only logged, so the row keeps its previous content.
     */
    public void setContactItem(ContactItem contactItem, STWOperationalStatus operationalStatus) {
        if (contactItem == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("ContactItemView", "setContactItem"), "CONTACT", "Current contact item is null");
            return;
        }
        final int contactType;
        this.contactItem = contactItem;

        final boolean isGuest = contactItem.isGuest();

        final String contactDisplayName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem);

        contactType = contactItem.getType();
        nameText.setText(contactDisplayName);
        // The avatar is tagged with the same display name shown in nameText.
        avatarView.setTag(contactDisplayName);
        int colorID;
        // Guests get a yellow name, a yellow avatar border and the guest label. Other contacts get
        // the theme's principal text color, a border of 0 and no label.
        if (isGuest) {
            colorID = ColorResolver.getColor(getContext(), R.color.yellow);
            avatarView.setBorder(colorID);
            guestText.setVisibility(VISIBLE);
        } else {
            colorID = ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.contactPrincipalTextColor, R.color.contacts_font_color);
            avatarView.setBorder(0);
            guestText.setVisibility(GONE);
        }
        nameText.setTextColor(colorID);

        // Cleared first so a reused row that last showed a group does not keep the member-view
        // listener; it is only set again in the server-pushed group branch below.
        userTypeIcon.setOnClickListener(null);

        // A group shows a joined or not-joined avatar depending on the user's membership, no
        // status dot, a fully opaque status area and a normal-weight name.
        if (contactItem.isGroup()) {
            STWLoggerHelper.LOGGER.d(Pair.create("ContactItemView", "setContactItem"), "CONTACT", "Contact item is a group");

            if (ContactUtil.isUserGroupMember(getContext(), contactItem)) {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactItemView", "setContactItem"), "CONTACT", "User phone number belongs to the current group business ");

                avatarView.setImageResource(R.drawable.group_join_on);

            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactItemView", "setContactItem"), "CONTACT", "User phone number is not a member of current group business ");
                avatarView.setImageResource(R.drawable.group_join_off);
            }

            statusIcon.setVisibility(GONE);
            statusLayout.setAlpha(1f);
            nameText.setTypeface(null, Typeface.NORMAL);
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("ContactItemView", "setContactItem"), "CONTACT", "Contact item is not a group");
            // These stay 0 and NORMAL when no dot applies; setImageResource(0) then leaves the
            // status icon without an image.
            int drawable = 0;
            int statusTextStyle = Typeface.NORMAL;

            // Only server-pushed contacts get a status dot. Reachability 0 shows the online
            // indicator. Otherwise, a disconnected user gets online_user_indicator, a status area
            // at half opacity and an italic name. A connected user gets a dot only when both the
            // on/off-duty feature and the availability setting are on: availability 0 gives
            // on_duty_indicator, 1 gives off_duty_indicator, and any other value gives no dot.
            // Example: reachability 2, connected, both flags on, availability 1 gives
            // off_duty_indicator at alpha 1 with a normal name.
            if (contactItem.isPushedFromServer()) {
                boolean isUserActive = contactItem.isUserConnected();

                if (contactItem.getUserReachability() == 0) {
                    statusIcon.setVisibility(VISIBLE);
                    statusLayout.setAlpha(1f);
                    drawable = R.drawable.online_indicator;

                } else {
                    if (!isUserActive) {
                        statusIcon.setVisibility(VISIBLE);
                        statusLayout.setAlpha(0.5f);
                        drawable = R.drawable.online_user_indicator;
                        statusTextStyle = Typeface.ITALIC;
                    } else {
                        boolean isOnOffDutyFeature = STWContactApi.INSTANCE.isOnOffDutyAvailable(getContext());
                        boolean isUserAvailableAllowed = STWAccountSettings.getInstance().isUserAvailabilityAllowed(getContext());
                        if (!isOnOffDutyFeature || !isUserAvailableAllowed) {
                            statusIcon.setVisibility(GONE);
                            statusLayout.setAlpha(1f);
                        } else {
                            if (contactItem.getUserAvailability() == 0) {
                                statusIcon.setVisibility(VISIBLE);
                                statusLayout.setAlpha(1f);
                                drawable = R.drawable.on_duty_indicator;
                            } else if (1 == contactItem.getUserAvailability()) {
                                statusIcon.setVisibility(VISIBLE);
                                statusLayout.setAlpha(1f);
                                drawable = R.drawable.off_duty_indicator;
                            } else {
                                statusIcon.setVisibility(GONE);
                                statusLayout.setAlpha(1f);
                            }
                        }
                    }
                }
            } else {
                statusIcon.setVisibility(GONE);
                statusLayout.setAlpha(1f);
            }

            statusIcon.setImageResource(drawable);
            nameText.setTypeface(null, statusTextStyle);

            // The picture is loaded with the default icon resources and the lifecycle found from
            // this view's context, so the loader can tie its work to the hosting screen.
            DefaultContactIconResources avatarDetails = ContactUtil.getDefaultIconResources(getContext());
            STWContactManager.getInstance().loadContactPicture(getContext(), CommonUtil.findLifecycle(getContext()), avatarView, this.contactItem, avatarDetails);
        }

        // Contacts not pushed from the server get their type icon from setUserType. Pushed single
        // contacts hide both the type icon and the group text. Pushed groups show a member button
        // on a transparent background whose clicks go to NavigationClickListener.
        if (!contactItem.isPushedFromServer()) {
            STWLoggerHelper.LOGGER.d(Pair.create("ContactItemView", "setContactItem"), "CONTACT", "Contact item not pushed from server");

            setUserType(contactType);
        } else {
            if (!contactItem.isGroup()) {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactItemView", "setContactItem"), "CONTACT", "Contact item not a group");

                userTypeIcon.setVisibility(GONE);
                groupText.setVisibility(GONE);
            } else if (contactItem.isGroup()) {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactItemView", "setContactItem"), "CONTACT", "getGroupSelectedRecipientList() = " + getGroupSelectedRecipientList());
                STWLoggerHelper.LOGGER.d(Pair.create("ContactItemView", "setContactItem"), "CONTACT", "getGroupSelectedContactList() = " + getGroupSelectedContactList());

                userTypeIcon.setVisibility(VISIBLE);
                userTypeIcon.setImageResource(R.drawable.group_show_members_selector);
                userTypeIcon.setBackgroundColor(Color.TRANSPARENT);
                userTypeIcon.setOnClickListener(new NavigationClickListener(this, 29));
            }
        }
        if (selectable) {
            setChecked(false);
            STWLoggerHelper.LOGGER.d(Pair.create("ContactItemView", "hideDisableItemView"), "CONTACT", "Hide disable contact item view");
            disabledOverlay.setVisibility(GONE);
            setEnabled(true);
            setChecked(false);
            setChecked(false);
        } else {
            setChecked(false);
            STWLoggerHelper.LOGGER.d(Pair.create("ContactItemView", "hideDisableItemView"), "CONTACT", "Hide disable contact item view");
            disabledOverlay.setVisibility(GONE);
            setEnabled(true);
            setChecked(false);
            setChecked(false);
        }
        // Both status lines are recomputed from the item just bound, so a reused row does not keep
        // the previous contact's texts.
        handleDisplayStatus(this.contactItem);
        handleOperationalStatus(operationalStatus);
    }

    /**
     * Shows the contact's status text in bold only when it is non-empty; a null item or an empty
     * status hides the line.
     */
    private void handleDisplayStatus(ContactItem contactItem) {
        if (contactItem != null) {
            if (!StringUtils.isEmpty(contactItem.getStatus())) {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactItemView", "handleDisplayStatus"), "CONTACT", "Display contact status view");
                statusText.setVisibility(VISIBLE);
                statusText.setText(ViewHelper.makeBold(contactItem.getStatus()));
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactItemView", "handleDisplayStatus"), "CONTACT", "Hide contact status view");
                statusText.setVisibility(GONE);
            }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("ContactItemView", "handleDisplayStatus"), "CONTACT", "Contact Item is null : hide contact status view");
            statusText.setVisibility(GONE);
        }
    }

    /**
     * The operational status line appears only when the server id is positive, formatted as code,
     * a dash, then label. For example, code A1 with label On site reads A1 - On site. A null
     * status, or an id of 0 or below, hides the line.
     */
    private void handleOperationalStatus(STWOperationalStatus operationalStatus) {
        if (operationalStatus != null) {
            if (operationalStatus.getServerId() > 0) {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactItemView", "handleOperationalStatus"), "CONTACT", "Display contact operational status view");
                String text = operationalStatus.getCode() + " - " + operationalStatus.getLabel();
                operationalStatusText.setVisibility(VISIBLE);
                operationalStatusText.setText(text);
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactItemView", "handleOperationalStatus"), "CONTACT", "Hide contact operational status view");
                operationalStatusText.setVisibility(GONE);
            }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("ContactItemView", "handleOperationalStatus"), "CONTACT", "Operational status is null : hide contact operational status view");
            operationalStatusText.setVisibility(GONE);
        }
    }

    /**
     * Switches the name between the theme's disabled color and its principal color. The principal
     * color is applied even to a guest, whose name setContactItem had set to yellow.
     */
    public void setNameTextColorDisabled(boolean disabled) {
        if (disabled) {
            nameText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.contactDisabledTextColor, R.color.contact_disabled));
        } else {
            nameText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.contactPrincipalTextColor, R.color.contacts_font_color));
        }
    }

    /**
     * Bolds the part of the displayed name that matches the search text, so it should follow
     * setContactItem, which sets that name.
     */
    public void setSearchContent(String searchContent) {
        ViewHelper.highlightMatch(nameText, searchContent, getContext(), Typeface.BOLD, -1);
    }

    /**
     * Only toggles the checkmark's visibility and stores the flag; the checkmark image itself is
     * chosen by setChecked.
     */
    public void setSelectable(boolean selectable) {
        if (selectable) {
            selectionIcon.setVisibility(VISIBLE);
        } else {
            selectionIcon.setVisibility(GONE);
        }
        this.selectable = selectable;
    }

    /**
     * Type 1 shows ic_mgm_on on a transparent background and type 0 hides the icon. Any other
     * value leaves the icon's visibility and image as they were.
     */
    public void setUserType(int type) {
        switch (type) {
            case 1:
                STWLoggerHelper.LOGGER.i(Pair.create("ContactItemView", "setUserType"), "CONTACT", "Contact Type is " + "MGM_TYPE_MGM");
                userTypeIcon.setVisibility(VISIBLE);
                userTypeIcon.setImageResource(R.drawable.ic_mgm_on);
                userTypeIcon.setBackgroundColor(Color.TRANSPARENT);
                break;

            case 0:
                STWLoggerHelper.LOGGER.i(Pair.create("ContactItemView", "setUserType"), "CONTACT", "Contact Type is " + "MGM_TYPE_NORMAL");
                userTypeIcon.setVisibility(GONE);
                break;

            default:
                break;
        }
    }

}
