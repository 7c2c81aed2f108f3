/*
 * Builds the recipient panel of a conversation screen and shows it as a drop-down PopupWindow
 * under an anchor view. The panel lists recipients, configures the group name and mode switch,
 * switches between member and admin lists, and offers add, leave and close buttons. The host sets
 * listeners and the main container through the setters, then calls setRecipients or
 * initializeRecipientView. That call branches on entranceType, builds RecipientListAdapter models
 * from the given lists or from STWMessagingManager, and sets the button visibility. The listeners
 * must be set first, because adapters and click listeners capture them when they are built.
 * selectedTab, addButtonEnabled and closeGroupButtonEnabled are shared state: onSwitch,
 * setAddButtonVisibility and setCloseGroupButtonVisibility write them, and
 * updateRecipientListVisibility reads them. showPopup and the popup's dismiss listener hide and
 * restore the host activity's message list through toggleActionBar.
 */
package com.dormeren.smartms.ui.view.message;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.ContactSelectedModel;
import com.dormeren.smartms.lib.core.data.item.ContactSelectedModelResult;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.activity.MessageActivity;
import com.dormeren.smartms.ui.view.ActionMenuOptionView;
import com.dormeren.smartms.ui.view.contact.RecipientListView;
import com.dormeren.smartms.ui.view.contact.SwitchView;
import com.teamontherun.R;

import app.core.shared.lib.features.common.helper.DialogHelper;
import app.core.shared.ui.adapter.RecipientListAdapter;
import app.core.shared.ui.view.handler.ConversationAllMediaClickListener;
import app.core.shared.ui.view.handler.OnlyAvailableContactsCheckedListener;
import app.core.shared.ui.view.listener.ComposeListener;
import app.core.shared.ui.view.listener.ContactSelectionListener;
import app.core.shared.ui.view.listener.RecipientItemClickListener;
import app.client.core.util.ContactIconUtils;
import app.core.shared.util.PermissionUtils;
import app.util.StringUtils;
import app.util.FontUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A view in charge of displaying the recipient list of a conversation.
 */
public class ConfigRecipientView extends LinearLayout implements View.OnClickListener, SwitchView.OnSwitchListener {

    /**
     * Shows the conversation title, the group name and the mode switch. setRecipients reads its
     * current group name so that a rebuild keeps the name the user typed.
     */
    public GroupSwitchView groupSwitchView;

    /**
     * Holds the "only available contacts" switch. It is shown only for a new conversation that has
     * a group contact for which ContactIconUtils reports available-only reception, and it is
     * hidden in every other branch.
     */
    public LinearLayout onlyAvailableContactsContainer;

    /**
     * Checked changes go to an OnlyAvailableContactsCheckedListener built around this view in the
     * constructor.
     */
    public SwitchCompat onlyAvailableContactsSwitch;

    /**
     * Exposed through getOnlyAvailableContactsExplanationTextView so code outside this class can
     * change the explanation text.
     */
    public TextView onlyAvailableContactsExplanation;

    /**
     * List of members or recipients. In group-admin conversations it is the left tab and is
     * visible only while selectedTab is 0.
     */
    public RecipientListView recipientListView;
    /**
     * On click, opens contact selection. setAddButtonVisibility decides whether it may show, and
     * updateRecipientListVisibility reapplies that decision on each tab change through
     * addButtonEnabled.
     */
    public LinearLayout addRecipientButton;
    /** Holds the add contact button. */
    public AppCompatImageView addContactIcon;
    /** Holds the leave conversation and add contacts button. */
    public LinearLayout addLeaveContainer;
    /**
     * Leave button. It is hidden for broadcast group calls, for threads whose emergency alert
     * state is 1 or 3, for threads with call type 1, and when the current user belongs to one of
     * the conversation's groups.
     */
    public LinearLayout exitConversationButton;
    /**
     * Close-group button. It is enabled only for an admin of a conversation that does not deny
     * group transmission, and only the admins tab can make it visible.
     */
    public LinearLayout closeConversationButton;

    // Voip
    public ContactSelectionListener longClickVoipListener;

    /**
     * Given, together with the current conversation, to DialogHelper's long-click listeners for
     * the admin and member lists. Every other branch passes null in its place.
     */
    public ComposeListener removeFromConversationListener;

    /** The container of the view of the recipient list. */
    public View mainContainer;
    /**
     * Made visible once a thread id is known. It is never hidden again here, so it stays visible
     * after a later call that has no thread id.
     */
    public ActionMenuOptionView conversationAllMediaView;
    /**
     * Created by initPopupWindow in the constructor. dismissPopup, isPopupShowing and
     * getPopupWindow therefore find it non-null after construction.
     */
    public PopupWindow popupWindow = null;

    /**
     * Reset to false at the start of every initializeRecipientView call. Otherwise only its setter
     * writes it.
     */
    public boolean contactAddedToConversation = false;
    /**
     * Must be a MessageActivity, because toggleActionBar casts it to that class to reach the
     * message list, the compose view and the action bar.
     */
    public MessageActionBar.OnToggleActionBarListener onToggleActionBarListener;

    /**
     * Must be a MessageActivity: onClick casts it to show the network dialog or the leave
     * confirmation.
     */
    public LeaveGroupListener leaveGroupListener;

    /**
     * Must be a MessageActivity: onClick casts it to show the network dialog or the close
     * confirmation.
     */
    public CloseGroupListener closeGroupListener;

    /**
     * The layout is inflated with this view as an attached root, so inflate returns this view
     * itself. The popup's content is therefore the whole ConfigRecipientView.
     */
    public View contentView;

    /**
     * Adapter behind recipientListView. It stays null until a branch of initializeRecipientView
     * builds one, and refreshRecipients, getExistingAndAddedRecipient, getPairRecipientsGroups and
     * the add button all treat null as "no list yet".
     */
    public RecipientListAdapter recipientAdapter;

    /**
     * Stored so that refreshRecipients, setAddButtonVisibility, setCloseGroupButtonVisibility and
     * the messaging-manager lookups can use the same conversation later.
     */
    public String currentThreadId;
    /**
     * Stored so that refreshRecipients can rebuild the view along the same branch.
     */
    public int entranceType;

    /**
     * Attached to groupSwitchView while a conversation is being created, and called with
     * onPopupDismissed whenever the popup closes.
     */
    public GroupNameListener groupNameListener;
    /**
     * Handed to each RecipientListAdapter when it is built. Setting it later does not reach
     * adapters that already exist.
     */
    public OnContactChangedListener onContactChangedListener;

    // layout part for admin recipient list view
    public SwitchView groupRecipientSwitch;
    /**
     * Admins list on the right tab. Only the group-admin branch of an existing conversation fills
     * it.
     */
    public RecipientListView adminRecipientListView;
    public RecipientListAdapter adminRecipientAdapter;
    /**
     * 0 shows the members list and 1 the admins list. Any other value leaves the visibility of the
     * lists and buttons unchanged.
     */
    public int selectedTab = 0;
    /**
     * Records whether setAddButtonVisibility allowed the add button, so that switching back to the
     * members tab can restore it.
     */
    public boolean addButtonEnabled = false;
    /**
     * Records whether setCloseGroupButtonVisibility allowed the close button, so that switching to
     * the admins tab can show it.
     */
    public boolean closeGroupButtonEnabled = false;

    /**
     * Initializes the view.
     *
     * @param context The context.
     * @param attrs   The attributes.
     */
    public ConfigRecipientView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LOGGER.d(Pair.create("ConfigRecipientView", "ConfigRecipientView"), "CUSTOM_VIEW",
                "ConfigRecipientView is instantiated");
        contentView = inflate(context, R.layout.config_recipient_view, this);
        // Runs after inflation so that the custom fonts reach the inflated child text views.
        FontUtil.applyCustomFonts(context, contentView);
        groupSwitchView = findViewById(R.id.message_contact_group_switch);

        // Popup list view part
        onlyAvailableContactsContainer = findViewById(R.id.config_recipient_view_only_available_contacts_Container);
        onlyAvailableContactsSwitch = findViewById(R.id.config_recipient_view_only_available_contacts_switch);
        onlyAvailableContactsExplanation = findViewById(
                R.id.config_recipient_view_only_available_contacts_switch_explanation);
        recipientListView = findViewById(R.id.recipient_detail_list);
        addRecipientButton = findViewById(R.id.recipient_detail_add);
        addContactIcon = findViewById(R.id.add_contact_icon);
        exitConversationButton = findViewById(R.id.exit_conversation);
        addLeaveContainer = findViewById(R.id.add_leave_container);
        conversationAllMediaView = findViewById(R.id.conversation_all_media_view);

        // Must run during construction, since dismissPopup and the no-recipient branch of
        // initializeRecipientView dismiss the popup without a null check.
        initPopupWindow(contentView);

        groupRecipientSwitch = findViewById(R.id.group_recipient_switch);
        // Tab changes arrive in onSwitch, which stores the tab and reapplies visibility.
        groupRecipientSwitch.setOnSwitchListener(ConfigRecipientView.this);
        adminRecipientListView = findViewById(R.id.admin_recipient_detail_list);
        closeConversationButton = findViewById(R.id.close_conversation);

        // All three buttons share onClick, which tells them apart by view id.
        addRecipientButton.setOnClickListener(this);
        exitConversationButton.setOnClickListener(this);
        closeConversationButton.setOnClickListener(this);
        onlyAvailableContactsSwitch.setOnCheckedChangeListener(
                new OnlyAvailableContactsCheckedListener(ConfigRecipientView.this));

        // Shares this view with the handler so the handler can read its state, such as the current
        // thread id.
        conversationAllMediaView.setOnClickListener(new ConversationAllMediaClickListener(ConfigRecipientView.this));
    }

    /**
     * Dismiss the view as a "popup window".
     */
    public void dismissPopup() {
        LOGGER.i(Pair.create("ConfigRecipientView", "dismiss"), "CUSTOM_VIEW", "Dismiss ConfigRecipientView popup");
        // Dismissing runs the OnDismissListener set in initPopupWindow, which notifies the group
        // name listener and restores the host activity.
        popupWindow.dismiss();
    }

    /**
     * Initialize the popupWindow.
     */
    public final void initPopupWindow(View contentView) {
        // The content is this view itself, because the inflate call in the constructor returned
        // it.
        popupWindow = new PopupWindow(contentView);
        // Because layout modes are set here, the window manager gets match-parent width and
        // wrap-content height instead of the explicit 1-pixel size set below.
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //To avoid borders and overlay's problems
        popupWindow.setHeight(1);
        popupWindow.setWidth(1);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable, so the popup window receives key input while it is shown.
        popupWindow.setFocusable(true);
        // Setting touch outside
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether it comes from dismissPopup or from the
                // PopupWindow itself.
                LOGGER.i(Pair.create("ConfigRecipientView", "initView"), "CUSTOM_VIEW",
                        "ConfigRecipientView popup is dismissed");
                if (getGoupNameListener() != null) {
                    getGoupNameListener().onPopupDismissed();
                } else {
                    LOGGER.w(Pair.create("ConfigRecipientView", "initView"), "CUSTOM_VIEW",
                            "GoupName EditText listener is null");
                }
                // Passes false to reverse showPopup's toggleActionBar(true): the message list
                // reappears and the compose field gets focus back.
                toggleActionBar(false);
            }
        });
    }

    public void setRecipients(@Nullable ArrayList<PhoneItem> phoneItemList,
                              @Nullable ArrayList<ContactItem> contactsList,
                              @Nullable String currentThreadId,
                              int entranceType) {
        // Passes the group switch's current name as the title. A refresh during conversation
        // creation therefore re-applies the name the user typed instead of losing it.
        initializeRecipientView(phoneItemList,
                contactsList, currentThreadId,
                entranceType,
                groupSwitchView.getGroupName());
    }

    @Override
    public void onSwitch(int value) {
        // value comes from groupRecipientSwitch: 0 for the members tab, 1 for the admins tab.
        LOGGER.d(Pair.create("ConfigRecipientView", "onSwitch"), "THREAD", "selected value : " + value);
        selectedTab = value;
        updateRecipientListVisibility();
    }

    /**
     * Initializes the current recipient view (Recipient list or group members) with the participants info of a given
     * thread id (If any) or using given recipients list of a new created thread.
     *
     * @param phoneLis        List of phone recipients participating to the new created conversation.
     * @param contactsList    List of group contact recipients participating to the new created conversation.
     * @param currentThreadId The id of the current conversation, if any.
     * @param entranceType    the entrance type of the current recipient view.
     * @param groupTitle      The title of group of the new created conversation.
     */
    public void initializeRecipientView(@Nullable ArrayList<PhoneItem> phoneLis,
                                        @Nullable ArrayList<ContactItem> contactsList,
                                        @Nullable String currentThreadId,
                                        int entranceType,
                                        @Nullable String groupTitle) {

        // Set first, because setAddButtonVisibility and setCloseGroupButtonVisibility, called in
        // the existing-conversation branch, look the thread up by this field.
        this.currentThreadId = currentThreadId;
        this.entranceType = entranceType;
        contactAddedToConversation = false;

        // The all-media entry only makes sense for a conversation that already has an id, so it is
        // shown only when a thread id is present.
        if (!StringUtils.isEmpty(currentThreadId)) {
            conversationAllMediaView.setVisibility(VISIBLE);
        }

        // The log labels name the cases: 48 is conversation creation, 4 is a new conversation and
        // 5 is an existing conversation. Any other value only runs the emergency-alert and
        // call-type checks after the switch.
        switch (this.entranceType) {
            case 48:
                LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                        "Entrance type : ENTRANCE_TYPE_CREATE_CONVERSATION");
                // The model wraps the caller's lists as given. Either list may be null.
                final ContactSelectedModel contactSelectedModelNew = new ContactSelectedModel();
                contactSelectedModelNew.setPhoneSelectedList(phoneLis);
                contactSelectedModelNew.setGroupBusinessContactList(contactsList);
                // A conversation being created has no add or leave actions yet, so that row and
                // the color line are hidden.
                addLeaveContainer.setVisibility(GONE);
                findViewById(R.id.recipient_details_view_color_line).setVisibility(GONE);
                // Makes the name editable and routes typing to groupNameListener. That listener
                // must already be set when this runs.
                groupSwitchView.setGroupNameEditable(true);
                groupSwitchView.setOnGroupNameListener(groupNameListener);
                if (!StringUtils.isEmpty(groupTitle)) {
                    groupSwitchView.setGroupName(groupTitle);
                }

                // If only single phone contacts, consider conversation a one-to-many conversation
                if (phoneLis != null && !phoneLis.isEmpty() && (contactsList == null || contactsList.isEmpty())) {
                    LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                            "New conversation with many single recipients");
                    // If there is at least one normal phone, consider conversation a one-to-many
                    if (ContactIconUtils.hasNormalPhone(phoneLis)) {
                        LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                                "Recipients has a normal phone, set broadcast list as mode");
                        groupSwitchView.setGroupConversationMode(false);
                        groupSwitchView.setConversationTitle(getContext().getString(R.string.one_to_many_conversation_title));
                    } else {
                        LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                                "Recipients with only business and/or MGM phones, set by default group conversation as mode and let user choice");
                        groupSwitchView.setGroupInfoVisible(true);
                        groupSwitchView.setGroupConversationMode(true);
                        groupSwitchView.setModeSwitchEnabled(true);
                        groupSwitchView.setConversationTitle(getContext().getString(R.string.group_conversation_title));
                    }
                    // Only group contacts can have available-only reception, so this switch is
                    // hidden when the recipients are phones only.
                    onlyAvailableContactsContainer.setVisibility(GONE);
                    this.recipientAdapter =
                            new RecipientListAdapter(getContext(), contactSelectedModelNew, onContactChangedListener);
                } else if (contactsList != null && !contactsList.isEmpty()) {
                    LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                            "New conversation contains group contact");
                    groupSwitchView.setGroupInfoVisible(true);
                    groupSwitchView.setGroupConversationMode(true);
                    groupSwitchView.setModeSwitchEnabled(true);
                    groupSwitchView.setConversationTitle(getContext().getString(R.string.group_conversation_title));
                    if (ContactIconUtils.existContactGroupWithAvailableOnlyReception(contactsList)) {
                        onlyAvailableContactsContainer.setVisibility(VISIBLE);
                    } else {
                        onlyAvailableContactsContainer.setVisibility(GONE);
                    }
                    this.recipientAdapter =
                            new RecipientListAdapter(getContext(), contactSelectedModelNew, onContactChangedListener);
                }

                // Lets the recipient list take the full height of the panel while the conversation
                // is being created.
                recipientListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                recipientListView.setAdapter(recipientAdapter);
                // Built from the raw caller lists, with no conversation and no remove listener.
                recipientListView.setOnItemLongClickListener(
                        DialogHelper.createItemLongClickListener(getContext(), phoneLis, contactsList,
                                longClickVoipListener, null, null));
                recipientListView.setOnItemClickListener(
                        new RecipientItemClickListener(phoneLis, contactsList, getContext()));
                break;

            case 4:
                LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                        "Entrance type : ENTRANCE_TYPE_NEW_CONVERSATION");
                // Same model as in the create case, built from the lists passed in.
                final ContactSelectedModel contactSelectedModel = new ContactSelectedModel();
                contactSelectedModel.setPhoneSelectedList(phoneLis);
                contactSelectedModel.setGroupBusinessContactList(contactsList);
                addLeaveContainer.setVisibility(GONE);

                // Only one single phone recipient
                if (phoneLis != null && phoneLis.size() == 1 && (contactsList == null || contactsList.isEmpty())) {
                    LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                            "New conversation with only single recipient");
                    groupSwitchView.setGroupInfoVisible(false);
                    onlyAvailableContactsContainer.setVisibility(GONE);
                    this.recipientAdapter =
                            new RecipientListAdapter(getContext(), contactSelectedModel, onContactChangedListener);
                }
                // If only single phone contacts, consider conversation a one-to-many conversation
                else if (phoneLis != null && !phoneLis.isEmpty() && (contactsList == null || contactsList.isEmpty())) {
                    LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                            "New conversation with many single recipients");
                    // If there is at least one normal phone, consider conversation a one-to-many
                    if (ContactIconUtils.hasNormalPhone(phoneLis)) {
                        LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                                "Recipients has a normal phone, set broadcast list as mode");
                        groupSwitchView.setGroupConversationMode(false);
                        groupSwitchView.setConversationTitle(getContext().getString(R.string.one_to_many_conversation_title));
                    } else {
                        LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                                "Recipients with only business and/or MGM phones, set by default group conversation as mode and let user choice");
                        groupSwitchView.setGroupInfoVisible(true);
                        groupSwitchView.setGroupConversationMode(true);
                        groupSwitchView.setModeSwitchEnabled(true);
                        groupSwitchView.setConversationTitle(getContext().getString(R.string.group_conversation_title));
                    }
                    onlyAvailableContactsContainer.setVisibility(GONE);
                    this.recipientAdapter =
                            new RecipientListAdapter(getContext(), contactSelectedModel, onContactChangedListener);
                }
                // group conversation
                else if (contactsList != null && !contactsList.isEmpty()) {
                    LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                            "New conversation contains group contact, set by default group conversation as mode and let user choice");
                    groupSwitchView.setGroupInfoVisible(true);
                    groupSwitchView.setGroupConversationMode(true);
                    groupSwitchView.setModeSwitchEnabled(true);
                    groupSwitchView.setConversationTitle(getContext().getString(R.string.group_conversation_title));
                    if (ContactIconUtils.existContactGroupWithAvailableOnlyReception(contactsList)) {
                        onlyAvailableContactsContainer.setVisibility(VISIBLE);
                    } else {
                        onlyAvailableContactsContainer.setVisibility(GONE);
                    }
                    this.recipientAdapter =
                            new RecipientListAdapter(getContext(), contactSelectedModel, onContactChangedListener);
                }
                // No recipient
                else if ((contactsList == null || contactsList.isEmpty())
                        && (phoneLis == null || phoneLis.isEmpty())) {
                    LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                            "New conversation with empty recipients");
                    groupSwitchView.setGroupInfoVisible(false);
                    onlyAvailableContactsContainer.setVisibility(GONE);
                    // Closes the panel, since there is nothing to list.
                    dismissPopup();
                }

                // Runs for every branch of this case, including the empty one.
                recipientListView.setAdapter(recipientAdapter);
                recipientListView.setOnItemLongClickListener(
                        DialogHelper.createItemLongClickListener(getContext(), phoneLis, contactsList,
                                longClickVoipListener, null, null));
                recipientListView.setOnItemClickListener(
                        new RecipientItemClickListener(phoneLis, contactsList, getContext()));
                break;

            case 5:
                LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                        "Entrance type : ENTRANCE_TYPE_EXISTING_CONVERSATION");

                // Decides the add button first, while the row is still hidden. Showing the row
                // next makes the already-set button visible or gone together with it.
                setAddButtonVisibility();
                addLeaveContainer.setVisibility(VISIBLE);
                setCloseGroupButtonVisibility();
                onlyAvailableContactsContainer.setVisibility(GONE);
                // Starts from broadcast mode. The group branch below never switches back to group
                // mode; it only changes the title and hides the switch.
                groupSwitchView.setGroupConversationMode(false);

                ThreadItem threadItem =
                        STWMessagingManager.getInstance().getConversationById(getContext(), this.currentThreadId);
                // A missing thread ends the method here. This skips the list setup and also the
                // emergency-alert and call-type checks at the end.
                if (threadItem == null) {
                    LOGGER.e(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                            "ThreadItem is null with mCurrentThreadId : " + this.currentThreadId);
                    return;
                }
                int threadType = threadItem.getThreadType();

                LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                        "Existing conversation without added new recipients and/or groups");

                // Group conversation, display all existing recipients and add button
                if (threadType == 2) {
                    LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                            "Conversation type is THREAD_TYPE_GROUP, set group conversation as mode");
                    groupSwitchView.setConversationTitle(getContext().getString(R.string.group_conversation_title));
                    groupSwitchView.setGroupNameEditable(false);
                    // Hides the mode switch directly, so the user cannot change the type of an
                    // existing group.
                    groupSwitchView.modeSwitch.setVisibility(GONE);
                    if (threadItem.isActiveGroup()) {
                        LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                                "Active conversation");
                        addLeaveContainer.setVisibility(VISIBLE);
                        groupSwitchView.setGroupInfoVisible(true);
                        // Broadcast group calls never offer leaving.
                        if (threadItem.isBroadcastGroupCall()) {
                            exitConversationButton.setVisibility(GONE);
                        } else {
                            // With no group contact ids the leave button is shown. Otherwise it is
                            // shown only when the current user is in none of the conversation's
                            // groups.
                            if (StringUtils.isEmpty(threadItem.getGroupContactIds())) {
                                LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                                        "Active conversation contains group contact, remove ExistGroup button");
                                exitConversationButton.setVisibility(VISIBLE);
                            } else {
                                LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                                        "Active conversation with only single recipients");
                                List<ContactItem> groups = STWMessagingManager.getInstance()
                                        .getGroupsInConversation(getContext(), this.currentThreadId);
                                if (!ContactIconUtils.isCurrentUserInGroups(getContext(), groups)) {
                                    LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                                            "Current user not belong to the current conversation, show ExistGroup button");
                                    exitConversationButton.setVisibility(VISIBLE);
                                } else {
                                    LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                                            "Current user is belong to the current conversation, hide ExistGroup button");
                                    exitConversationButton.setVisibility(GONE);
                                }
                            }
                        }
                    } else {
                        LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                                "Not active conversation");
                        // An inactive group offers neither add nor leave, and its group info is
                        // hidden.
                        addLeaveContainer.setVisibility(GONE);
                        groupSwitchView.setGroupInfoVisible(false);
                    }
                } else {
                    // Any thread type other than 2 hides the add and leave row. Type 1 gets the
                    // one-to-many title and a fixed name. Other types leave the title and the
                    // switch as they are.
                    addLeaveContainer.setVisibility(GONE);
                    groupSwitchView.setGroupConversationMode(false);
                    if (threadType == 1) {
                        LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                                "Conversation type is THREAD_TYPE_ONE_TO_MANY, set broadcast list as mode");
                        groupSwitchView.setConversationTitle(getContext().getString(R.string.one_to_many_conversation_title));
                        groupSwitchView.setGroupNameEditable(false);
                        groupSwitchView.modeSwitch.setVisibility(GONE);
                    } else {
                        LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                                "Conversation type is THREAD_TYPE_ONE_TO_ONE");
                    }
                }

                // When true, the panel shows separate member and admin lists. Otherwise it shows
                // one list of all users.
                boolean supportAdminGroupConversation =
                        STWMessagingManager.getInstance()
                                .isConversationSupportGroupAdmin(getContext(), this.currentThreadId);
                LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                        "supportAdminGroupConversation = "
                                + supportAdminGroupConversation);
                // in case support group admin , then show layouts
                if (supportAdminGroupConversation) {

                    // Asks the manager again and also checks that the tab switch exists in the
                    // layout before configuring it.
                    if (STWMessagingManager.getInstance()
                            .isConversationSupportGroupAdmin(getContext(), getCurrentThreadId())
                            && groupRecipientSwitch != null) {
                        LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                                "add switch view ");
                        groupRecipientSwitch.setVisibility(VISIBLE);
                        // set left tab content
                        groupRecipientSwitch.setLeftText(R.string.group_admin_members);
                        // Clears the tab counters; only the tab labels are shown.
                        groupRecipientSwitch.setLeftTabNum("");
                        // set right tab content
                        groupRecipientSwitch.setRightText(R.string.group_admin_admins);
                        groupRecipientSwitch.setRightTabNum("");
                        // Applies the current selectedTab using the add and close flags computed
                        // at the start of this case.
                        updateRecipientListVisibility();
                    }

                    LOGGER.d(Pair.create("ConfigRecipientView", "fillAdminListView"), "MESSAGE", "fill admin list");
                    final ContactSelectedModel contactAdminModel = new ContactSelectedModel();
                    // Regular admins come first and the initiator is appended. Example: regular
                    // admins A and B with initiator C give A, B, C. No regular admins and no
                    // initiator give an empty list.
                    PhoneItem adminInitiator = STWMessagingManager.getInstance()
                            .getAdminInitiatorOfConversation(getContext(), getCurrentThreadId());
                    List<PhoneItem> admins = STWMessagingManager
                            .getInstance()
                            .getRegularAdminsOfGroupConversation(getContext(), this.currentThreadId);
                    if (admins == null) {
                        admins = new ArrayList<>();
                    }
                    if (adminInitiator != null) {
                        admins.add(adminInitiator);
                    }

                    // The same list object is used as both the selected and the received list.
                    contactAdminModel.setPhoneSelectedList((ArrayList<PhoneItem>)admins);
                    contactAdminModel.setPhoneReceivedList((ArrayList<PhoneItem>)admins);
                    adminRecipientAdapter =
                            new RecipientListAdapter(getContext(), contactAdminModel, onContactChangedListener);
                    adminRecipientListView.setAdapter(adminRecipientAdapter);
                    ThreadItem currentConversation = STWMessagingManager
                            .getInstance().getConversationById(getContext(), getCurrentThreadId());
                    // The admin list's long-click gets the conversation and the remove listener,
                    // and no group list.
                    adminRecipientListView.setOnItemLongClickListener(
                            DialogHelper.createItemLongClickListener(getContext(), admins, null, longClickVoipListener,
                                    currentConversation,
                                    removeFromConversationListener));
                    adminRecipientListView.setOnItemClickListener(
                            new RecipientItemClickListener((ArrayList<PhoneItem>)admins, null, getContext()));
                    LOGGER.d(Pair.create("ConfigRecipientView", "fillMembersListView"), "MESSAGE",
                            "fill members list");
                    final ContactSelectedModel contactMemberModel = new ContactSelectedModel();
                    // Members may come back null. The next step falls back to an empty list for
                    // the adapter, but the long-click listener below still receives the original
                    // value.
                    List<PhoneItem> members = STWMessagingManager.getInstance()
                            .getMembersOfGroupConversation(getContext(), this.currentThreadId);
                    ArrayList<PhoneItem> memberList;
                    if (members == null) {
                        memberList = new ArrayList<>();
                    } else {
                        memberList = (ArrayList<PhoneItem>)members;
                    }

                    List<ContactItem> groups =
                            STWMessagingManager.getInstance().getGroupsInConversation(getContext(), this.currentThreadId);
                    if (groups == null) {
                        groups = new ArrayList<>();
                    }
                    contactMemberModel.setPhoneSelectedList(memberList);
                    contactMemberModel.setPhoneReceivedList(memberList);
                    contactMemberModel.setGroupContactBusinessReceivedList((ArrayList<ContactItem>)groups);
                    contactMemberModel.setGroupBusinessContactList((ArrayList<ContactItem>)groups);
                    // Replaces recipientAdapter, so refreshRecipients and the add button work from
                    // the member list in admin-capable conversations.
                    recipientAdapter =
                            new RecipientListAdapter(getContext(), contactMemberModel, onContactChangedListener);
                    recipientListView.setAdapter(recipientAdapter);
                    // Reloads the conversation for the member list's long-click listener.
                    currentConversation = STWMessagingManager
                            .getInstance().getConversationById(getContext(), getCurrentThreadId());
                    recipientListView.setOnItemLongClickListener(
                            DialogHelper.createItemLongClickListener(getContext(), members, groups,
                                    longClickVoipListener, currentConversation,
                                    removeFromConversationListener));
                    recipientListView.setOnItemClickListener(
                            new RecipientItemClickListener(members, (ArrayList<ContactItem>)groups, getContext()));
                } else {
                    LOGGER.d(Pair.create("ConfigRecipientView", "fillUserListView"), "MESSAGE", "fill users list");
                    final ContactSelectedModel contactSelectedModelResult = new ContactSelectedModel();
                    // Get user list of current conversation.
                    List<PhoneItem> users =
                            STWMessagingManager.getInstance().getUsersInConversation(getContext(), this.currentThreadId);

                    if (users == null) {
                        users = new ArrayList<>();
                    }

                    List<ContactItem> groups =
                            STWMessagingManager.getInstance().getGroupsInConversation(getContext(), this.currentThreadId);
                    if (groups == null) {
                        groups = new ArrayList<>();
                    }

                    // Users act as both the selected and received phone lists, and groups as both
                    // group lists, so one model holds the whole current membership.
                    contactSelectedModelResult.setPhoneSelectedList((ArrayList<PhoneItem>)users);
                    contactSelectedModelResult.setPhoneReceivedList((ArrayList<PhoneItem>)users);
                    contactSelectedModelResult.setGroupContactBusinessReceivedList((ArrayList<ContactItem>)groups);
                    contactSelectedModelResult.setGroupBusinessContactList((ArrayList<ContactItem>)groups);
                    recipientAdapter =
                            new RecipientListAdapter(getContext(), contactSelectedModelResult, onContactChangedListener);
                    recipientListView.setAdapter(recipientAdapter);
                    // Built without a conversation or remove listener, unlike the member and admin
                    // lists above.
                    recipientListView.setOnItemLongClickListener(
                            DialogHelper.createItemLongClickListener(getContext(), users, groups,
                                    longClickVoipListener, null, null));
                    recipientListView.setOnItemClickListener(
                            new RecipientItemClickListener((ArrayList<PhoneItem>)users, (ArrayList<ContactItem>)groups, getContext()));

                }

                // Hide LeaveConversation and Add users button if is process conversation
                if (!StringUtils.isEmpty(threadItem.getProcessTemplateIcon())) {
                    LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                            "Leave conversation and Add users options are not allow in process conversation");
                    addLeaveContainer.setVisibility(GONE);
                }

                break;
            default:
                break;
        }

        // Looked up again for every entrance type. With no thread id or an unknown thread, both
        // checks below are skipped.
        ThreadItem threadItem =
                STWMessagingManager.getInstance().getConversationById(getContext(), this.currentThreadId);
        if (threadItem != null && (threadItem.getEmergencyAlertState() == 1
                || threadItem.getEmergencyAlertState() == 3)) {
            LOGGER.i(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                    "can not leave conversation when thread has emergency alert Pending or On ");
            exitConversationButton.setVisibility(GONE);
        }

        // Hide leave conversation if thread is an External call thread
        boolean externalCallThread = threadItem != null && threadItem.getThreadCallType() == 1;
        if (externalCallThread) {
            LOGGER.d(Pair.create("ConfigRecipientView", "initializeRecipientView"), "MESSAGE",
                    "can not leave an external call conversation");
            exitConversationButton.setVisibility(GONE);
        }
    }

    /**
     * Returns {@code true} if the view is displayed as a popup window.
     *
     * @return {@code true} if the view is displayed as a popup window.
     */
    public boolean isPopupShowing() {
        // Delegates to the PopupWindow built in the constructor.
        return popupWindow.isShowing();
    }

    /**
     * Reinitializes the recipient list using the current conversation.
     */
    public void refreshRecipients() {
        // Null means no adapter has been built yet. In that case nothing is refreshed.
        Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>> pair = getPairRecipientsGroups();
        if (pair == null) {
            return;
        }
        // Re-runs initialization with the stored thread id and entrance type. For an existing
        // thread, the lists come fresh from the messaging manager.
        setRecipients(pair.first, pair.second, currentThreadId, entranceType);
    }

    public String getCurrentThreadId() {
        return currentThreadId;
    }

    /**
     * Extract the existing recipients of the current conversation, and the added recipients
     * to the current recipient view. Returning the result in {@link ContactSelectedModelResult}
     *
     * @return {@link ContactSelectedModelResult} which contains the existing recipients and the added recipients.
     */
    @Nullable
    public ContactSelectedModelResult getExistingAndAddedRecipient() {
        // With no adapter there is nothing to compare against, so the caller gets null.
        if (recipientAdapter == null) {
            return null;
        }

        // Recipients known before any additions. Their received lists become the existing part of
        // the result.
        final ContactSelectedModel existedContact = recipientAdapter.existingRecipients;
        final ContactSelectedModelResult contactSelectedModelResult = new ContactSelectedModelResult();
        contactSelectedModelResult.setGroupBusinessContactList(existedContact.getGroupContactBusinessReceivedList());
        contactSelectedModelResult.setPhoneList(existedContact.getPhoneReceivedList());
        if (recipientAdapter.phoneList != null) {
            // Copies the adapter's phone list so that removeAll does not change the adapter.
            // Example: adapter phones A, B, C with received A give added phones B, C.
            final ArrayList<PhoneItem> phoneAddedList = new ArrayList<>(recipientAdapter.phoneList);

            if (existedContact.getPhoneReceivedList() != null) {
                phoneAddedList.removeAll(existedContact.getPhoneReceivedList());
            }

            // When the adapter's phone list is null, no added phone list is set on the result.
            contactSelectedModelResult.setPhoneAddedList(phoneAddedList);
        }
        if (recipientAdapter.groupList != null) {
            // Same difference for group contacts: current groups minus the received groups,
            // computed on a copy.
            final ArrayList<ContactItem> groupContactItemAddedList =
                    new ArrayList<>(recipientAdapter.groupList);

            if (existedContact.getGroupContactBusinessReceivedList() != null) {
                groupContactItemAddedList.removeAll(existedContact.getGroupContactBusinessReceivedList());
            }

            contactSelectedModelResult.setGroupContactBusinessAddedList(groupContactItemAddedList);
        }
        return contactSelectedModelResult;
    }

    public GroupNameListener getGoupNameListener() {
        return groupNameListener;
    }

    @NonNull
    public GroupSwitchView getGroupSwitchView() {
        return groupSwitchView;
    }

    public TextView getOnlyAvailableContactsExplanationTextView() {
        return onlyAvailableContactsExplanation;
    }

    @Nullable
    public Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>> getPairRecipientsGroups() {
        // Returns null when no adapter exists. Callers such as refreshRecipients stop there.
        if (recipientAdapter == null) {
            return null;
        }

        ArrayList<PhoneItem> phoneList = new ArrayList<>();
        ArrayList<ContactItem> groupList = new ArrayList<>();

        // With no thread id, the pair holds the adapter's own list objects, not copies, and they
        // can be null.
        if (StringUtils.isEmpty(getCurrentThreadId())) {
            phoneList = (ArrayList<PhoneItem>)recipientAdapter.phoneList;
            groupList = (ArrayList<ContactItem>)recipientAdapter.groupList;
        } else {
            // With a thread id, the lists come from the messaging manager. A null answer is
            // replaced by the empty list created above.
            List<PhoneItem> users =
                    STWMessagingManager.getInstance().getUsersInConversation(getContext(), getCurrentThreadId());
            List<ContactItem> groups =
                    STWMessagingManager.getInstance().getGroupsInConversation(getContext(), getCurrentThreadId());

            if (users != null) {
                phoneList = (ArrayList<PhoneItem>)users;
            }

            if (groups != null) {
                groupList = (ArrayList<ContactItem>)groups;
            }
        }

        return Pair.create(phoneList, groupList);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Shows the current view as a popup window anchored to {@code anchor}.
     *
     * @param anchor the view the popup window is anchored to.
     * @param xOff   The horizontal offset of the popup window.
     * @param yOff   The vertical offset of the popup window.
     */
    public void showPopup(@NonNull final View anchor, final int xOff, final int yOff) {
        LOGGER.i(Pair.create("ConfigRecipientView", "show"), "CUSTOM_VIEW",
                "Show ConfigRecipientView popup after 0.2 sec");
        // Nothing is shown when no main container was set or when it is not on screen.
        if (mainContainer != null && mainContainer.isShown()) {
            // Posting defers the show until the main container's queued work runs, after the
            // current layout pass.
            mainContainer.post(new Runnable() {

                @Override
                public void run() {
                    // Shows the popup below the anchor, moved by the given offsets.
                    getPopupWindow().showAsDropDown(anchor, xOff, yOff);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
                    ConfigRecipientView.this.startAnimation(animation);

                    // The color line's background must be a TransitionDrawable. Its transition
                    // lasts as long as the slide-down animation.
                    TransitionDrawable transition =
                            (TransitionDrawable) findViewById(R.id.recipient_details_view_color_line).getBackground();
                    transition.startTransition((int) animation.getDuration());
                    // Must run after showAsDropDown, because it changes the window the popup just
                    // created.
                    enablePopupFocusOutside();
                    // Hides the message list behind the panel while it is open.
                    toggleActionBar(true);
                }
            });
        }
    }

    /**
     * Toggles the actionbar.
     *
     * @param toggleActionBar <code>true</code> if the ActionBar should be toggled, <code>false</code> otherwise
     */
    public void toggleActionBar(boolean toggleActionBar) {
        LOGGER.d(Pair.create("ConfigRecipientView", "toggleAction"), "CUSTOM_VIEW",
                "Toggle ActionBar container to " + toggleActionBar);
        // Without a listener, nothing on the host changes and only a warning is logged.
        if (onToggleActionBarListener != null) {
            MessageActivity activity = (MessageActivity) onToggleActionBarListener;
            // Hides the soft keyboard before the layout changes.
            DialogHelper.hideKeyboard(activity);
            // Recomputes the compose view's send type from the action bar's current phones and
            // groups, so any change made in the panel reaches the send path.
            if (activity.messageActionBar.getCurrentRecipients() != null) {
                ArrayList<PhoneItem> phones =
                        (ArrayList<PhoneItem>) activity.messageActionBar.getCurrentRecipients().first;
                ArrayList<ContactItem> groups =
                        (ArrayList<ContactItem>) activity.messageActionBar.getCurrentRecipients().second;
                activity.composeView.setSendType(activity.sendType, phones, groups);
            }
            LOGGER.d(Pair.create("MessageActivity", "onToggleActionBar"), "MESSAGE",
                    "shouldHideMessageList : " + toggleActionBar);
            // true hides the message list while keeping its space and clears focus from the
            // compose field. false collapses the recipient names, shows the list and focuses the
            // compose field.
            if (toggleActionBar) {
                activity.messageListContainer.setVisibility(INVISIBLE);
                activity.composeView.getEditView().clearFocus();
            } else {
                if (activity.messageActionBar.getRecipientNames() != null) {
                    activity.messageActionBar.getRecipientNames().setExpanded(false);
                }
                activity.messageListContainer.setVisibility(VISIBLE);
                activity.composeView.getEditView().requestFocus();
            }
        } else {
            LOGGER.w(Pair.create("ConfigRecipientView", "toggleAction"), "CUSTOM_VIEW",
                    "Toggle ActionBar container listener is null");
        }
    }

    public final void updateRecipientListVisibility() {
        // Members tab: showing the add button hides the close button. When add is disabled, the
        // close button keeps its previous visibility.
        switch (selectedTab) {
            case 0:
                // show members recipient list
                LOGGER.d(Pair.create("ConfigRecipientView", "setMembersRecipientList"), "THREAD",
                        "show members recipient list");
                adminRecipientListView.setVisibility(GONE);
                recipientListView.setVisibility(VISIBLE);
                if (addButtonEnabled) {
                    addRecipientButton.setVisibility(VISIBLE);
                    closeConversationButton.setVisibility(GONE);
                } else {
                    addRecipientButton.setVisibility(GONE);
                }

                break;
            // Admins tab: showing the close button hides the add button. When close is disabled,
            // the add button keeps its previous visibility.
            case 1:
                // show admin recipient list
                LOGGER.d(Pair.create("ConfigRecipientView", "setAdminRecipientList"), "THREAD",
                        "show admin recipient list");
                recipientListView.setVisibility(GONE);
                adminRecipientListView.setVisibility(VISIBLE);
                if (closeGroupButtonEnabled) {
                    closeConversationButton.setVisibility(VISIBLE);
                    addRecipientButton.setVisibility(GONE);
                } else {
                    closeConversationButton.setVisibility(GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(@NonNull View view) {
        // Opens contact selection, which needs the view's context to be an Activity because of the
        // casts below.
        if (view.getId() == R.id.recipient_detail_add) {
            LOGGER.i(Pair.create("ConfigRecipientView", "onClick"), "CUSTOM_VIEW", "Add recipient button pressed");
            //Recipient list is not yet initialized, open the selection activity and exit.
            if (recipientAdapter == null) {
                LOGGER.d(Pair.create("ConfigRecipientView", "onClick"), "CUSTOM_VIEW",
                        "RecipientList adapter is null, open ContactSelectedActivity");
                DialogHelper.openContactSelection((Activity)getContext(), getCurrentThreadId(), null, null);
                return;
            }
            LOGGER.d(Pair.create("ConfigRecipientView", "onClick"), "CUSTOM_VIEW",
                    "RecipientList adapter not null, open ContactSelectedActivity");
            Pair<ArrayList<PhoneItem>, ArrayList<ContactItem>> pair = getPairRecipientsGroups();
            // Passes the current groups and phones, groups first, so selection starts from the
            // present recipients.
            DialogHelper.openContactSelection((Activity)getContext(), getCurrentThreadId(), pair.second, pair.first);
        } else if (view.getId() == R.id.exit_conversation) {
            LOGGER.i(Pair.create("ConfigRecipientView", "onClick"), "CUSTOM_VIEW", "ExistConversation view pressed");
            if (leaveGroupListener != null) {
                MessageActivity activity = (MessageActivity) leaveGroupListener;
                // Without a network, only an information dialog is shown. Otherwise the activity
                // asks for confirmation and handles the leave itself.
                if (!DialogHelper.isNetworkAvailable(activity)) {
                    DialogHelper.showDialog(activity,
                            activity.getString(R.string.leave_conversation_dialog_no_internet_connection_title),
                            activity.getString(R.string.network_dialog_no_connect), R.string.global_positive, 0, true,
                            null, null);
                } else {
                    activity.showConfirmationDialog(R.string.leave_group_confirmation);
                }
            } else {
                LOGGER.e(Pair.create("ConfigRecipientView", "onClick"), "CUSTOM_VIEW",
                        "LeaveGroup listener for ExistConversationView is null");
            }
        } else if (view.getId() == R.id.close_conversation) {
            LOGGER.i(Pair.create("ConfigRecipientView", "onClick"), "CUSTOM_VIEW", "closeConversation view pressed");
            if (closeGroupListener != null) {
                MessageActivity activity = (MessageActivity) closeGroupListener;
                // Same network check as for leaving, using the close-group question for the
                // confirmation.
                if (!DialogHelper.isNetworkAvailable(activity)) {
                    DialogHelper.showDialog(activity,
                            activity.getString(R.string.leave_conversation_dialog_no_internet_connection_title),
                            activity.getString(R.string.network_dialog_no_connect), R.string.global_positive, 0, true,
                            null, null);
                } else {
                    activity.showConfirmationDialog(R.string.close_group_conversation_dialog_question);
                }
            } else {
                LOGGER.e(Pair.create("ConfigRecipientView", "onClick"), "CUSTOM_VIEW",
                        "CloseGroup listener for CloseConversationView is null");
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        setMeasuredDimension(width, height);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAddButtonVisibility() {
        // Starts visible and enabled. Each later check can only turn it off, so one failing rule
        // hides the button. With no thread found, it stays visible.
        addRecipientButton.setVisibility(VISIBLE);
        addButtonEnabled = true;
        ThreadItem threadItem =
                STWMessagingManager.getInstance().getConversationById(getContext(), this.currentThreadId);
        if (threadItem == null) {
            return;
        }
        // External call conversation
        if (threadItem.getThreadCallType() == 1) {
            LOGGER.d(Pair.create("ConfigRecipientView", "setAddButtonVisibility"), "MESSAGE",
                    "Edit groupName options are not allowed in external call conversation");
            // These early returns also hide the add-contact icon and clear addButtonEnabled, so
            // the members tab keeps the button hidden in updateRecipientListVisibility.
            addRecipientButton.setVisibility(GONE);
            addContactIcon.setVisibility(GONE);
            addButtonEnabled = false;
            return;
        }

        // Alert type 4 is logged as an ambient listening call.
        if (threadItem.getAlertType() == 4) {
            LOGGER.d(Pair.create("ConfigRecipientView", "setAddButtonVisibility"), "MESSAGE",
                    "Add contact not allowed in ambient listening call conversation");
            addRecipientButton.setVisibility(GONE);
            addContactIcon.setVisibility(GONE);
            addButtonEnabled = false;
            return;
        }

        // Checks if an active prearranged call exists
        if (threadItem.isCallInProgress() || threadItem.isAudioConferenceCallInProgress()) {
            VoipSessionItem voipSessionItem = STWCallManager.getInstance()
                    .getActiveVoipSessionByThreadId(getContext(), threadItem.getId());

            if (voipSessionItem != null) {
                STWVCall call = STWCallManager.getInstance().getCallWithID(voipSessionItem.getSessionId());

                if (call != null && call.isPrearrangedGroupCall()) {
                    LOGGER.i(Pair.create("ConfigRecipientView", "setAddButtonVisibility"), "CUSTOM_VIEW",
                            "There is an active prearranged call so hide add contact button");
                    addRecipientButton.setVisibility(GONE);
                    addButtonEnabled = false;
                }
            }
        }

        // In admin-capable conversations, only admins may add contacts.
        if (STWMessagingManager.getInstance().isConversationSupportGroupAdmin(getContext(), currentThreadId) &&
            !STWMessagingManager.getInstance().iMAdmin(getContext(), currentThreadId)) {
            LOGGER.d(Pair.create("ConfigRecipientView", "setAddButtonVisibility"), "MESSAGE",
                    "add contact options are not allow from simple user");
            addRecipientButton.setVisibility(GONE);
            addButtonEnabled = false;
        }

        // Denied group transmission or a broadcast group call also hides the button.
        boolean isGroupDenyTransmission = PermissionUtils.isGroupDenyTransmission(getContext(), threadItem);
        boolean isBroadcast = threadItem.isBroadcastGroupCall();

        // Hide add contact button if is group deny transmission
        // or if the conversation is a broadcast group call
        if (isGroupDenyTransmission || isBroadcast) {
            LOGGER.i(Pair.create("ConfigRecipientView", "setAddButtonVisibility"), "THREAD",
                    "add contact option is not allowed in conversation with " +
                            "isGroupDenyTransmission = " + isGroupDenyTransmission +
                            " isBroadcastCall = " + isBroadcast);
            addRecipientButton.setVisibility(GONE);
            addButtonEnabled = false;
        }
    }

    public void setClickRemoveFromConversationListener(@NonNull ComposeListener listener) {
        this.removeFromConversationListener = listener;
    }

    public void setCloseGroupButtonVisibility() {
        // With no thread found, the button and closeGroupButtonEnabled keep their previous values.
        ThreadItem threadItem =
                STWMessagingManager.getInstance().getConversationById(getContext(), this.currentThreadId);
        if (threadItem == null) {
            return;
        }
        boolean isGroupDenyTransmission = PermissionUtils.isGroupDenyTransmission(getContext(), threadItem);
        // Allow group admin to close the group, unless transmission is denied in it
        if (STWMessagingManager.getInstance().iMAdmin(getContext(), threadItem.getId())
            && !isGroupDenyTransmission) {
            LOGGER.d(Pair.create("ConfigRecipientView", "setCloseGroupButtonVisibility"), "MESSAGE",
                    "close group option is allowed");
            closeConversationButton.setVisibility(VISIBLE);
            closeGroupButtonEnabled = true;
        } else {
            LOGGER.d(Pair.create("ConfigRecipientView", "setCloseGroupButtonVisibility"), "MESSAGE",
                    "close group option is not allowed");
            closeConversationButton.setVisibility(GONE);
            closeGroupButtonEnabled = false;
        }
    }

    public void setCloseGroupListener(@Nullable CloseGroupListener listener) {
        this.closeGroupListener = listener;
    }

    public void setContactAddedToConversation(boolean contactAddedToConversation) {
        this.contactAddedToConversation = contactAddedToConversation;
    }

    /**
     * Sets the group name listener.
     * @param groupNameListener the group name listener.
     */
    public void setGroupNameListener(@NonNull GroupNameListener groupNameListener) {
        // Takes effect for conversation creation only at the next initializeRecipientView call,
        // which hands the listener to groupSwitchView. The dismiss listener reads it each time.
        this.groupNameListener = groupNameListener;
    }

    public void setLeaveGroupListener(@Nullable LeaveGroupListener leaveGroupListener) {
        this.leaveGroupListener = leaveGroupListener;
    }

    /**
     * Captured by the long-click listeners only when the lists are built, so it must be set before
     * initializeRecipientView.
     */
    public void setLongClickVoipListener(@NonNull ContactSelectionListener listener) {
        this.longClickVoipListener = listener;
    }

    /**
     * Sets the container of the view of the recipient list.
     *
     * @param mainContainer The container of the view of the recipient list.
     */
    public void setMainContainer(@NonNull View mainContainer) {
        // Must be set before showPopup, which does nothing while this is null or not shown.
        this.mainContainer = mainContainer;
    }

    public void setOnContactChangedListener(@NonNull OnContactChangedListener onContactChangedListener) {
        this.onContactChangedListener = onContactChangedListener;
    }

    /**
     * Sets the listener that notifies that the actionbar must be toggled.
     *
     * @param actionBarListener the toggle actionbar listener
     */
    public void setOnToggleActionBarListener(@Nullable MessageActionBar.OnToggleActionBarListener actionBarListener) {
        // The listener must be a MessageActivity, because toggleActionBar casts it.
        this.onToggleActionBarListener = actionBarListener;
    }

    /**
     * Lets touches outside of the popup reach the windows behind it.
     */
    private void enablePopupFocusOutside() {
        LOGGER.i(Pair.create("ConfigRecipientView", "enablePopupFocusOutside"), "CUSTOM_VIEW",
                "Enable focus outside of popup");
        WindowManager.LayoutParams params;
        // Inside a PopupWindow, this view's root is the popup's own container. The cast requires
        // it to be a FrameLayout.
        FrameLayout rootview = (FrameLayout) getRootView();
        params = (WindowManager.LayoutParams) rootview.getLayoutParams();
        // FLAG_NOT_TOUCH_MODAL lets touches outside the popup's bounds pass to the windows behind
        // it, while touches inside still reach the popup.
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Applies the changed flags to the popup window, which already exists because
        // showAsDropDown ran just before.
        windowManager.updateViewLayout(rootview, params);
    }

    public ConfigRecipientView(@NonNull Context context) {
        // Delegates with null attributes, so a view created in code goes through the same
        // inflation and wiring.
        this(context, null);
    }

    /** Manages the group name events. */
    public interface GroupNameListener {

        /**
         * When the group name is changed.
         */
        void onGroupNameChanged(@NonNull CharSequence input);

        /**
         * When the popup holding the group name edit text is dismissed.
         */
        void onPopupDismissed();
    }

    /** Manages the leave group events. */
    public interface LeaveGroupListener {
    }

    /** Manages the close group events. */
    public interface CloseGroupListener {
    }

    /** Manages the contact change events. */
    public interface OnContactChangedListener {

        /**
         * When the contact recipient is changed.
         */
        void onContactChanged();
    }
}
