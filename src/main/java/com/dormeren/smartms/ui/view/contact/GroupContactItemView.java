/*
 * Binds one contact group to a list row: setContactItem shows the group name and an avatar that
 * depends on whether the user belongs to the group, sets up the member button, and sets the row's
 * check or highlight state. Callers configure the row first through the public setters (selectable
 * mode, selection flags, group level, current and previous selection lists), because
 * setContactItem reads that state once when it binds. In business-sending mode, the two private
 * helpers count how many group members appear in the current or previous selection lists, and that
 * count is shown in countView. setSearchContent highlights text already placed in groupNameView,
 * so it belongs after setContactItem.
 */
package com.dormeren.smartms.ui.view.contact;

import text.StringFormatter;
import app.resources.ColorResolver;

import app.util.ViewHelper;
import app.util.ListUtils;
import app.util.ContactUtil;
import app.util.FontUtil;
import app.util.RecipientUtil;

import app.process.util.ProcessQueryHelper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import app.contact.listeners.ViewClickDispatcher;

import java.util.ArrayList;
import java.util.List;

import logging.LogHelper;

public class GroupContactItemView extends LinearLayout {
    // region View Components
    public final RelativeLayout contentLayout;
    public final BezelImageView avatarView;
    /**
     * groupNameView receives the group name on each bind. countView shows the selected-member
     * count and is only updated in business-sending mode when member selection is allowed.
     */
    public final CustomFontTextView groupNameView, countView;
    public final ImageView checkIcon;
    public final View selectionOverlay;
    public final ImageView memberButton;
    public final ImageView unselectedIcon;

    // endregion

    // region fields
    public boolean selectable;
    /**
     * These flags and currentGroupLevel are read only inside setContactItem.
     * existInContactSelected counts only when neither isExistInReceivedContact nor
     * isFirstSelection is true.
     */
    public boolean existInContactSelected = false;
    public boolean isExistInReceivedContact = false;
    public boolean isFromSendingMyBusinessProcess = false;
    public boolean isFirstSelection;
    public boolean selectFromGroupAllowed = false;
    public ContactItem contactItem;
    /**
     * The setters replace these with copies made by ListUtils.copyList. The "previous" lists let
     * members chosen earlier still count toward the badge when they are missing from the current
     * selection.
     */
    public ArrayList selectedContactList = new ArrayList();
    public ArrayList selectedPhonesList = new ArrayList();
    public ArrayList previousSelectedContactList = new ArrayList();
    public ArrayList previousSelectedPhonesList = new ArrayList();
    public int currentGroupLevel;

    // endregion

    // region Constructors
    public GroupContactItemView(Context context) {
        this(context, null);
    }

    public GroupContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout to the row, so the findViewById
        // calls below search the inflated children.
        final View view = View.inflate(getContext(), R.layout.group_contact_item_layout, this);
        FontUtil.applyCustomFonts(getContext(), view);

        contentLayout = (RelativeLayout) findViewById(R.id.contactContentLayout);
        avatarView = (BezelImageView) findViewById(R.id.groupAvatar);
        groupNameView = (CustomFontTextView) findViewById(R.id.groupName);
        checkIcon = (ImageView) findViewById(R.id.checkIcon);
        selectionOverlay = findViewById(R.id.selectionOverlay);
        unselectedIcon = (ImageView) findViewById(R.id.UnselectedIcon);
        countView = (CustomFontTextView) findViewById(R.id.businessNumberView);
        memberButton = (ImageView) findViewById(R.id.memberBut);

        // Both icons start hidden; setSelectable later decides which one, if either, becomes
        // visible.
        checkIcon.setVisibility(View.GONE);
        unselectedIcon.setVisibility(View.GONE);

    }

    // endregion
    private ArrayList<ContactItem> getGroupSelectedContactList() {
        // Builds the list by scanning the group's members in two passes: first those found in
        // selectedContactList, then those found in previousSelectedContactList. For example, with
        // members A, B, C, current {A} and previous {A, C}, the result is [A, C]. The result is
        // empty, never null, when the group lookup returns null.
        ArrayList<ContactItem> contactListResult = new ArrayList<>();
        List<ContactItem> groupContactList = ContactUtil.getGroupContacts(getContext(), contactItem);
        if (groupContactList != null) {
            for (ContactItem contactItem : groupContactList)
                if (ContactUtil.isContactInList(selectedContactList, contactItem))
                    contactListResult.add(contactItem);
            // The contains check drops members already present in the current selection, so a
            // contact in both lists is not added twice.
            for (ContactItem contactItem : groupContactList)
                if (ContactUtil.isContactInList(previousSelectedContactList, contactItem) && !selectedContactList.contains(contactItem))
                    contactListResult.add(contactItem);
        }
        return contactListResult;
    }

    /**
     * Uses the same two-pass rule as the contact version, but applied to the group's phone items
     * and the phone selection lists.
     */
    private ArrayList<PhoneItem> getGroupSelectedPhoneList() {
        ArrayList<PhoneItem> contactListResult = new ArrayList<>();
        List<PhoneItem> groupPhoneList = ContactUtil.getGroupPhones(getContext(), contactItem);
        if (groupPhoneList != null) {
            for (PhoneItem contactItem : groupPhoneList)
                if (RecipientUtil.isPhoneItemInList(selectedPhonesList, contactItem))
                    contactListResult.add(contactItem);
            for (PhoneItem contactItem : groupPhoneList)
                if (RecipientUtil.isPhoneItemInList(previousSelectedPhonesList, contactItem) && !selectedPhonesList.contains(contactItem))
                    contactListResult.add(contactItem);
        }
        return contactListResult;
    }

    // region Getters & Setters
    public ContactItem getContactItem() {
        return contactItem;
    }

    /**
     * In selectable mode, only the tick drawable changes. Otherwise the content background
     * switches between the highlight colour and the theme's default item background, which falls
     * back to item_normal_color.
     */
    public void setChecked(final boolean checked) {
        //if the view is selectable we need to draw tick
        if (selectable) {
            if (checked) checkIcon.setImageResource(R.drawable.cell_selected);
            else checkIcon.setImageResource(R.drawable.cell_deselected);
            //else, we draw a border
        } else if (checked)
            contentLayout.setBackgroundColor(ColorResolver.getColor(getContext(), R.color.item_highlight_color));
        else
            contentLayout.setBackgroundColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.item_default_background, R.color.item_normal_color));
    }

    public void setContactItem(ContactItem contactItem) {
        // A null item is logged and ignored, so the row keeps whatever it showed from its previous
        // bind.
        if (contactItem == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("GroupContactItemView", "setGroupContactItem"), "CONTACT", "Current contact item is null");
            return;
        }
        this.contactItem = contactItem;
        String groupName = contactItem.getGroupName();
        groupNameView.setText(groupName);
        avatarView.setTag(groupName);
        // The avatar marks membership: the green business icon when the user's number is in the
        // group, the generic group icon otherwise.
        if (ContactUtil.isUserGroupMember(getContext(), this.contactItem)) {
            STWLoggerHelper.LOGGER.d(Pair.create("GroupContactItemView", "setGroupContactItem"), "CONTACT", "User phone number belongs to the current group business ");
            avatarView.setImageResource(R.drawable.filter_business_category_on_green_header);

        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("GroupContactItemView", "setGroupContactItem"), "CONTACT", "User phone number is not a member of current group business ");
            avatarView.setImageResource(R.drawable.groupchat_icon);
        }

        // The list is built here only for the log message; the count below builds it again.
        STWLoggerHelper.LOGGER.d(Pair.create("GroupContactItemView", "setGroupContactItem"), "CONTACT", "getGroupSelectedContactList() = " + getGroupSelectedContactList());

        if (isFromSendingMyBusinessProcess) {//when sending a MyBusiness Message ,we allow or not users to select group MMEs only related to some severals criteria

            // The member button is hidden when selection is not allowed or the group level exceeds
            // 2, for example at level 3. It stays visible at levels up to 2.
            if (!selectFromGroupAllowed || currentGroupLevel > 2) {//user are not allowed to select group MMEs
                memberButton.setVisibility(View.GONE);
            } else {//users are allowed to select Group MMEs
                memberButton.setVisibility(View.VISIBLE);
                memberButton.setOnClickListener(new ViewClickDispatcher(this, 1));

                // The badge adds matched phones and matched contacts. For example, 2 phones and 3
                // contacts show "5", and a total of 0 hides countView.
                int groupSelectedContactNumber = 0;

                if (getGroupSelectedPhoneList() != null && !getGroupSelectedPhoneList().isEmpty())
                    groupSelectedContactNumber = getGroupSelectedPhoneList().size();
                if (getGroupSelectedContactList() != null && !getGroupSelectedContactList().isEmpty())
                    groupSelectedContactNumber = groupSelectedContactNumber + getGroupSelectedContactList().size();
                if (groupSelectedContactNumber > 0) {
                    countView.setVisibility(VISIBLE);
                    countView.setText(String.valueOf(groupSelectedContactNumber));
                } else countView.setVisibility(GONE);
            }

        } else {//As default behavior, the group MMEs is available on Contacts & Recipients lists
            memberButton.setVisibility(View.VISIBLE);
            memberButton.setOnClickListener(new ViewClickDispatcher(this, 1));
        }


        // Enabling first undoes a disable left over from an earlier bind of a reused row.
        setEnabled(true);
        // The check state follows a fixed precedence: received contact first, then first selection
        // (always unchecked), then existInContactSelected. Only a selectable group row that
        // already exists in the received contacts is disabled.
        if (selectable) {
            setChecked(false);
            if (isExistInReceivedContact) {
                setChecked(true);
                //disable selection of items that already exists
                if (this.contactItem.isGroup()) {
                    // The row is enabled again at the start of each bind, so a recycled
                    // view does not stay disabled.
                    setEnabled(false);
                }
            } else if (isFirstSelection) {
                setChecked(false);
            } else if (existInContactSelected) {
                setChecked(true);
            } else {
                setChecked(false);
            }

        } else {
            // Non-selectable rows apply the same precedence through the background highlight, but
            // they are never disabled.
            setChecked(false);
            if (isExistInReceivedContact) {
                setChecked(true);
            } else if (isFirstSelection) {
                setChecked(false);
            } else {
                setChecked(existInContactSelected);
            }
        }
    }

    public void setCurrentGroupLevel(int currentGroupLevel) {
        this.currentGroupLevel = currentGroupLevel;
    }

    public void setExistInContactSelected(boolean existInContactSelected) {
        this.existInContactSelected = existInContactSelected;
    }

    public void setIsExistInReceivedContact(boolean value) {
        isExistInReceivedContact = value;
    }

    public void setIsFirstSelection(boolean isFirstSelection) {
        this.isFirstSelection = isFirstSelection;
    }

    public void setIsFromSendingMyBusinessProcess(boolean isFromSendingMyBusinessProcess) {
        this.isFromSendingMyBusinessProcess = isFromSendingMyBusinessProcess;
    }

    /**
     * Both lists are copied, so later changes to the caller's lists do not affect the count
     * computed at the next bind.
     */
    public void setPreviousSelectedPhonesAndContactList(ArrayList<PhoneItem> previousSelectedPhonesList, ArrayList<ContactItem> previousSelectedContactList) {
        this.previousSelectedPhonesList = ListUtils.copyList(previousSelectedPhonesList);
        this.previousSelectedContactList = ListUtils.copyList(previousSelectedContactList);
    }

    public void setSearchContent(String search) {
        // Bolds the part of the displayed group name that matches the search text.
        ViewHelper.highlightMatch(groupNameView, search, getContext(), Typeface.BOLD, -1);
    }

    public void setSelectFromGroupAllowed(boolean selectFromGroupAllowed) {
        this.selectFromGroupAllowed = selectFromGroupAllowed;
    }

    /**
     * Decides which indicator is shown: in selectable mode, a group that denies transmission gets
     * the unselected icon and no overlay, while other groups get the check icon and overlay;
     * non-selectable mode hides all three. The flag is stored last and read by setChecked and
     * setContactItem, so call this before binding.
     */
    public void setSelectable(boolean selectable, boolean isGroupDenyTransmission) {
        STWLoggerHelper.LOGGER.d(Pair.create("GroupContactItemView", "setSelectable"), "CONTACT", StringFormatter.concat("selected = ", selectable, "isGroupDenyTransmission = ", isGroupDenyTransmission));
        if (selectable) {
            if (isGroupDenyTransmission) {
                unselectedIcon.setVisibility(View.VISIBLE);
                checkIcon.setVisibility(View.GONE);
                selectionOverlay.setVisibility(View.GONE);
            } else {
                unselectedIcon.setVisibility(View.GONE);
                checkIcon.setVisibility(View.VISIBLE);
                selectionOverlay.setVisibility(View.VISIBLE);
            }
        } else {
            unselectedIcon.setVisibility(View.GONE);
            checkIcon.setVisibility(View.GONE);
            selectionOverlay.setVisibility(View.GONE);
        }
        this.selectable = selectable;
    }

    public void setSelectedContactList(ArrayList<ContactItem> selectedContactList) {
        // Stores a copy rather than the caller's list, as the other list setters do.
        this.selectedContactList = ListUtils.copyList(selectedContactList);
    }

    public void setSelectedPhonesList(ArrayList<PhoneItem> selectedPhonesList) {
        this.selectedPhonesList = ListUtils.copyList(selectedPhonesList);
    }

    // endregion


}
