/*
 * Shows a conversation header's recipients in one of three layouts chosen by the mode given to
 * setData, and decides which call actions (call, one-click PTT, join, conference, walkie-talkie or
 * edit name) are visible. setData stores the phones, contacts and mode, switches between the
 * single-recipient and multi-recipient containers, fills their texts, and then always calls
 * showGroupNameEditable(false). That call can in turn reach refreshPTTCallButtons and
 * updateConferenceCallButton. Most checks read the conversation from processThread when it is set,
 * or else look it up by currentThreadId, so those public fields should be set before setData.
 * Button taps go to listener objects built in the constructor, and a picked call option comes back
 * through handleSelectedCallOption, which mostly forwards to clickVoipListener.
 */
package com.dormeren.smartms.ui.view.message;

import app.util.RecipientNameFormatter;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.dormeren.smartms.constant.DialogOptionsEnum;
import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.activity.VoipSearchActivity;
import com.teamontherun.R;

import app.client.core.data.thread.name.ThreadNameBuilder;
import app.client.core.lib.feature.common.dialog.DialogHelper;
import app.client.core.ui.call.CellularCallHelper;
import app.client.core.ui.view.voip.ContactSelectionListener;
import app.client.core.ui.view.recipients.AddToContactsListener;
import app.client.core.ui.view.recipients.CallButtonListener;
import app.client.core.ui.view.recipients.ConferenceCallListener;
import app.client.core.ui.view.recipients.EditGroupNameListener;
import app.client.core.ui.view.recipients.JoinButtonListener;
import app.client.core.ui.view.recipients.OneClickPttListener;
import app.client.core.ui.view.recipients.WalkieTalkieListener;
import app.util.StringUtils;
import app.client.core.util.PermissionUtils;
import app.client.core.util.CallLauncher;
import app.util.VoipCallUtil;
import app.client.core.util.ContactIconUtils;
import app.util.FontUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the three ways of displaying the recipient names in the messaging screen,
 * depending on the {@link MessageRecipientNamesView#groupMode}. This mode can take one of the
 * following values:
 * 0 (one to one): displays the recipient name and a call button,
 * 1 (one to many): displays the list of recipient names,
 * 2 (group): displays the group recipient names and an edit group name button.
 */
public class MessageRecipientNamesView extends FrameLayout {
    // Show mode
    public int groupMode;

    /**
     * Recipient phones stored by setData. getGroupName and the self-only check in
     * showGroupNameEditable read them back through getPhones.
     */
    public ArrayList<PhoneItem> phones;
    public ArrayList<ContactItem> contactItems;

    /**
     * Conversation key used to look up the ThreadItem whenever processThread is null.
     * refreshPTTCallButtons and the editable branch of showGroupNameEditable always use this id
     * and ignore processThread.
     */
    public String currentThreadId;
    /**
     * When non-null, this takes priority over the currentThreadId lookup in
     * updateConferenceCallButton, updateWalkieTalkieButton, showGroupNameEditable(false) and the
     * null-phone path of setData.
     */
    public ThreadItem processThread;

    // One to many
    public LinearLayout moreRecipientsContainer;
    public TextView groupNameText;
    public ImageButton groupNameEditButton;
    /**
     * Attached to groupNameEditButton only by showGroupNameEditable(true). Otherwise the same
     * button carries walkieTalkieClickListener, so the button's role changes with its listener and
     * icon.
     */
    public View.OnClickListener editGroupNameClickListener;
    /**
     * Held only so getOnClickEditGroupNameListener can hand it out. It is set through
     * setClickEditGroupNameListener and may be null.
     */
    public OnClickEditGroupNameListener clickEditGroupNameListener;

    public View.OnClickListener walkieTalkieClickListener;
    public View.OnClickListener joinButtonClickListener;
    public View.OnClickListener conferenceCallClickListener;
    /**
     * Shown by refreshPTTCallButtons when the thread reports a session that the call manager does
     * not list as active for the group. Its right-hand icon tells which session it joins.
     */
    public TextView joinButton;
    public ImageButton conferenceCallButton;
    /**
     * Visibility is driven by updateWalkieTalkieButton. setPttButtonsEnabled toggles it only while
     * it is visible.
     */
    public AppCompatImageButton oneClickPttButton;
    // One to one
    public LinearLayout oneRecipientContainer;
    /**
     * Shown in one-to-one mode when the phone has a non-empty system contact id. noNameContainer
     * takes its place otherwise.
     */
    public LinearLayout hadContainer;
    public TextView recipientNameTitle;
    public TextView recipientSubTitle;

    // No show number & No show name & external number
    public LinearLayout noNameContainer;
    public TextView noShowNumberText;
    public AppCompatImageButton callButton;
    /**
     * Made visible only for an unknown but callable number. In that case the whole noNameContainer
     * gets an AddToContactsListener.
     */
    public LinearLayout addToContactsContainer;

    // Voip
    public ContactSelectionListener clickVoipListener;

    public MessageRecipientNamesView(@NonNull Context context) {
        this(context, null);
    }

    public MessageRecipientNamesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageRecipientNamesView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout must be inflated into this view before any findViewById below can find its
        // children.
        View.inflate(getContext(), R.layout.message_recipient_names, this);
        FontUtil.applyCustomFonts(getContext(), this);

        moreRecipientsContainer = findViewById(R.id.recipient_names_more_recipients_container);
        groupNameText = findViewById(R.id.recipient_names);
        groupNameEditButton = findViewById(R.id.recipient_names_group_name_edit_or_start_walkie_talkie_button);
        conferenceCallButton = findViewById(R.id.recipient_names_conference_call);
        joinButton = findViewById(R.id.recipient_names_join_button);
        oneClickPttButton = findViewById(R.id.action_one_click_ptt_button);
        // This runs before any thread id or processThread is set. When no conversation is found,
        // it hides the edit/walkie button and then the conference button. The only views it can
        // touch have already been bound above.
        showGroupNameEditable(false);

        oneRecipientContainer = findViewById(R.id.recipient_names_one_recipient_container);
        hadContainer = findViewById(R.id.recipient_names_had_container);
        recipientNameTitle = findViewById(R.id.recipient_names_had_show_title);
        recipientSubTitle = findViewById(R.id.recipient_names_had_show_sub_title);

        noNameContainer = findViewById(R.id.recipient_names_no_name_container);
        noShowNumberText = findViewById(R.id.recipient_names_no_show_number);
        callButton = findViewById(R.id.recipient_names_call);
        addToContactsContainer = findViewById(R.id.recipient_names_add_to_contacts);

        // The call and one-click PTT buttons get fixed listeners. The other listeners are kept in
        // fields so showGroupNameEditable can reattach them when it swaps the shared button's
        // role.
        callButton.setOnClickListener(new CallButtonListener(this));
        oneClickPttButton.setOnClickListener(new OneClickPttListener(this));
        editGroupNameClickListener = new EditGroupNameListener(this);
        walkieTalkieClickListener = new WalkieTalkieListener(this);
        joinButtonClickListener = new JoinButtonListener(this);
        conferenceCallClickListener = new ConferenceCallListener(this);

        // The shared button starts in its walkie-talkie role. Only showGroupNameEditable(true)
        // switches it to editing the name.
        groupNameEditButton.setOnClickListener(walkieTalkieClickListener);
        conferenceCallButton.setOnClickListener(conferenceCallClickListener);
        joinButton.setOnClickListener(joinButtonClickListener);
        // Sets the initial call button visibility from account permissions alone, before any
        // recipient is known.
        updateCallButtonVisibility();

    }

    /**
     * Shows the start-conference button only when the caller asks for it (updatedValue),
     * conference calls are allowed, and none of the hiding checks below trip. For example,
     * refreshPTTCallButtons passes !isAudioConferenceCallInProgress(), so a conference already
     * running keeps the start button hidden. When no thread is found, the first two checks pass
     * and isDeniedGroupConversation receives null.
     */
    public void updateConferenceCallButton(boolean updatedValue) {
        ThreadItem item = processThread != null ? processThread : STWMessagingManager.getInstance()
                .getConversationById(getContext(), currentThreadId);

        // A thread with any non-zero call type never offers a conference start, whatever the
        // caller requested.
        if ((item != null && item.getThreadCallType() != 0)) {
            conferenceCallButton.setVisibility(View.GONE);
            return;
        }

        // Broadcast group calls hide the button before the permission check is even made.
        boolean isBroadcastCall = (item != null && item.isBroadcastGroupCall());
        if (isBroadcastCall) {
            conferenceCallButton.setVisibility(View.GONE);
            return;
        }

        if (PermissionUtils.isDeniedGroupConversation(getContext(), item)) {
            conferenceCallButton.setVisibility(View.GONE);
            return;
        }

        if (STWCallManager.getInstance().isConferenceCallAllowed(getContext()) && updatedValue) {
            conferenceCallButton.setVisibility(View.VISIBLE);
        } else {
            conferenceCallButton.setVisibility(View.GONE);
        }
    }

    /**
     * Removes any AddToContactsListener left from an earlier unknown number, so tapping the
     * container does nothing after the mode or recipient changes.
     */
    public final void clearNoNameContainerListener() {
        noNameContainer.setOnClickListener(null);
    }

    /**
     * Same pattern as updateConferenceCallButton, but only the thread call type and the
     * walkie-talkie permission are checked. Denied and broadcast groups do not hide this button.
     */
    public final void updateWalkieTalkieButton(boolean updatedValue) {

        ThreadItem item = processThread != null ? processThread : STWMessagingManager.getInstance()
                .getConversationById(getContext(), currentThreadId);

        if ((item != null && item.getThreadCallType() != 0)) {
            oneClickPttButton.setVisibility(View.GONE);
            return;
        }
        if (STWCallManager.getInstance().isWalkieTalkieAllowed(getContext()) && updatedValue) {
            oneClickPttButton.setVisibility(View.VISIBLE);
        } else {
            oneClickPttButton.setVisibility(View.GONE);
        }
    }

    /**
     * Routes the option picked in the call dialog. index must be valid for items, otherwise
     * items.get throws. Options are matched by getOptionId(), not by identity, and an unmatched
     * option does nothing.
     */
    public void handleSelectedCallOption(PhoneItem phoneItem, List<DialogOptionsEnum> items, int index) {
        // An index outside items throws here, before anything is logged.
        DialogOptionsEnum selectedItem = items.get(index);

        if (selectedItem.getOptionId() == DialogOptionsEnum.FREE_CALL.getOptionId()) {
            STWLoggerHelper.LOGGER.i(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "handleSelectedCallOptions"),
                    "CUSTOM_VIEW",
                    "FREE_CALL is selected");

            // Each VoIP path wraps the single phone in a one-element list, because the listener
            // and launcher methods take lists.
            ArrayList<PhoneItem> mPhoneList = new ArrayList<>();
            mPhoneList.add(phoneItem);

            // With no listener set, the option is only logged as a warning and no call starts.
            if (clickVoipListener != null) {
                clickVoipListener.startVoipCall(mPhoneList, null, 1, false, null, false);
            } else {
                STWLoggerHelper.LOGGER.w(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "handleSelectedCallOptions"),
                        "CUSTOM_VIEW",
                        "Click VoIP button listener is null");
            }
        } else if (selectedItem.getOptionId() == DialogOptionsEnum.WALKIE_TALKIE.getOptionId()) {
            STWLoggerHelper.LOGGER.i(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "handleSelectedCallOptions"),
                    "CUSTOM_VIEW",
                    "WALKIE_TALKIE is selected");

            ArrayList<PhoneItem> mPhoneList = new ArrayList<>();
            mPhoneList.add(phoneItem);

            if (clickVoipListener != null) {
                // Takes the same path as FREE_CALL; only the integer argument passed to
                // startVoipCall differs.
                clickVoipListener.startVoipCall(mPhoneList, null, 4, false, null, false);
            } else {
                STWLoggerHelper.LOGGER.w(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "handleSelectedCallOptions"),
                        "CUSTOM_VIEW",
                        "Click VoIP button listener is null");
            }

        } else if (selectedItem.getOptionId() == DialogOptionsEnum.VIDEO_CALL.getOptionId()) {
            STWLoggerHelper.LOGGER.i(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "handleSelectedCallOptions"),
                    "CONTACT",
                    "Video call item is pressed");
            ArrayList<PhoneItem> mPhoneList = new ArrayList<>();
            mPhoneList.add(phoneItem);

            if (clickVoipListener != null) {
                // Video calls go through the listener's separate startVideoCall entry, with no
                // group list.
                clickVoipListener.startVideoCall(mPhoneList, null, false);
            } else {
                STWLoggerHelper.LOGGER.w(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "handleSelectedCallOptions"),
                        "CUSTOM_VIEW",
                        "Click VoIP button listener is null");
            }

        } else if (selectedItem.getOptionId() == DialogOptionsEnum.CELLULAR_CALL.getOptionId()) {
            STWLoggerHelper.LOGGER.i(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "handleSelectedCallOptions"),
                    "CUSTOM_VIEW",
                    "CELLULAR_CALL is selected");
            // Cellular calls bypass clickVoipListener entirely, so they still start when no
            // listener was set.
            CellularCallHelper.startCellularCall(getContext(), phoneItem);
        } else if (selectedItem.getOptionId() == DialogOptionsEnum.EXTERNAL_CALL.getOptionId()) {
            STWLoggerHelper.LOGGER.i(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "handleSelectedCallOptions"),
                    "CUSTOM_VIEW",
                    "EXTERNAL_CALL is selected");

            // External calls need both the phone and the listener. If either is null the option is
            // skipped silently, with no warning logged.
            if (phoneItem != null && clickVoipListener != null) {
                clickVoipListener.startExternalCall(phoneItem.getInternationalNumber(), true);
            }
        } else if (selectedItem.getOptionId() == DialogOptionsEnum.VIDEO_STREAMING.getOptionId()) {
            STWLoggerHelper.LOGGER.i(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "handleSelectedCallOptions"),
                    "CONTACT",
                    "Video streaming item is pressed");

            ArrayList<PhoneItem> mPhoneList = new ArrayList<>();
            mPhoneList.add(phoneItem);

            ArrayList<ContactItem> mGroupList = new ArrayList<>();
            // Video streaming also bypasses clickVoipListener. It passes the one-phone list and an
            // empty group list straight to CallLauncher.
            CallLauncher.startVideoStreaming(getContext(), mPhoneList, mGroupList, new CompletionCallback<STWVCall>() {
                @Override
                public void onCompletion(STWVCall obj) {
                }

                @Override
                public void onError(Error error) {
                    // Errors are assumed to be CallError, and their code is passed to
                    // VoipCallUtil.handleLaunchVoIPCallFailed. Success needs no action here.
                    CallError callError = (CallError) error;
                    VoipCallUtil.handleLaunchVoIPCallFailed(callError.getCode(), getContext());
                }
            });
        } else if (selectedItem.getOptionId() == DialogOptionsEnum.CONFERENCE_CALL.getOptionId()) {
            STWLoggerHelper.LOGGER.i(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "handleSelectedCallOptions"),
                    "CONTACT",
                    "Conference call item is pressed");
            ArrayList<PhoneItem> mPhoneList = new ArrayList<>();
            mPhoneList.add(phoneItem);

            // The listener only gates this branch. The search activity is started directly from
            // this view's context, with the single phone as the initial participant list.
            if (clickVoipListener != null) {
                Intent searchIntent = new Intent(getContext(), VoipSearchActivity.class);
                searchIntent.putParcelableArrayListExtra("data_voip_participant_list", mPhoneList);
                searchIntent.putExtra("contact_select_mode", 8);
                searchIntent.putExtra("call_type", 6);
                getContext().startActivity(searchIntent);
            } else {
                STWLoggerHelper.LOGGER.w(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "handleSelectedCallOptions"),
                        "CUSTOM_VIEW",
                        "Click VoIP button listener is null");
            }
        }

    }

    /**
     * Only buttons that are currently VISIBLE change. A hidden button keeps its earlier enabled
     * state and shows up with it when it is made visible again.
     */
    public void setPttButtonsEnabled(boolean enabled) {
        if (oneClickPttButton != null && oneClickPttButton.getVisibility() == View.VISIBLE) {
            oneClickPttButton.setEnabled(enabled);
        }
        if (callButton != null && callButton.getVisibility() == View.VISIBLE) {
            callButton.setEnabled(enabled);
        }
    }

    /**
     * The call button is visible when at least one of these six call permissions is granted. The
     * walkie-talkie permission is not consulted here; updateWalkieTalkieButton handles that
     * separately for oneClickPttButton.
     */
    public final void updateCallButtonVisibility() {
        boolean voipCall = STWCallManager.getInstance().isVoipCallAllowed(getContext());
        boolean voipVideoCall = STWCallManager.getInstance().isVoipVideoCallAllowed(getContext());
        boolean callOut = STWCallManager.getInstance().isCallOutAllowed(getContext());
        boolean videoStreaming = STWCallManager.getInstance().isShareVideoStreamingAllowed(getContext());
        boolean cellularCall = STWCallManager.getInstance().isCellularCallAllowed(getContext());
        boolean conferenceCall = STWCallManager.getInstance().isConferenceCallAllowed(getContext());

        // Example: with only cellular calls allowed, the OR is true and the button stays visible,
        // because the call dialog can still offer the cellular option.
        if (voipCall || voipVideoCall || callOut || cellularCall || videoStreaming || conferenceCall) {
            callButton.setVisibility(View.VISIBLE);
        } else {
            callButton.setVisibility(View.GONE);
        }

    }

    /**
     * Update PTT and Conference buttons in the header of conversations
     */
    public void refreshPTTCallButtons() {
        boolean walkieTalkieAllowed = STWCallManager.getInstance()
                .isWalkieTalkieAllowed(getContext());
        boolean conferenceCallAllowed = STWCallManager.getInstance().isConferenceCallAllowed(getContext());
        // Always looked up by currentThreadId, even when processThread is set.
        ThreadItem threadItem = STWMessagingManager.getInstance().getConversationById(getContext(), currentThreadId);
        // Join and start buttons are only considered for an active group. Any other thread, or no
        // thread, falls to the final branch, which hides all three buttons.
        if (threadItem != null && threadItem.isActiveGroup()) {
            // The thread's own flags say a session is running, while these call-manager checks say
            // whether an active call exists for the group id. A join button appears only when the
            // thread flag is true and the call-manager check is false.
            boolean existActivePTTGroupCall = STWCallManager.getInstance()
                    .existActivePTTGroupCallByThreadGroupId(threadItem.getGroupId());
            boolean existActiveAudioConference = STWCallManager.getInstance()
                    .existActiveAudioConferenceByThreadGroupId(threadItem.getGroupId());

            STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "refreshPTTCallButtons"),
                    "MESSAGE",
                    "existActivePTTGroupCallByThread = " + existActivePTTGroupCall
                            + " , existActiveAudioConference = " + existActiveAudioConference);

            STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "refreshPTTCallButtons"),
                    "MESSAGE",
                    "threadItem.isCallInProgress() = " + threadItem.isCallInProgress()
                            + " , threadItem.isAudioConferenceCallInProgress() = " + threadItem.isAudioConferenceCallInProgress());

            // Both a PTT session and a conference are joinable. The join button shows no icon, and
            // neither start button is offered.
            if (conferenceCallAllowed && walkieTalkieAllowed &&
                    threadItem.isCallInProgress() && !existActivePTTGroupCall &&
                    threadItem.isAudioConferenceCallInProgress() && !existActiveAudioConference) {
                STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "refreshPTTCallButtons"),
                        "MESSAGE",
                        "display join call btn for the two sessions types");
                joinButton.setVisibility(View.VISIBLE);
                joinButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                groupNameEditButton.setVisibility(View.GONE);
                updateConferenceCallButton(false);
            } else if (walkieTalkieAllowed &&
                    threadItem.isCallInProgress() && !existActivePTTGroupCall) {
                joinButton.setVisibility(View.VISIBLE);
                joinButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_join_ptt, 0);
                groupNameEditButton.setVisibility(View.GONE);
                if (!threadItem.isAudioConferenceCallInProgress()) {
                    STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "refreshPTTCallButtons"),
                            "MESSAGE",
                            "display join PTT call btn AND start conference call btn");
                    updateConferenceCallButton(true);
                } else {
                    STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "refreshPTTCallButtons"),
                            "MESSAGE",
                            "display join PTT call btn (no start conference call btn)");
                    updateConferenceCallButton(false);
                }
            } else if (conferenceCallAllowed &&
                    threadItem.isAudioConferenceCallInProgress() && !existActiveAudioConference) {
                joinButton.setVisibility(View.VISIBLE);
                joinButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_join_conf_call, 0);
                updateConferenceCallButton(false);
                boolean isDenied = PermissionUtils.isDeniedGroupConversation(getContext(), threadItem);
                boolean isBroadcastCall = threadItem.isBroadcastGroupCall();
                if (walkieTalkieAllowed && !threadItem.isCallInProgress() && !isDenied && !isBroadcastCall) {
                    STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "refreshPTTCallButtons"),
                            "MESSAGE",
                            " display join Conference call btn AND start PTT call btn");
                    groupNameEditButton.setVisibility(View.VISIBLE);
                    groupNameEditButton.setImageResource(R.drawable.ic_action_walkie_talkie);

                } else {
                    STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "refreshPTTCallButtons"),
                            "MESSAGE",
                            "display join Conference call btn (no start PTT call btn)");
                    groupNameEditButton.setVisibility(View.GONE);
                }
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "refreshPTTCallButtons"),
                        "MESSAGE",
                        "no join call btn to display" +
                                "   - " + (!threadItem.isCallInProgress() ? "display start PTT call btn" : "no start PTT call btn") + " - " +
                                (!threadItem.isAudioConferenceCallInProgress() ? "display start Conference call btn" : "no start Conference call btn"));
                joinButton.setVisibility(View.GONE);
                boolean isDenied = PermissionUtils.isDeniedGroupConversation(getContext(), threadItem);
                boolean isBroadcastCall = threadItem.isBroadcastGroupCall();
                if (walkieTalkieAllowed && !threadItem.isCallInProgress() && !isDenied && !isBroadcastCall) {
                    groupNameEditButton.setVisibility(View.VISIBLE);
                    groupNameEditButton.setImageResource(R.drawable.ic_action_walkie_talkie);
                } else {
                    groupNameEditButton.setVisibility(View.GONE);
                }
                updateConferenceCallButton(!threadItem.isAudioConferenceCallInProgress());
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "refreshPTTCallButtons"),
                    "MESSAGE",
                    "the thread is null or the group is not active");
            groupNameEditButton.setVisibility(View.GONE);
            joinButton.setVisibility(View.GONE);
            updateConferenceCallButton(false);
        }
    }

    public ContactSelectionListener getClickVoipListener() {
        return clickVoipListener;
    }

    public ArrayList<ContactItem> getContactItems() {
        // Returned through DialogHelper.toArrayList rather than as the field itself.
        return DialogHelper.toArrayList(contactItems);
    }

    public String getCurrentThreadId() {
        return currentThreadId;
    }

    /**
     * Returns null in one-to-one mode. In group mode it returns the trimmed label text even when
     * that text is empty. In any other mode a blank label falls back to names built from the
     * stored contacts and phones. Example: mode 1 with the label "  " trims to "" and returns the
     * built recipient names.
     */
    @Nullable
    public String getGroupName() {
        if (groupMode == 0) return null;

        String currentGroupName = groupNameText.getText().toString().trim();
        if (2 == groupMode) {
            return currentGroupName;
        }

        return StringUtils.isEmpty(currentGroupName)
                ? RecipientNameFormatter.buildRecipientNames(getContext(), contactItems, phones, null, null)
                : currentGroupName;
    }

    public OnClickEditGroupNameListener getOnClickEditGroupNameListener() {
        return clickEditGroupNameListener;
    }

    public ArrayList<PhoneItem> getPhones() {
        return DialogHelper.toArrayList(phones);
    }

    public ThreadItem getProcessThread() {
        return processThread;
    }

    /**
     * With show true, the edit-name role is applied unless one of the checks below rejects it;
     * each rejection returns early and skips the final conference hide. With show false, the
     * shared button goes back to the walkie-talkie/join role through refreshPTTCallButtons, or is
     * hidden. setData always calls this with false.
     */
    public void showGroupNameEditable(boolean show) {

        if (show) {
            STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "showGroupNameEditable"),
                    "CUSTOM_VIEW",
                    "Enable GroupName edition");
            // check call type via currentThreadId
            if (!StringUtils.isEmpty(currentThreadId)) {
                ThreadItem currentThreadItem = STWMessagingManager.getInstance().getConversationById(getContext(), currentThreadId);
                boolean isCallIn = (currentThreadItem != null && currentThreadItem.getThreadCallType() == 1);

                // A thread with call type 1 is the case this code logs as a call-in conversation,
                // and there editing is refused.
                if (currentThreadItem != null && isCallIn) {
                    STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "showGroupNameEditable"),
                            "MESSAGE",
                            "Edit groupName options are not allowed in callIn conversation");
                    groupNameEditButton.setVisibility(View.GONE);
                    return;
                }

                // check process conversation
                if (currentThreadItem != null && !StringUtils.isEmpty(currentThreadItem.getProcessTemplateIcon())) {
                    STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "showGroupNameEditable"),
                            "MESSAGE",
                            "Edit groupName options are not allow in process conversation");
                    groupNameEditButton.setVisibility(View.GONE);
                    return;
                }

                // When the conversation supports group admins, only an admin may rename it.
                // Conversations without admin support skip this check.
                if (STWMessagingManager.getInstance().isConversationSupportGroupAdmin(getContext(), currentThreadId) &&
                        !STWMessagingManager.getInstance().iMAdmin(getContext(), currentThreadId)) {
                    STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "showGroupNameEditable"),
                            "MESSAGE",
                            "Edit groupName options are not allow from simple user");
                    groupNameEditButton.setVisibility(View.GONE);
                    return;
                }
                if (PermissionUtils.isDeniedGroupConversation(getContext(), currentThreadItem)) {
                    STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "showGroupNameEditable"),
                            "THREAD",
                            "Change conversation name and Add users options are not allowed in conversation with denied group");
                    groupNameEditButton.setVisibility(View.GONE);
                    return;
                }

                if (currentThreadItem != null && currentThreadItem.isBroadcastGroupCall()) {
                    STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "showGroupNameEditable"),
                            "MESSAGE",
                            "Edit groupName options are not allow for a recipient in a" +
                                    "broadcast group call conversation");
                    groupNameEditButton.setVisibility(View.GONE);
                    return;
                }
            }

            // The icon and the listener are swapped together, so a tap now edits the name instead
            // of starting walkie-talkie. The fall-through below then hides the conference button.
            groupNameEditButton.setVisibility(View.VISIBLE);
            groupNameEditButton.setImageResource(R.drawable.ic_account_edit_status_light);
            groupNameEditButton.setOnClickListener(editGroupNameClickListener);

        } else {
            STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "showGroupNameEditable"),
                    "CUSTOM_VIEW",
                    "Disable GroupName edition");

            // Unlike the editable branch, this one prefers processThread over the id lookup.
            ThreadItem currentThreadItem = processThread != null ? processThread : STWMessagingManager.getInstance()
                    .getConversationById(getContext(), currentThreadId);
            boolean isCallIn = (currentThreadItem != null && currentThreadItem.getThreadCallType() == 1);

            if (currentThreadItem != null && !isCallIn) {
                boolean walkieTalkieAllowed = STWCallManager.getInstance()
                        .isWalkieTalkieAllowed(getContext());
                boolean conferenceCallAllowed = STWCallManager.getInstance().isConferenceCallAllowed(getContext());
                boolean isDenied = PermissionUtils.isDeniedGroupConversation(getContext(), currentThreadItem);

                // Denied or broadcast groups get neither walkie-talkie nor conference buttons, and
                // the method returns at once.
                if (isDenied || currentThreadItem.isBroadcastGroupCall()) {
                    STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "showGroupNameEditable"),
                            "THREAD",
                            "Start PTT or Conference call is not allowed in conversation with denied group");
                    groupNameEditButton.setVisibility(View.GONE);
                    updateConferenceCallButton(false);
                    return;
                }

                PhoneItem userPhoneItem = STWAccountSettings.getInstance().getUserPhone(getContext());
                // True when the only recipient is the user's own phone and there are no contacts,
                // meaning a conversation with oneself. Such a thread never gets PTT or conference
                // buttons here.
                boolean isOnlyCurrentUser = (getPhones() != null && getPhones().size() == 1
                        && getPhones().get(0).equals(userPhoneItem)
                        && (getContactItems() == null || getContactItems().isEmpty()));

                // Qualifies a thread of type 1, or an active group of type 2, as long as it is not
                // self-only.
                if (((currentThreadItem.isActiveGroup() && currentThreadItem.getThreadType() == 2) ||
                        currentThreadItem.getThreadType() == 1) &&
                        !isOnlyCurrentUser) {

                    STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "showGroupNameEditable"),
                            "MESSAGE",
                            "isCallInProgress ? " + currentThreadItem.isCallInProgress() + ", isAudioConferenceCallInProgress ? " + currentThreadItem.isAudioConferenceCallInProgress());

                    // refreshPTTCallButtons decides the button visibility. The listeners are
                    // reattached because an earlier showGroupNameEditable(true) may have put
                    // editGroupNameClickListener on the shared button. The return keeps the
                    // conference visibility that refreshPTTCallButtons chose.
                    if (walkieTalkieAllowed || conferenceCallAllowed) {
                        refreshPTTCallButtons();
                        groupNameEditButton.setOnClickListener(walkieTalkieClickListener);
                        joinButton.setOnClickListener(joinButtonClickListener);

                    } else {
                        groupNameEditButton.setVisibility(View.GONE);
                    }
                    return;
                }
            } else {
                STWLoggerHelper.LOGGER.e(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "showGroupNameEditable"),
                        "CUSTOM_VIEW",
                        "ThreadItem not exist for the current threadId : " + currentThreadId);

            }
            // Other cases (see conditions above)
            groupNameEditButton.setVisibility(View.GONE);
        }
        updateConferenceCallButton(false);
    }

    public void setClickEditGroupNameListener(@Nullable OnClickEditGroupNameListener clickEditGroupNameListener) {
        this.clickEditGroupNameListener = clickEditGroupNameListener;
    }

    /**
     * Sets the show mode of the recipient names, then set data
     *
     * @param mode          0 (one to one), 1 (one to many) or 2 (group)
     * @param contactItems  contact groups list
     * @param phones        phones items list
     * @param groupName     GroupName
     */
    public void setData(int mode, @Nullable ArrayList<ContactItem> contactItems, @Nullable ArrayList<PhoneItem> phones, @Nullable String groupName) {
        // Empty input is only logged. The mode is still applied, and one-to-one mode then falls
        // into the null-phone path.
        if ((phones == null || phones.isEmpty()) && (contactItems == null || contactItems.isEmpty())) {
            STWLoggerHelper.LOGGER.w(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "setData"),
                    "CUSTOM_VIEW", "Phone list and contact Group list are empty");
        }
        // The lists and the mode are stored before the switch, so getGroupName and the self-only
        // check in showGroupNameEditable read this call's values.
        this.phones = DialogHelper.toArrayList(phones);
        this.contactItems = DialogHelper.toArrayList(contactItems);
        this.groupMode = mode;

        switch (mode) {
            case 0: {
                STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "setShowMode"),
                        "CUSTOM_VIEW",
                        "Thread type : THREAD_TYPE_ONE_TO_ONE");

                oneRecipientContainer.setVisibility(VISIBLE);
                moreRecipientsContainer.setVisibility(GONE);

                // Create show title
                PhoneItem phoneItem = phones != null && !phones.isEmpty() ? phones.get(0) : null;
                if (phoneItem != null) {
                    String contactId = phoneItem.getSystemContactId();
                    PhoneItem userPhoneItem = STWAccountSettings.getInstance().getUserPhone(getContext());
                    // Phones of type 1 keep the call button in place but disabled and dimmed to
                    // half alpha, and get no PTT or conference buttons.
                    if (1 == phoneItem.getType()) {
                        callButton.setEnabled(false);
                        callButton.setAlpha(0.5f);
                        updateWalkieTalkieButton(false);
                        updateConferenceCallButton(false);
                    } else {
                        // Admin-type phones, and the user's own number, hide the call button with
                        // INVISIBLE rather than GONE, so the header keeps its layout space.
                        if (phoneItem.isAdminType() || userPhoneItem.equals(phoneItem)) {
                            callButton.setVisibility(View.INVISIBLE);
                            updateWalkieTalkieButton(false);
                            updateConferenceCallButton(false);
                        } else {
                            // An ordinary recipient gets the call button according to permissions,
                            // and one-click PTT is requested.
                            updateCallButtonVisibility();
                            updateWalkieTalkieButton(true);
                            // Activated only from group
                            updateConferenceCallButton(false);
                        }
                    }

                    // A non-empty system contact id selects the named layout. There the title
                    // falls back to the display number when the contact manager returns no name.
                    if (!StringUtils.isEmpty(contactId)) {
                        hadContainer.setVisibility(VISIBLE);
                        noNameContainer.setVisibility(GONE);
                        clearNoNameContainerListener();

                        String contactName = STWContactManager.getInstance().getDisplayName(getContext(), phoneItem);
                        String internationalNumber = phoneItem.getDisplayNumber();

                        String showTitle = contactName != null ? contactName : internationalNumber;
                        recipientNameTitle.setText(showTitle);

                        // The number subtitle is left out for admin-type and type-1 phones,
                        // matching the call restrictions above.
                        if (!phoneItem.isAdminType() && 1 != phoneItem.getType()) {
                            recipientSubTitle.setText(internationalNumber);
                            recipientSubTitle.setVisibility(VISIBLE);
                        } else {
                            recipientSubTitle.setVisibility(GONE);
                        }
                    } else {
                        hadContainer.setVisibility(GONE);
                        noNameContainer.setVisibility(VISIBLE);

                        String internationalNumber = phoneItem.getDisplayNumber();

                        // The callable check uses the international number, while the text shown
                        // and the value passed to add-to-contacts use the display number.
                        if (!ContactIconUtils.isCallableNumber(phoneItem.getInternationalNumber())) {
                            callButton.setVisibility(GONE);
                            addToContactsContainer.setVisibility(GONE);
                            clearNoNameContainerListener();

                        } else {
                            // For a callable unknown number, the whole container becomes a tap
                            // target for adding the number to contacts. The call button keeps the
                            // visibility set above.
                            addToContactsContainer.setVisibility(VISIBLE);
                            noNameContainer.setOnClickListener(new AddToContactsListener(this, internationalNumber));
                        }

                        // The literal number "anonymous", in any letter case, is replaced by the
                        // localized unknown-recipient string.
                        if ("anonymous".equalsIgnoreCase(internationalNumber)) {
                            noShowNumberText.setText(getContext().getString(R.string.thread_recipient_name_unknown));
                        } else {
                            noShowNumberText.setText(internationalNumber);
                        }
                    }
                } else {
                    // Handle null phone (anonymous recipient)
                    STWLoggerHelper.LOGGER.w(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "setShowMode"),
                            "CUSTOM_VIEW",
                            "Phone is null (Anonymous) try to get recipient number from thread item");

                    // Starts from the anonymous label and replaces it with the thread's recipient
                    // number when ThreadNameBuilder returns a non-empty one. All call and contact
                    // actions are hidden for this recipient.
                    String defaultName = getContext().getResources().getString(R.string.thread_recipient_anonymous);
                    ThreadItem threadItem;
                    if (processThread != null) {
                        threadItem = processThread;
                    } else {
                        threadItem = STWMessagingManager.getInstance().getConversationById(getContext(), currentThreadId);
                    }
                    if (threadItem != null) {
                        String recipientNumber = ThreadNameBuilder.getInstance().getRecipientNumber(getContext(), threadItem);
                        if (!StringUtils.isEmpty(recipientNumber)) {
                            defaultName = recipientNumber;
                        }
                    }
                    noNameContainer.setVisibility(VISIBLE);
                    hadContainer.setVisibility(GONE);
                    addToContactsContainer.setVisibility(GONE);
                    callButton.setVisibility(GONE);
                    updateWalkieTalkieButton(false);
                    updateConferenceCallButton(false);
                    noShowNumberText.setText(defaultName);
                    clearNoNameContainerListener();

                }
                break;
            }
            // The label is overwritten only when groupName is non-empty. Otherwise it keeps its
            // previous text; for example, setData(2, ..., null) after a one-to-many setData still
            // shows the built names.
            case 2: {
                STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "setShowMode"),
                        "CUSTOM_VIEW",
                        "Thread type : THREAD_TYPE_GROUP");

                oneRecipientContainer.setVisibility(View.GONE);
                moreRecipientsContainer.setVisibility(View.VISIBLE);
                clearNoNameContainerListener();

                // Display the group name
                if (!StringUtils.isEmpty(groupName)) {
                    STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "setShowMode"),
                            "CUSTOM_VIEW",
                            "Group name is not empty");
                    groupNameText.setText(groupName);
                }
                break;
            }
            case 1: {
                STWLoggerHelper.LOGGER.d(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "setShowMode"),
                        "CUSTOM_VIEW",
                        "Thread type : THREAD_TYPE_ONE_TO_MANY");

                oneRecipientContainer.setVisibility(View.GONE);
                moreRecipientsContainer.setVisibility(View.VISIBLE);
                clearNoNameContainerListener();

                // Generate the recipients names
                String title = RecipientNameFormatter.buildRecipientNames(getContext(), contactItems, phones, null, null);
                groupNameText.setText(title);
                break;
            }

        }

        // This always resets the shared button to its non-edit role. A caller that wants the edit
        // button must call showGroupNameEditable(true) after setData.
        showGroupNameEditable(false);
    }

    public void setGroupName(@Nullable String groupName) {
        // Empty or null names are ignored, and the previous label text is kept.
        if (StringUtils.isEmpty(groupName)) {
            STWLoggerHelper.LOGGER.w(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "setGroupName"),
                    "CUSTOM_VIEW",
                    "GroupName is empty");
            return;
        }
        groupNameText.setText(groupName);
    }

    /**
     * Builds the label from lists that are not stored, so getPhones, getContactItems and the
     * getGroupName fallback still see the lists from the last setData.
     */
    public void setNfcTagGroupName(@Nullable List<ContactItem> contactItems, @Nullable List<PhoneItem> phones) {
        String title = RecipientNameFormatter.buildRecipientNames(getContext(), contactItems, phones, null, null);
        if (StringUtils.isEmpty(title)) {
            STWLoggerHelper.LOGGER.w(Pair.create(MessageRecipientNamesView.class.getSimpleName(), "setNfcTagGroupName"),
                    "CUSTOM_VIEW",
                    "GroupName is null!");
            return;
        }
        groupNameText.setText(title);
    }

    public void setOnClickVoipListener(@Nullable ContactSelectionListener clickVoipListener) {
        this.clickVoipListener = clickVoipListener;
    }


    /**
     * Dims only the one-to-one texts; groupNameText is not affected. The Float is unboxed when
     * passed to setAlpha.
     */
    public void setRecipientNameAlpha(@NonNull Float alpha) {
        recipientNameTitle.setAlpha(alpha);
        recipientSubTitle.setAlpha(alpha);
        noShowNumberText.setAlpha(alpha);
    }


    /**
     * Hides the call, walkie-talkie, conference, edit and add-to-contacts controls but leaves
     * joinButton as it is. A later setData or showGroupNameEditable can make them visible again.
     */
    public void setSelectModeView() {
        groupNameEditButton.setVisibility(View.GONE);
        updateWalkieTalkieButton(false);
        updateConferenceCallButton(false);
        callButton.setVisibility(View.GONE);
        addToContactsContainer.setVisibility(View.GONE);
    }


    /**
     * Declares no methods. This class only stores an instance of it and returns it from
     * getOnClickEditGroupNameListener.
     */
    public interface OnClickEditGroupNameListener {

    }

}
