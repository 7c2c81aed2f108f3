/*
 * Renders a service message row as a single line of text. setMessageItem checks that the item is a
 * service message and asks the messaging manager for the sender string. It turns that sender into
 * a display name through the contact manager, then picks a localized format string by the
 * message's type. The string is filled with that name, a group name, or numbers parsed from the
 * message's tags. The current user's phone from the account settings is compared with the sender
 * to choose between wording about the user and wording about someone else. setMessageItem writes
 * into contentText, so it depends on initViews having bound it first.
 */
package com.dormeren.smartms.ui.view.message;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ServiceMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.ui.activity.MessageActivity;
import com.dormeren.smartms.ui.adapter.recycleradapter.ClusteredItemsRecyclerViewAdapter;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import app.util.StringUtils;
import app.util.RecipientUtil;

public class ServiceMessageDisplayView extends MessageView {

    /**
     * Single text view that receives the finished service text; it is null until initViews runs.
     */
    public CustomFontTextView contentText;

    public ServiceMessageDisplayView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        // Inflates the row layout into this view, so every findViewById below searches that
        // layout; dateSeparatorView and unreadSeparatorView are fields inherited from MessageView.
        View.inflate(getContext(), R.layout.message_service_display, this);

        dateSeparatorView = (TextView) findViewById(R.id.message_service_display_date_separator);
        // The drawable is passed in the fourth slot, which is the bottom position, so the arrow
        // icon is drawn under the date separator's text.
        dateSeparatorView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_drop_down_icon));
        unreadSeparatorView = (TextView) findViewById(R.id.message_service_display_unread_message_separator);
        contentText = (CustomFontTextView) findViewById(R.id.message_service_display_content);
    }

    /**
     * Only the message item and its type drive the output; withDate, listener, position,
     * selectedMessageId, the cluster type, the unread flag and the callback are not read here.
     */
    @Override
    public void setMessageItem(@Nullable BaseMessage messageItem, boolean withDate, @Nullable MessageActivity.MessageModeHandler listener, int position, @Nullable String selectedMessageId, @Nullable ClusteredItemsRecyclerViewAdapter.ClusterType isFirstItemOfTheCluster, boolean isShowUnreadSeparator, @Nullable MessageCallback messageCallback) {

        // Class instance type 4 is a service message
        if (messageItem == null || messageItem.getClassInstanceType() != 4) {
            // A wrong or null item is logged and the method returns before message or the text are
            // touched, so the row keeps whatever it showed before.
            STWLoggerHelper.LOGGER.e(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "ServiceMessageDisplayView was initialized with NON ServiceMessage!");
            return;
        }

        // The message is stored before any lookup, so the base class sees this item even if a
        // later step produces no text.
        this.message = messageItem;

        ServiceMessage serviceMessage = (ServiceMessage) messageItem;
        // The sender comes from the messaging manager by message id, not from the message object
        // itself; every name lookup and "is it me" check below starts from this string.
        String contactNumber = STWMessagingManager.getInstance().getMessageSender(getContext(), serviceMessage.getId());

        // This type value selects the sender parsing just below and the string resource in the
        // switch further down.
        int deliveryType = serviceMessage.getMessageType();
        STWLoggerHelper.LOGGER.i(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Message delivery type  : " + deliveryType);

        String displayName = null;
        String groupName = null;
        String members = null;

        // The whole sender string is looked up as a phone number; for the two combined
        // group/member types, a miss here sends the code down the split path.
        PhoneItem item = STWContactManager.getInstance().getPhoneByNumber(getContext(), contactNumber);

        ContactItem contactItem = null;


        // The user's own phone; its international number is compared with the sender in several
        // cases to pick the self-directed wording.
        PhoneItem currentItem = STWAccountSettings.getInstance().getUserPhone(getContext());


        // For these two types the sender field holds "group,member"
        if (13 == deliveryType || 14 == deliveryType) {
            STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_SUBSCRIBER_ADDED_USER_WITH_EXIST_GROUP or MESSAGE_TYPE_SERVICE_USER_GROUPE_REMOVED_CONVERSATION_WITH_EXIST_GROUP");

            // Example: a sender of "sales,555" gives groupName "sales", and the member part "555"
            // becomes both the fallback display name and members.
            String[] membersSplitt = contactNumber.split(",");
            groupName = membersSplitt[0];

            if (item == null) {
                displayName = membersSplitt[1];
                members = membersSplitt[1];

                // The raw member number is kept as the name unless it matches a stored phone that
                // belongs to a contact, in which case the contact's display name replaces it.
                if (displayName != null) {
                    PhoneItem memberPhoneNumber = STWContactManager.getInstance().getPhoneByNumber(getContext(), displayName);
                    if (memberPhoneNumber != null) {
                        ContactItem memberContactName = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), memberPhoneNumber);
                        if (memberContactName != null)
                            displayName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), memberContactName);
                    }
                }

            } else {
                // The formatted display number is the default; it is replaced only when the phone
                // belongs to a contact with a non-empty name.
                displayName = item.getDisplayNumber();
                contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), item);

                if (contactItem != null && !StringUtils.isEmpty(contactItem.getContactName())) {
                    displayName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem);
                }
            }


        } else {
            // An unmatched sender is shown as the raw string returned by the messaging manager.
            if (item == null) {
                displayName = contactNumber;
            } else {
                // Same fallback order as the group branch: display number first, then the
                // contact's display name when the contact has a name.
                displayName = item.getDisplayNumber();
                contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), item);

                if (contactItem != null && !StringUtils.isEmpty(contactItem.getContactName())) {
                    displayName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem);

                    contactItem.isGuest();
                }
            }
        }


        // Stays null for unknown types and for case 27 paths that don't resolve a name; then the
        // text is cleared.
        String serviceMessageContent = null;
        // Most cases format with displayName from above. Case 18 uses the conversation's group
        // name instead, and cases 27 to 29 resolve their own names from tags carried by the
        // message.
        switch (deliveryType) {
            case 9:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_GROUPE_REMOVED_WITHOUT_ME");
                serviceMessageContent = getContext().getResources().getString(R.string.server_leave_group, displayName);
                break;

            case 8:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_GROUP_REMOVED_WITH_ME");
                serviceMessageContent = getContext().getResources().getString(R.string.removed_group_me);
                break;

            case 7:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_USER_GROUPE_REMOVED_ME");
                serviceMessageContent = getContext().getResources().getString(R.string.me_removed_conversation_group, displayName);
                break;

            case 6:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_USER_GROUPE_REMOVED_CONVERSATION_GROUP_WITH_SINGLE");
                // A sender equal to the user's own international number yields the
                // removed-from-group text without a name; otherwise the removed person's display
                // name fills the other text.
                if (currentItem.getInternationalNumber().equals(contactNumber)) {
                    serviceMessageContent = getContext().getResources().getString(R.string.removed_group_me);

                } else {
                    serviceMessageContent = getContext().getResources().getString(R.string.subscriber_removed_conversation_group_with_single, displayName);
                }
                break;

            case 5:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_USER_GROUPE_REMOVED_CONVERSATION_ONLY_GROUP");
                if (currentItem.getInternationalNumber().equals(contactNumber)) {
                    serviceMessageContent = getContext().getResources().getString(R.string.removed_group_me);

                } else {
                    serviceMessageContent = getContext().getResources().getString(R.string.subscriber_removed_conversation_only_group, displayName);
                }
                break;

            case 13:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_SUBSCRIBER_ADDED_USER_WITH_EXIST_GROUP");
                serviceMessageContent = getContext().getResources().getString(R.string.subscriber_add_conversation_group_with_exist_group, displayName, groupName);
                break;

            case 14:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_USER_GROUPE_REMOVED_CONVERSATION_WITH_EXIST_GROUP");
                // members is set only when the combined sender string did not match a phone. In
                // every other case this comparison is false and the other-user text with
                // displayName and groupName is used.
                if (currentItem.getInternationalNumber().equals(members)) {

                    serviceMessageContent = getContext().getResources().getString(R.string.me_removed_from_group_with_conversation_exist, groupName);

                } else {
                    serviceMessageContent = getContext().getResources().getString(R.string.subscriber_removed_conversation_group_with_exist_group, displayName, groupName);
                }
                break;

            case 18: {
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_SUBSCRIBER_ADDED_ME_TO_CONVERSATION");
                // The conversation is loaded by the message's thread id, and its stored group name
                // fills the string rather than the resolved sender.
                ThreadItem groupConversation = STWMessagingManager.getInstance().getConversationById(getContext(), serviceMessage.getThreadId());
                serviceMessageContent = getContext().getResources().getString(R.string.me_add_conversation_group_with_exist_group, groupConversation.getGroupName());
            }
            break;

            case 12:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_SUBSCRIBER_ADDED_ME_TO_GROUP");
                // Uses the same string resource as case 18, but fills it with the sender's display
                // name instead of a group name.
                serviceMessageContent = getContext().getResources().getString(R.string.me_add_conversation_group_with_exist_group, displayName);
                break;

            case 11:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_SUBSCRIBER_ADDED_USER_TO_GROUP");
                serviceMessageContent = getContext().getResources().getString(R.string.subscriber_add_conversation_group, displayName);
                break;

            case 24:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_SUBSCRIBER_ADDED_ME_TO_CONVERSATION");
                // The choice depends on whether the logged-in account is a guest, not on the
                // sender.
                if (STWAccountManager.getInstance().isGuest(getContext())) {
                    serviceMessageContent = getContext().getResources().getString(R.string.invite_external_user_guest_invited_to_group, displayName);
                } else {
                    serviceMessageContent = getContext().getResources().getString(R.string.subscriber_add_me_conversation_group_with_exist_group, displayName);
                }

                break;

            case 31:

                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_GUEST_ADD");

                serviceMessageContent = getContext().getResources().getString(R.string.invite_external_user_guest_joined_to_group, displayName);
                break;

            case 4:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_GROUP_LEAVE");
                // Unlike the neighbouring cases, this one also tolerates a missing user phone,
                // falling through to the other-user text.
                if (currentItem != null && currentItem.getInternationalNumber().equals(contactNumber)) {
                    serviceMessageContent = getContext().getResources().getString(R.string.leave_group_me);
                } else {
                    serviceMessageContent = getContext().getResources().getString(R.string.leave_group_user, displayName);
                }
                break;
            case 3:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_GROUP_ADD");
                serviceMessageContent = getContext().getResources().getString(R.string.join_group, displayName);
                break;

            case 16:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_INIT_POC_ALLOWED");
                serviceMessageContent = getContext().getResources().getString(R.string.voip_walkie_talkie_init_group_conversation, displayName);
                break;

            case 17:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_INIT_POC_NOT_ALLOWED");
                serviceMessageContent = getContext().getResources().getString(R.string.voip_walkie_talkie_init_group_conversation_not_allowed, displayName);
                break;

            case 25:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_INIT_CONFERENCE_ALLOWED");
                serviceMessageContent = getContext().getResources().getString(R.string.voip_conference_init_group_conversation, displayName);
                break;

            case 26:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_INIT_CONFERENCE_NOT_ALLOWED");
                serviceMessageContent = getContext().getResources().getString(R.string.voip_conference_init_group_conversation_not_allowed, displayName);
                break;


            case 10:

                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_SUBSCRIBER_REMOVED");
                serviceMessageContent = getContext().getResources().getString(R.string.subscriber_removed_from_company, displayName);
                break;


            case 22:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_PROCESS_CONVERSATION_NAME_UPDATE");

                // Picks the text by whether the user or someone else renamed the process
                // conversation.
                if (currentItem.getInternationalNumber().equals(contactNumber)) {
                    serviceMessageContent = getContext().getResources().getString(R.string.my_business_process_name_updated_by_me);
                } else {
                    serviceMessageContent = getContext().getResources().getString(R.string.my_business_process_name_updated_by_user, displayName);
                }
                break;


            case 23:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_GROUP_CONVERSATION_NAME_UPDATE");

                // first holds the old group name and second the new one; both fill the strings
                // below in that order.
                Pair<String, String> nameUpdate = serviceMessage.getPreviousAndNewGroupName();
                String previousName = nameUpdate.first;
                String newName = nameUpdate.second;

                if (currentItem.getInternationalNumber().equals(contactNumber)) {                 //Message MESSAGE_TYPE_SERVICE_GROUP_CONVERSATION_NAME_UPDATE updated by me
                    serviceMessageContent = getContext().getResources().getString(R.string.you_changed_group_name, previousName, newName);

                } else {                                                                                   //Message MESSAGE_TYPE_SERVICE_GROUP_CONVERSATION_NAME_UPDATE updated by another user
                    // The other-user string takes three arguments: the sender's display name, then
                    // the old name, then the new name.
                    serviceMessageContent = getContext().getResources().getString(R.string.changed_group_name, displayName, previousName, newName);
                }
                break;

            case 30:
                STWLoggerHelper.LOGGER.d(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is MESSAGE_TYPE_SERVICE_GROUP_CONVERSATION_CLOSED");
                serviceMessageContent = getContext().getResources().getString(R.string.close_group_conversation_message);
                break;

            case 29: {
                String removedAdminMsisdn = null;
                String groupAdminName = null;
                // Only the second element of the parsed tag, the removed admin's number, is used;
                // without a tag the number stays null.
                Pair<String, String> tag = serviceMessage.parseRemovedAdminTag();
                if (tag != null) {
                    removedAdminMsisdn = tag.second;
                }
                // When the number is the user's own, the fixed "you are no longer admin" text is
                // used; otherwise the number is resolved to a contact display name, or shown raw
                // if no phone matches.
                if (RecipientUtil.isMe(getContext(), removedAdminMsisdn)) {
                    serviceMessageContent = getContext().getResources().getString(R.string.group_admin_you_no_longer_admin);
                } else {
                    PhoneItem userEntered = STWContactManager.getInstance().getPhoneByNumber(getContext(), removedAdminMsisdn);
                    if (userEntered != null) {
                        groupAdminName = STWContactManager.getInstance().getDisplayName(getContext(), userEntered);
                    } else groupAdminName = removedAdminMsisdn;
                    serviceMessageContent = getContext().getResources().getString(R.string.group_admin_no_longer_admin, groupAdminName);
                }
            }
            break;

            case 28: {
                String assignedAdminMsisdn = null;
                String groupAdminName = null;
                // Mirrors the removed-admin case, reading the assigned admin's number from the
                // second element of its own tag.
                Pair<String, String> tag = serviceMessage.parseAssignedAdminTag();
                if (tag != null) {
                    assignedAdminMsisdn = tag.second;
                }
                if (RecipientUtil.isMe(getContext(), assignedAdminMsisdn)) {
                    serviceMessageContent = getContext().getResources().getString(R.string.group_admin_assigned_as_admin);
                } else {
                    PhoneItem assignedAdminPhone = STWContactManager.getInstance().getPhoneByNumber(getContext(), assignedAdminMsisdn);
                    if (assignedAdminPhone != null) {
                        groupAdminName = STWContactManager.getInstance().getDisplayName(getContext(), assignedAdminPhone);
                    } else groupAdminName = assignedAdminMsisdn;
                    serviceMessageContent = getContext().getResources().getString(R.string.group_admin_user_assigned_as_admin, groupAdminName);
                }
            }
            break;

            case 27: {
                String removedUserMsisdn = null;
                String removedUserGroupId = null;
                String removedUserName = null;
                // Both tags are parsed up front, but the removed number takes priority; the group
                // id is used only when no number is present.
                Pair<String, String> msisdnTag = serviceMessage.parseRemovedMsisdn();
                Pair<String, String> groupTag = serviceMessage.parseRemovedGroupID();
                if (msisdnTag != null) {
                    removedUserMsisdn = msisdnTag.second;
                }
                if (groupTag != null) {
                    removedUserGroupId = groupTag.second;
                }
                if (!StringUtils.isEmpty(removedUserMsisdn)) {
                    // Each link of the chain is null-checked, so a missing user phone or
                    // international number falls through to the participant-removed wording.
                    if (currentItem != null && currentItem.getInternationalNumber() != null && currentItem.getInternationalNumber().equals(removedUserMsisdn)) {
                        serviceMessageContent = getContext().getResources().getString(R.string.group_admin_you_are_removed);
                    } else {
                        // The conversation decides the wording: if it lists group contact ids, the
                        // single-participant variant is used; otherwise the plain participant text
                        // is used.
                        ThreadItem groupConversation = STWMessagingManager.getInstance().getConversationById(getContext(), serviceMessage.getThreadId());
                        PhoneItem userEntered = STWContactManager.getInstance().getPhoneByNumber(getContext(), removedUserMsisdn);
                        // An unknown number is shown as the raw number.
                        if (userEntered != null) {
                            removedUserName = STWContactManager.getInstance().getDisplayName(getContext(), userEntered);
                        } else removedUserName = removedUserMsisdn;
                        if (groupConversation != null && groupConversation.getGroupContactIds() != null && !groupConversation.getGroupContactIds().isEmpty())
                            serviceMessageContent = getContext().getResources().getString(R.string.group_admin_participant_removed_as_single, removedUserName);
                        else
                            serviceMessageContent = getContext().getResources().getString(R.string.group_admin_participant_removed, removedUserName);
                    }
                } else if (!StringUtils.isEmpty(removedUserGroupId)) {
                    // The group id path names the removed entry through the contact found for that
                    // id; no match leaves the content null.
                    ContactItem removedItem = STWContactManager.getInstance().getContactByGroupId(getContext(), removedUserGroupId);
                    if (removedItem != null) {
                        removedUserName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), removedItem);
                        serviceMessageContent = getContext().getResources().getString(R.string.group_admin_participant_removed, removedUserName);
                    }
                }
            }
            break;

            default:
                // Unknown types are only logged; the content stays null and the text is cleared
                // below.
                STWLoggerHelper.LOGGER.w(Pair.create(ServiceMessageDisplayView.class.getSimpleName(), "setMessageItem"), "CUSTOM_VIEW", "Service message type is not recognized!");

        }


        // Set the message content in the content view.
        if (serviceMessageContent != null) {
            // A null result clears the view, so a recycled row doesn't keep text from an
            // earlier message.
            contentText.setText(serviceMessageContent);
        } else {
            contentText.setText("");
        }
    }
}
