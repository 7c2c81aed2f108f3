/*
 * Shows a pop-up for a VoIP call that is waiting while the user may already be busy, and lets the
 * user accept or reject it. onCreate finds the call through STWCallManager using the "call_id"
 * intent extra, then bindCallData fills in the message, caller name, image and accept behaviour
 * based on the call type and current call state. Main events received later can rebind the data,
 * re-enable the buttons or close the pop-up. onResume may start the call through VoipCallStarter
 * if SessionState has a pending accept and no current call. The proximity sensor is turned on in
 * onResume and off in onStop.
 */
package com.dormeren.smartms.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.VoipParticipantList;
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import app.smartms.core.voip.call.launch.VoipCallStarter;
import app.smartms.core.lib.window.activity.dialog.DialogHelper;
import app.smartms.core.session.SessionState;
import events.MainEvent;
import app.smartms.core.ui.activity.AcceptButtonClickListener;
import app.smartms.core.ui.activity.AcceptCallClickListener;
import app.smartms.core.ui.activity.AcceptWhileBusyClickListener;
import app.smartms.core.ui.activity.RejectButtonClickListener;
import app.smartms.core.ui.activity.RejectImageClickListener;
import app.smartms.core.ui.theme.ThemeColorHelper;
import app.util.VoipCallUtil;
import app.smartms.core.util.ConferenceCallUtils;
import app.util.ContactUtil;
import app.smartms.core.util.ProximitySensorManager;
import app.util.StringUtils;

import java.util.ArrayList;

/**
 * All view fields are public, and each click listener is given this activity as its only argument.
 */
public class WaitingVoipSessionPopupActivity extends BaseActivity {

    public CustomFontTextView callerNameText;
    public CustomFontTextView forwardedText;
    public AppCompatImageButton rejectCallImageButton;
    /**
     * Created in onCreate and set to null in onDestroy. After that, enableProximitySensor only
     * logs a warning.
     */
    @Nullable
    public ProximitySensorManager proximitySensorManager;
    public CustomFontTextView messageText;
    /**
     * Set once in onCreate. It stays null when the intent has no extras or "call_id" is empty, and
     * bindCallData then closes the activity.
     */
    public STWVCall voipCall;
    public Button rejectCallButton;
    public BezelImageView callerImageView;
    public View containerView;
    public AppCompatImageButton acceptCallImageButton;
    public Button acceptCallButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_voip_session_popup);

        // Gives the window a background colour resolved from the theme's colorPrimary attribute,
        // with R.color.colorPrimary passed as well. Emergency and ambient listening calls replace
        // this background in bindCallData.
        getWindow().setBackgroundDrawable(new ColorDrawable(ThemeColorHelper.resolveColor(this, com.horcrux.svg.R.attr.colorPrimary,
                R.color.colorPrimary, 50)));
        proximitySensorManager = new ProximitySensorManager(this);
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.i(Pair.create("WaitingVoipSessionPopupActivity", "onCreate"), "VOIP", "Display Waiting Voip Session Popup Activity");
        // Passes true to DialogHelper.setShowWhenLocked for this activity, before any view
        // lookups.
        DialogHelper.setShowWhenLocked(this, true);
        containerView = findViewById(R.id.view_waiting_voip_session_container);
        callerImageView = findViewById(R.id.view_voip_contact_call_waiting_image);
        rejectCallImageButton = findViewById(R.id.reject_call_waiting_image_btn);
        acceptCallImageButton = findViewById(R.id.accept_call_waiting_image_btn);
        rejectCallButton = findViewById(R.id.reject_call_waiting_btn);
        acceptCallButton = findViewById(R.id.accept_call_waiting_btn);
        callerNameText = findViewById(R.id.view_voip_contact_call_waiting_name);
        messageText = findViewById(R.id.view_voip_contact_call_waiting_message);
        forwardedText = findViewById(R.id.view_voip_call_forwarded);
        // The accept image button gets no listener here. bindCallData attaches one, and which one
        // depends on whether another call is ongoing.
        rejectCallImageButton.setOnClickListener(new RejectImageClickListener(this));
        rejectCallButton.setOnClickListener(new RejectButtonClickListener(this));
        acceptCallButton.setOnClickListener(new AcceptButtonClickListener(this));
        // A missing extras bundle is not logged; it simply leaves voipCall null.
        Bundle voipIntentExtras = getIntent().getExtras();
        if (voipIntentExtras != null) {
            String callId = voipIntentExtras.getString("call_id");
            if (StringUtils.isEmpty(callId)) {
                logger.w(Pair.create("WaitingVoipSessionPopupActivity", "initResolver")
                        , "VOIP|VOIP_Call", "callId is empty");
            } else {
                // Looks the call up by id in STWCallManager. Its return value is used as is, so an
                // unknown id also ends in bindCallData closing the pop-up.
                voipCall = STWCallManager.getInstance().getCallWithID(callId);
            }
        }
        // Runs even when voipCall is null, because bindCallData is the place that handles that
        // case by calling finish.
        bindCallData();
    }

    @Override
    public void onDestroy() {
        STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionPopupActivity",
                "onDestroy"), "EMERGENCY", "onDestroy() ");
        // Dropping the reference here makes any later enableProximitySensor call take its null
        // branch.
        proximitySensorManager = null;
        super.onDestroy();
    }

    /**
     * Manage the received voip-event
     *
     * @param event the received voip-session-event that generate this action
     */
    @Override
    public void onMainEventReceived(@Nullable MainEvent event) {
        // A null event is logged and ignored, so the pop-up stays in its current state.
        if (event == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("WaitingVoipSessionPopupActivity", "onMainEventReceived")
                    , "MESSAGE", "event is null, abort event received");
            return;
        }
        int action = event.action;
        STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionPopupActivity", "onMainEventReceived")
                , "MESSAGE", "event received with action = " + action);
        // Only three action codes are handled: one rebinds the call data, one re-enables the
        // buttons and one closes the pop-up. Any other code is logged above and otherwise ignored.
        switch (action) {
            case 2097:
                STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionPopupActivity",
                        "onMainEventReceived"), "NETWORK",
                        "WaitingVoipSessionPopupActivity : WAITING_VOIP_SESSION_NEED_UPDATE");
                // Rebinding reruns the whole of bindCallData, including the null check, so the
                // pop-up closes if voipCall is null.
                bindCallData();
                break;
            case 2059:
                STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionPopupActivity",
                        "onMainEventReceived"), "NETWORK",
                        "WaitingVoipSessionPopupActivity : WAITING_VOIP_SESSION_ABORT_ACCEPT_SESSION");
                // Turns all four accept and reject buttons back on so the user can choose again.
                setButtonsEnabled(true);
                break;
            case 2058:
                STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionPopupActivity",
                        "onMainEventReceived"), "NETWORK",
                        "WaitingVoipSessionPopupActivity : WAITING_VOIP_SESSION_CANCEL_POPUP_ACTIVITY");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionPopupActivity", "onPause")
                , "EMERGENCY", "onPause() ");
        super.onPause();
    }

    @Override
    public void onResume() {
        // Enabled before the pending-accept check, so the sensor is active for the whole time the
        // screen is visible.
        enableProximitySensor(true);
        // Starts the call only when SessionState has a pending accept and no current call. The
        // false flag and attach(this) are passed to VoipCallStarter exactly as shown.
        if (SessionState.getInstance().hasPendingAccept
                && SessionState.getInstance().currentCall == null) {
            VoipCallStarter voipCallStarter = new VoipCallStarter(this, voipCall, false);
            VoipCallStarter.attach(this);
            voipCallStarter.start();
        }
        // The superclass onResume runs after this class's own work, not before it.
        super.onResume();
    }

    @Override
    public void onStop() {
        // Mirrors onResume. onStop rather than onPause turns the sensor off, so it stays on while
        // the activity is paused but still visible.
        enableProximitySensor(false);
        super.onStop();
    }

    /**
     * Changes all four buttons together, whichever pair is visible for the current call type.
     */
    public void setButtonsEnabled(boolean enabled) {
        rejectCallImageButton.setEnabled(enabled);
        acceptCallImageButton.setEnabled(enabled);
        rejectCallButton.setEnabled(enabled);
        acceptCallButton.setEnabled(enabled);
    }

    /**
     * True calls setSensorEnabled(true, true) and false calls setSensorEnabled(false, false).
     * There is no mixed combination.
     */
    public final void enableProximitySensor(boolean enabled) {
        STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionPopupActivity",
                "enableProximitySensor"), "EMERGENCY", "enableProximitySensor value :" + enabled);
        if (proximitySensorManager != null) {
            if (enabled) {
                proximitySensorManager.setSensorEnabled(true, true);
            } else {
                proximitySensorManager.setSensorEnabled(false, false);
            }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("WaitingVoipSessionPopupActivity",
                    "enableProximitySensor"), "EMERGENCY", "mProximitySensorManager is null ");
        }
    }

    /**
     * Safe to call more than once. The accept icon and the accept listener are set again on every
     * call, but other settings, such as button visibility and the forwarded text, are only changed
     * when a case applies.
     */
    public void bindCallData() {
        // A pop-up without a call has nothing to show, so it closes right away.
        if (voipCall == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("WaitingVoipSessionPopupActivity",
                    "initData"), "VOIP|VOIP_Call", "mVoipCallWaiting value = null");
            finish();
            return;
        }

        // Resets the default icon first because the video case replaces it, and a later rebind
        // could follow a different case.
        acceptCallImageButton.setImageResource(R.drawable.ic_call_accept);
        // Stays 1 for call types that do not count participants, so those get the single-contact
        // image logic further down.
        int countParticipant = 1;
        switch (voipCall.getCurrentCallType()) {
            case 1:
                messageText.setText(R.string.voip_feature_waiting_call_title);
                // If there is a transferor, its address is resolved to a phone item and then to a
                // contact. The forwarded text is shown only when both lookups succeed; otherwise
                // nothing is shown and nothing is logged.
                String callTransferor = voipCall.getCallTransferor();
                if (!StringUtils.isEmpty(callTransferor)) {
                    STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionPopupActivity",
                            "initData"), "VOIP|VOIP_Call", "Waiting call is transferring");
                    PhoneItem transferorPhoneItem = VoipCallUtil.getPhoneItemFromAddress(this, callTransferor);
                    if (transferorPhoneItem != null) {
                        STWContactManager contactManager = STWContactManager.getInstance();
                        ContactItem transferor = contactManager.getSingleContactByPhoneItem(MainApplication.getContext()
                                , transferorPhoneItem);
                        if (transferor != null) {
                            String transferorDisplayName = contactManager.getDisplayNameForContactItem(MainApplication.getContext()
                                    , transferor);
                            forwardedText.setVisibility(View.VISIBLE);
                            forwardedText.setText(getString(R.string.voip_call_transfer_incoming_transferred_call
                                    , transferorDisplayName));
                        }
                    }
                }
                break;
            case 2:
                messageText.setText(R.string.video_call_voip_video_call);
                acceptCallImageButton.setImageResource(R.drawable.ic_video_call_accept);
                break;
            case 4:
                VoipParticipantList voipParticipantList = voipCall.getVoipParticipantList();
                if (voipParticipantList != null) {
                    // Adds attending and invited participants together. For example, 2 attending
                    // plus 1 invited gives 3, which picks the one-to-many title here and the group
                    // icon below. With no list, the count stays 1.
                    countParticipant = voipParticipantList.getVoipAttendingParticipant().size()
                            + voipParticipantList.getVoipInvitedParticipant().size();
                }
                // Type 4 is cast to STWPTTCall. An emergency call takes priority over the
                // participant count and gets red emergency colours on both the window and the
                // container.
                boolean isEmergencyCall = ((STWPTTCall) voipCall).isEmergencyCall();
                if (isEmergencyCall) {
                    messageText.setText(R.string.emergency_call_session_title);
                    getWindow().setBackgroundDrawableResource(R.color.emergency_dialog_background);
                    containerView.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (countParticipant == 1) {
                    messageText.setText(R.string.voip_feature_waiting_walkie_talkie_one_to_one_title);
                } else {
                    messageText.setText(R.string.voip_feature_waiting_walkie_talkie_one_to_many_title);
                }
                break;
            case 3:
                messageText.setText(R.string.video_streaming_second_call_subtitle);
                if (voipCall != null) {
                    // For type 3, the call is cast to STWLiveStreamCall. Capture source 3 shows
                    // the screen-sharing text; sources 1, 2 and 4 to 6 keep the streaming
                    // subtitle, and any other source keeps the subtitle set just above.
                    switch (((STWLiveStreamCall) voipCall).getCallerVideoCaptureSource()) {
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                        case 6:
                            messageText.setText(R.string.video_streaming_second_call_subtitle);
                            break;
                        case 3:
                            messageText.setText(R.string.wants_start_screen_sharing);
                            break;
                        default:
                            break;
                    }
                }

                // This type uses the text buttons instead of the image buttons. That matters
                // because the accept listener set at the end of this method goes only on the image
                // button.
                rejectCallImageButton.setVisibility(View.GONE);
                acceptCallImageButton.setVisibility(View.GONE);
                rejectCallButton.setVisibility(View.VISIBLE);
                acceptCallButton.setVisibility(View.VISIBLE);
                break;
            case 6:
                // Counts participants the same way as type 4, but only to choose between the
                // one-to-one and one-to-many conference titles.
                voipParticipantList = voipCall.getVoipParticipantList();
                if (voipParticipantList != null) {
                    countParticipant = voipParticipantList.getVoipAttendingParticipant().size()
                            + voipParticipantList.getVoipInvitedParticipant().size();
                }
                if (countParticipant == 1) {
                    messageText.setText(R.string.voip_feature_waiting_conference_call_one_to_one_title);
                } else {
                    messageText.setText(R.string.voip_feature_waiting_conference_call_one_to_many_title);
                }
                break;
            case 7:
                STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionPopupActivity",
                        "initData"), "VOIP|VOIP_Call", "Waiting call is an ambient listening call");
                // Ambient listening calls get their own message and colours on both the window and
                // the container, with no participant count.
                messageText.setText(R.string.emergency_ambient_listening_call_session_title);
                getWindow().setBackgroundDrawableResource(R.color.emergency_ambient_listening_dialog_background);
                containerView.setBackgroundColor(getResources().getColor(R.color.emergency_ambient_listening_call_bg_color));
                break;
            default:
                break;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionPopupActivity", "setImageCallerContact")
                , "VOIP|VOIP_Call", "countParticipant value : " + countParticipant);
        // Participant lists are fetched by state: 3 for invited, 5 for attending, 6 for
        // disconnected and 7 for forwarded. Any of them may be null or empty.
        final ArrayList<PhoneItem> invitedItems = voipCall.getParticipantByState(3);
        final ArrayList<PhoneItem> attendingItems = voipCall.getParticipantByState(5);
        final ArrayList<PhoneItem> disconnectedItems = voipCall.getParticipantByState(6);
        final ArrayList<PhoneItem> forwardedItems = voipCall.getParticipantByState(7);
        boolean isTransferorFieldEmpty = StringUtils.isEmpty(voipCall.getCallTransferor());
        PhoneItem callerPhoneItem = null;
        // With no transferor, the call's own caller item is used. With a transferor, the first
        // entry of the first non-empty list is used, in the order invited, attending,
        // disconnected, forwarded. For example, if invited is empty and attending is [A, B], A is
        // shown.
        if (isTransferorFieldEmpty) {
            callerPhoneItem = voipCall.getCallerPhoneItem();
        } else if (invitedItems != null && !invitedItems.isEmpty()) {
            callerPhoneItem = invitedItems.get(0);
        } else if (attendingItems != null && !attendingItems.isEmpty()) {
            callerPhoneItem = attendingItems.get(0);
        } else if (disconnectedItems != null && !disconnectedItems.isEmpty()) {
            callerPhoneItem = disconnectedItems.get(0);
        } else if (forwardedItems != null && !forwardedItems.isEmpty()) {
            callerPhoneItem = forwardedItems.get(0);
        }
        // If no caller item is found, the name and image keep their earlier contents and only a
        // warning is logged.
        if (callerPhoneItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("WaitingVoipSessionPopupActivity",
                    "setImageCallerContact"), "VOIP|VOIP_Call", "callerPhoneItem " + " is null");
        } else {
            String contactId = callerPhoneItem.getSystemContactId();
            // The contact manager is asked for a name only when the phone item has a system
            // contact id; otherwise displayName is null.
            String displayName = (StringUtils.isEmpty(contactId)) ? null : STWContactManager
                    .getInstance().getDisplayName(this, callerPhoneItem);
            if (StringUtils.isEmpty(displayName)) {
                // With no name, the generic image and the display number are used. A later step
                // can still replace that image with the group icon or the contact's picture.
                callerImageView.setImageResource(R.drawable.contact_generic_man_4);
                displayName = callerPhoneItem.getDisplayNumber();
            }
            callerNameText.setText(displayName);
            // With more than one participant, the group icon replaces any contact image, but the
            // caller name set above stays in place.
            if (countParticipant > 1) {
                callerImageView.setImageResource(R.drawable.ic_group_deactivate);
            } else {
                // The contact picture is loaded only when a contact id exists, and it is tied to
                // this activity's lifecycle.
                if (!StringUtils.isEmpty(contactId)) {
                    ContactItem ci = STWContactManager.getInstance().getSingleContactByPhoneItem(this, callerPhoneItem);
                    DefaultContactIconResources resources = ContactUtil.getDefaultIconResources(this);
                    STWContactManager.getInstance().loadContactPicture(this, getLifecycle(), callerImageView, ci, resources);
                }

            }
        }
        boolean existOngoingCellularCall = STWCallManager.getInstance().existOngoingCellularCall();
        boolean existOngoingConferenceCall = ConferenceCallUtils.existOngoingConferenceCall();
        STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionPopupActivity", "setViewCalling")
                , "VOIP|VOIP_Walkie_Talkie", "existOngoingCellularCall = " + existOngoingCellularCall
                        + ", existOngoingConferenceCall = " + existOngoingConferenceCall);
        // If the call status is 1 and a cellular or conference call is ongoing, the accept image
        // is dimmed to half opacity and gets the busy listener. In every other case it is fully
        // opaque and gets the normal accept listener.
        if (voipCall.getCallStatus() == 1
                && (existOngoingCellularCall || existOngoingConferenceCall)) {
            acceptCallImageButton.setAlpha(0.5f);
            AcceptWhileBusyClickListener acceptCallListener = new AcceptWhileBusyClickListener(this);
            acceptCallImageButton.setOnClickListener(acceptCallListener);
        } else {
            acceptCallImageButton.setAlpha(1f);
            AcceptCallClickListener acceptCallListener = new AcceptCallClickListener(WaitingVoipSessionPopupActivity.this);
            acceptCallImageButton.setOnClickListener(acceptCallListener);
        }
    }

    @Override
    public int getScreenId() {
        // Fixed screen id returned to the base activity for this screen.
        return 57;
    }
}
