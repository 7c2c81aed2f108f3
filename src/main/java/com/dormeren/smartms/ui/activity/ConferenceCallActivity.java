/*
 * Runs the conference call screen. It binds a VoipConferenceCallView from the layout and builds,
 * on demand, listeners for session state, participant events and the video streaming session.
 * Those listeners pass each event to the view and, when it is visible, to the participant detail
 * fragment. Contact updates are registered in onCreate, removed in onDestroy, and redraw the
 * participant list through onAccountChanged. New participants come back as an activity result and
 * are invited on the call found by callId, a field that onParticipantInvited can replace with a
 * new session id. When a session stops, the screen shows an ended message, disables the controls
 * and posts an idle runnable after two seconds; releaseResources cancels it.
 */
package com.dormeren.smartms.ui.activity;

import app.util.ContactUtil;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.call.SessionParticipantEventListener;
import com.dormeren.smartms.lib.core.api.call.SessionStateListener;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactUpdateListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.network.voip.STWConferenceCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.voip.VoipConferenceCallInfoTextView;
import com.dormeren.smartms.ui.view.voip.VoipConferenceCallView;
import com.teamontherun.R;

import com.dormeren.smartms.lib.core.api.call.CellularCallListener;
import app.client.core.ui.activity.ConcurrentCallListener;
import app.client.core.ui.adapter.ConferenceParticipantAdapter;
import com.dormeren.smartms.voip.ui.fragment.VoipSessionContactsDetailDialogFragmentKt;
import app.media.AudioOutputManager;
import app.client.core.ui.view.voip.ActionIdleRunnable;
import app.client.core.ui.view.voip.VolumeLevelUpdater;
import app.client.core.util.CallLauncher;
import app.util.VoipCallUtil;
import app.client.core.util.ConferenceCallUtils;
import app.util.StringUtils;
import app.timer.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * <p>
 * A screen to display two or many conference call details
 * </p>
 *
 */
public class ConferenceCallActivity extends BaseVoipActivity {
    /**
     * Bound in initViews from the layout. Most callbacks check it for null before use because
     * events can arrive before it is bound. Its handlerActionIdle field also acts as the marker
     * that the ended view and its idle delay are already pending.
     */
    public VoipConferenceCallView conferenceCallView;

    /**
     * Participant detail dialog. Callbacks refresh its list only when it is non-null and visible,
     * so a hidden or absent dialog is skipped without error.
     */
    public VoipSessionContactsDetailDialogFragmentKt contentFragment;


    /**
     * Registered with STWContactManager in onCreate and removed in onDestroy. Only subscriber-list
     * and single-contact changes are acted on, and both go to onAccountChanged so participant
     * names taken from contact data are redrawn.
     */
    public final STWContactUpdateListener contactUpdateListener = new STWContactUpdateListener() {
        @Override
        public void onGroupListUpdated() {
            // Nothing to do here
        }

        @Override
        public void onSubscriberListUpdated() {
            STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "onSubscriberListUpdated"),
                    "VOIP|VOIP_Channel",
                    "update UI : INSERT_CUG_SUBSCRIBERS_COMPLETED");
            // Subscriber names may have changed, so every participant row is redrawn rather than a
            // single entry.
            onAccountChanged();
        }

        @Override
        public void onSingleContactsUpdated(@NonNull String contactId) {
            STWLoggerHelper.LOGGER.i(Pair.create("ConferenceCallActivity", "onSingleContactsUpdated"),
                    "SETTINGS|SETTINGS_USER", "contact updated ");
            // The contactId is not read: any single contact update redraws the whole participant
            // list and the visible fragment.
            onAccountChanged();
        }

        @Override
        public void onLocalContactUpdated() {
            // Nothing to do here
        }

        @Override
        public void onSubscribersDeletedFromOrganisation(@NonNull List<String> subscriberIds) {
            // Nothing to do here
        }
    };


    @Override
    public int getLayoutResId() {
        // initViews looks up view_voip_conference_call in this layout, so the layout must contain
        // that id.
        return R.layout.activity_conference_call;
    }

    @Override
    public int getScreenId() {
        return 65;
    }

    @Override
    public void onEventResult(int event, @Nullable Object returnedObject) {
        // Only three event codes are handled. Each one touches the conference view only and is
        // skipped while the view is not bound. Every other code falls to the default branch and is
        // ignored.
        switch (event) {
            case 2056: // THREAD_NEED_REFRESH
                STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "updateUI"), "VOIP", "Observer: " + "THREAD_NEED_REFRESH");
                if (conferenceCallView != null) {
                    conferenceCallView.enableAddContactButton();
                }
                break;
            case 2035: // ALLOW_VOIP_FEATURE_CHANGE
                STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "updateUI"), "EMERGENCY", "Observer: " + "ALLOW_VOIP_FEATURE_CHANGE");
                if (conferenceCallView != null) {
                    conferenceCallView.checkVideoStreamingButtonVisibility();
                }
                break;
            case 2060: // DISPLAY_VIDEO_STREAMING_HEADER_BAR
                STWLoggerHelper.LOGGER.i(Pair.create("ConferenceCallActivity", "updateUI"), "VOIP", " Observer : " + "DISPLAY_VIDEO_STREAMING_HEADER_BAR ");
                if (conferenceCallView != null) {
                    // Passes false here, whereas initViews and the video streaming stop handler
                    // pass true to the same method.
                    conferenceCallView.enableVideoStreamingButton(false);
                }
                break;
            default:
                // Do nothing
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Super runs first, so the base class receives every result, including those this method
        // does not handle.
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 1826 is handled. Cancelled results and other request
        // codes end after the super call.
        if (requestCode == 1826 && resultCode == Activity.RESULT_OK) {
            STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "onActivityResult"), "VOIP|VOIP_Conference_Call", "Request Code : VOIP_CONTACT_REQUEST_CODE, Result Code : OK");
            // A missing intent or extras bundle ends handling silently, and no invitation is sent.
            if (data == null || data.getExtras() == null) {
                return;
            }
            Bundle extras = data.getExtras();
            ArrayList<PhoneItem> invitedPhoneList = extras.getParcelableArrayList("invitedPhones");
            ArrayList invitedGroupList = extras.getParcelableArrayList("invitedgroups");
            String externalPhoneNumber = extras.getString("invitedExternalPhone");
            // Null lists become empty so the emptiness test and the size logging below cannot
            // throw. For example, a result carrying only an external number logs sizes 0 and 0.
            if (invitedPhoneList == null) {
                invitedPhoneList = new ArrayList<>();
            }
            if (invitedGroupList == null) {
                invitedGroupList = new ArrayList<>();
            }
            // When no phone, no group and no external number was chosen, only a warning is logged
            // and nothing is invited.
            if (invitedPhoneList.isEmpty() && invitedGroupList.isEmpty() && StringUtils.isEmpty(externalPhoneNumber)) {
                STWLoggerHelper.LOGGER.w(Pair.create("ConferenceCallActivity", "onActivityResult"), "VOIP|VOIP_Conference_Call", "no phone/contact is selected");
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "onActivityResult"), "VOIP|VOIP_Conference_Call", "invitedPhoneList.size() = " + invitedPhoneList.size() + " , invitedGroupList.size() = " + invitedGroupList.size());
                // An external number takes precedence. If one is present, the selected phones and
                // groups are ignored and only that number is invited.
                if (StringUtils.isEmpty(externalPhoneNumber)) {
                    // Phones and groups are flattened into one recipient id array and invited
                    // under the group conversation name, with no external numbers.
                    String[] separatedCalls = ContactUtil.getRecipientIds(invitedPhoneList, invitedGroupList);
                    // The call is looked up by the current callId, which onParticipantInvited may
                    // already have switched to a newer session.
                    STWCallManager.getInstance().inviteNewParticipants(this, separatedCalls,
                            null, getString(R.string.voip_conference_call_group_conversation_name), STWCallManager.getInstance().getCallWithID(callId), null);
                } else {
                    // The external number goes in as a one-element array in the second slot, with
                    // no recipient ids and no conversation name.
                    STWCallManager.getInstance().inviteNewParticipants(this, null,
                            new String[]{externalPhoneNumber}, null, STWCallManager.getInstance().getCallWithID(callId), null);
                }
            }


        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregistration in onDestroy, so the listener is attached for the lifetime
        // of this activity instance.
        STWContactManager.getInstance().registerContactListUpdatesListener(contactUpdateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "onDestroy"), "VOIP|VOIP_Conference_Call",
                " Conference call is destroyed");
        // Uses the current callId, which may differ from the id the screen opened with if an
        // invitation switched sessions. The call may already be gone from the manager, so the
        // timer listener is only detached when the lookup returns a call.
        STWVCall call = STWCallManager.getInstance().getCallWithID(callId);
        if (call != null) {
            call.unregisterForVoipCallTimerListener(conferenceCallView);
        }
        // Undoes the onCreate registration so contact updates stop reaching this destroyed
        // activity.
        STWContactManager.getInstance().unregisterContactListUpdatesListener(contactUpdateListener);
    }

    @Override
    public void onNewIntent(@Nullable Intent intent) {
        super.onNewIntent(intent);
        STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "onNewIntent"), "VOIP|VOIP_Conference_Call",
                "New intent is received");
    }

    @Override
    public void onPause() {
        STWLoggerHelper.LOGGER.i(Pair.create("ConferenceCallActivity", "onPause"), "VOIP|VOIP_Conference_Call",
                " Conference Call is onPause");
        // Releases the audio output binding that onCallReady made to the speaker button. This runs
        // on every pause, before super.onPause.
        AudioOutputManager.INSTANCE.release();
        super.onPause();
    }

    @Override
    public void onStop() {
        STWLoggerHelper.LOGGER.i(Pair.create("ConferenceCallActivity", "onStop"), "VOIP|VOIP_Conference_Call",
                " Conference Call is stopped");
        super.onStop();
    }

    @Override
    public void releaseResources() {
        // Cancels the end-of-session ActionIdleRunnable posted by onSessionStopped and clears the
        // handler field. Clearing it also reopens the gate that onSessionStopped checks, so a
        // later stop event can redraw the ended view.
        if (conferenceCallView != null) {
            Handler handlerActionIdle = conferenceCallView.handlerActionIdle;
            if (handlerActionIdle != null) {
                // A null token removes every callback and message queued on this handler, not only
                // the idle runnable.
                handlerActionIdle.removeCallbacksAndMessages(null);
                conferenceCallView.handlerActionIdle = null;
                STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "cancelHandlerActionIdle"),
                        "VOIP|VOIP_Conference_Call", "  removeCallbacksAndMessages before the end of the 2sec delay");
            }
        }
    }

    @Override
    public void updateMuteState(boolean isMute) {
        // The isMute flag is not read. A mute change only makes the view recompute the geolocation
        // button.
        STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "dispatchManagerStatusChanged"), "EMERGENCY", "Observer: " + "ALLOW_DISPATCH_MANAGER_CHANGED");
        if (conferenceCallView != null) {
            conferenceCallView.enableGeolocationButton();
        }
    }

    @Override
    public void handleOngoingCallResult(boolean isOngoingCall) {
        // The flag is passed straight to the streaming button. There is no null check here, so
        // this relies on initViews having already bound the view.
        conferenceCallView.enableVideoStreamingButton(isOngoingCall);
    }

    //initializing the listener of the session
    @Override
    public void updateViewState() {
        // Each of the three listeners is built only while its field is null, so repeated calls
        // reuse the same instances. The session id is still pushed to the view on every call.
        if (sessionStateListener == null) {
            // Main call listener. It moves the view through the calling, in-call, hold, resume,
            // reconnect and stopped states and mirrors connection changes into the detail
            // fragment.
            sessionStateListener = new SessionStateListener() {
                @Override
                public void onQosChanged(@NonNull STWVCall voipCall) {
                    STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
                    delegate.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", "onQosChanged");
                    if (conferenceCallView != null) {
                        ImageView qosIndicatorView = conferenceCallView.networkQualityIndicator;
                        // QoS is drawn only while the indicator is visible.
                        // onParticipantReconnecting sets it INVISIBLE for a single-participant
                        // session, and QoS updates are then dropped until something shows the
                        // indicator again.
                        if (qosIndicatorView != null && qosIndicatorView.getVisibility() == View.VISIBLE) {
                            int qosIndicator = voipCall.getQosIndicator();
                            delegate.d(Pair.create("VoipConferenceCallView", "onCheckQos"), "VOIP|VOIP_Conference_Call",
                                    "qosIndicator value : " + qosIndicator);
                            conferenceCallView.networkQualityIndicator.setQualityLevel(qosIndicator);
                        }
                    }
                }

                @Override
                public void onAudioPlayVolumeChanged(@NonNull STWVCall voipCall) {
                    if (conferenceCallView != null) {
                        int audioVolumePlay = voipCall.getAudioVolumePlay();
                        // The play volume is read on the callback thread and passed by value into
                        // a VolumeLevelUpdater for the view, which TaskExecutor then runs.
                        TaskExecutor.execute(new VolumeLevelUpdater(conferenceCallView, audioVolumePlay));
                    }
                }

                @Override
                public void onSessionStarted(@NonNull STWVCall voipCall) {
                    // Do nothing
                }


                @Override
                public void calling(@NonNull STWVCall voipCall) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", " calling event received");
                    if (conferenceCallView != null) {
                        // The cast requires every call sent to this screen to be an
                        // STWConferenceCall. Any other STWVCall would throw ClassCastException
                        // here and in the similar handlers below.
                        conferenceCallView.setViewCalling((STWConferenceCall) voipCall);
                    }
                }

                @Override
                public void inCall(@NonNull STWVCall voipCall) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", " in call event received");
                    if (conferenceCallView != null) {
                        conferenceCallView.setViewIncall((STWConferenceCall) voipCall);
                    }
                    // On reaching the in-call state, removes the cellular call listener that
                    // onCallReady may have registered while the status was 1.
                    unregisterCellularCallListener();
                }

                @Override
                public void onAllSessionsReconnecting() {
                    //do nothing
                }

                @Override
                public void onSessionReconnecting(@NonNull STWVCall voipCall) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", " init Event");
                    if (conferenceCallView != null) {
                        // Reconnecting, connected, on-hold and resumed all follow the same
                        // pattern: update the view for the whole session, then refresh the
                        // fragment if it is shown.
                        conferenceCallView.setSessionReconnecting((STWConferenceCall) voipCall);
                    }
                    if (contentFragment != null && contentFragment.isVisible()) {
                        contentFragment.refreshParticipantList();
                    }
                }

                @Override
                public void onSessionConnected(@NonNull STWVCall voipCall) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", " Session Connected");
                    if (conferenceCallView != null) {
                        conferenceCallView.setSessionConnected((STWConferenceCall) voipCall);
                    }
                    if (contentFragment != null && contentFragment.isVisible()) {
                        contentFragment.refreshParticipantList();
                    }
                }

                @Override
                public void onSessionStopped(@NonNull VoipSessionItem sessionItem) {
                    // -1 is the default when no session item is given. It lands in the same
                    // generic ended message as codes 1 and 5.
                    int reason = -1;
                    if (Objects.nonNull(sessionItem)) {
                        reason = sessionItem.getEndCallStatus();
                    }
                    // A local copy keeps this long handler working on one view even if the field
                    // is reassigned meanwhile.
                    VoipConferenceCallView view = conferenceCallView;
                    if (view != null) {
                        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
                        delegate.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                                "VOIP|VOIP_Conference_Call", "reason value : " + reason);
                        // A non-null handlerActionIdle means the ended view and its idle delay are
                        // already in place. Repeated stop events are then ignored until
                        // releaseResources clears the field.
                        if (view.handlerActionIdle == null) {
                            // The previous info and session views are cleared before any branch
                            // writes its message, so a branch that sets nothing leaves them empty.
                            view.infoText.clearInfos();
                            view.clearSessionViews();
                            // The reason code picks the status text. Codes 6 and 7 share a branch,
                            // and unlisted codes such as 10 or 12 fall to the default branch.
                            switch (reason) {
                                // Only logged. No message is set, so the cleared info stays empty
                                // while the controls are disabled below.
                                case -2:
                                    delegate.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                                            "VOIP|VOIP_Conference_Call",
                                            " Voip Status : OUTGOING_CALL_UNAUTHORIZED_DU_TO_NO_NETWORK ");
                                    break;
                                case -1:
                                case 1:
                                case 5:
                                    // Puts the generic ended text in the detail slot with an empty
                                    // title. messageText is emptied and its compound drawables
                                    // removed so no old icon remains.
                                    view.setTextMessageInfo("",
                                            view.getContext().getString(R.string.voip_conference_call_ended), 0);
                                    view.messageText.setText("");
                                    view.messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                                    break;
                                case 2:
                                    delegate.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                                            "VOIP|VOIP_Conference_Call", " Voip Status : UNANSWERING ");
                                    // Unlike the generic ended branches, this leaves messageText
                                    // and its drawables as they were. Code 4 below does the same.
                                    view.setTextMessageInfo("",
                                            view.getContext().getString(R.string.voip_status_no_answer), 0);
                                    break;
                                case 3:
                                    delegate.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                                            "VOIP|VOIP_Conference_Call", " Voip Status : DECLINED ");
                                    // The declined text is set, and messageText and its drawables
                                    // are also cleared, as in the generic ended branch.
                                    view.setTextMessageInfo("",
                                            view.getContext().getString(R.string.voip_status_contact_declined), 0);
                                    view.messageText.setText("");
                                    view.messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                                    break;
                                case 4:
                                    delegate.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                                            "VOIP|VOIP_Conference_Call", " Voip Status : BUSY ");
                                    view.setTextMessageInfo("",
                                            view.getContext().getString(R.string.voip_status_contact_busy), 0);
                                    break;
                                case 6:
                                    // Code 6 logs its own line and then falls through into 7. It
                                    // therefore also logs the CUG_DENIED line and shows the same
                                    // not-allowed text.
                                    delegate.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                                            "VOIP|VOIP_Conference_Call", " Voip Status : FEATURE_NOT_ALLOWED ");
                                    // falls through
                                case 7: {
                                    delegate.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                                            "VOIP|VOIP_Conference_Call", " Voip Status : CUG_DENIED ");
                                    ConferenceParticipantAdapter adapter = view.participantAdapter;
                                    // The plural text is used when the adapter holds more than one
                                    // participant: with 3 participants the title is the
                                    // multiple-contacts string filled with "3". A missing adapter,
                                    // a null list, or 0 or 1 entries all use the single-contact
                                    // text filled with "1".
                                    if (adapter != null && adapter.getParticipants() != null
                                            && view.participantAdapter.getParticipants().size() > 1) {
                                        view.setTextMessageInfo(view.getContext()
                                                        .getString(R.string.voip_conference_call_multiple_contacts,
                                                                String.valueOf(view.participantAdapter.getParticipants().size())),
                                                view.getContext()
                                                        .getString(R.string.voip_conference_many_contacts_invited_not_allowed),
                                                0);
                                    } else {
                                        view.setTextMessageInfo(view.getContext()
                                                        .getString(R.string.voip_conference_call_one_contact, "1"),
                                                view.getContext()
                                                        .getString(R.string.voip_conference_call_one_contact_invited_not_allowed),
                                                0);
                                    }
                                    break;
                                }
                                case 8:
                                    delegate.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                                            "VOIP|VOIP_Conference_Call", " Voip Status : NO_NETWORK ");
                                    // The no-network suffix is appended directly to the ended
                                    // text, with no separator added here.
                                    view.setTextMessageInfo("",
                                            view.getContext().getString(R.string.voip_conference_call_ended)
                                                    + view.getContext().getString(R.string.voip_call_status_no_network), 0);
                                    view.messageText.setText("");
                                    view.messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                                    break;
                                case 9:
                                    // Code 9 gives the same text as the generic branch.
                                    // onCallReady also passes 9 to setViewSessionEnded for a call
                                    // whose status is 4.
                                    view.setTextMessageInfo("",
                                            view.getContext().getString(R.string.voip_conference_call_ended), 0);
                                    view.messageText.setText("");
                                    view.messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                                    break;
                                case 11:
                                    delegate.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                                            "VOIP|VOIP_Conference_Call", " Voip Status : UNKNOWN_SESSION_ID ");
                                    // Code 11 logs its status line, then shows the same generic
                                    // ended text and clears messageText and its drawables.
                                    view.setTextMessageInfo("",
                                            view.getContext().getString(R.string.voip_conference_call_ended), 0);
                                    view.messageText.setText("");
                                    view.messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                                    break;
                                default:
                                    // Unknown reasons call setInfos on the info text directly with
                                    // a null detail, rather than setTextMessageInfo.
                                    view.infoText.setInfos(view.getResources().getString(R.string.conference_call_option),
                                            null, 0);
                                    break;
                            }
                            // The controls are disabled for every reason, including -2 and the
                            // default branch.
                            view.disableCallControls();
                            if (view.handlerActionIdle == null) {
                                // new Handler() uses the Looper of the thread running this
                                // callback. The runnable fires after 2000 ms unless
                                // releaseResources cancels it first, and this field is the gate
                                // tested at the top of the handler.
                                view.handlerActionIdle = new Handler();
                                view.handlerActionIdle.postDelayed(new ActionIdleRunnable(view), 2000L);
                            }
                        }
                    }
                }

                @Override
                public void onVoipSessionClosed(@NonNull VoipSessionItem sessionItem) {
                    //do nothing
                }

                @Override
                public void onSessionOnHold(@NonNull STWVCall voipCall) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", " SESSION_ONHOLD");
                    if (conferenceCallView != null) {
                        conferenceCallView.setSessionOnHold((STWConferenceCall) voipCall);
                    }
                    if (contentFragment != null && contentFragment.isVisible()) {
                        contentFragment.refreshParticipantList();
                    }
                }

                @Override
                public void onSessionStoppedToMerge(@NonNull VoipSessionItem voipSessionItem) {
                    //do nothing
                }

                @Override
                public void onSessionResumed(@NonNull STWVCall voipCall) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Call", " SESSION_RESUMED");
                    if (conferenceCallView != null) {
                        conferenceCallView.setSessionResumed((STWConferenceCall) voipCall);
                    }
                    if (contentFragment != null && contentFragment.isVisible()) {
                        contentFragment.refreshParticipantList();
                    }
                }

                @Override
                public void onSessionAnsweredFromOtherDevice(@NonNull String callID) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "onSessionAnsweredFromOtherDevice"), "VOIP|VOIP_Conference_Call", "Session Answered From Other Device");
                    // The session was answered on another device, so this screen closes without
                    // any view update.
                    finish();
                }

                @Override
                public void onAudioCaptureVolumeChanged(@NonNull STWVCall voipCall) {
                    //do nothing
                }

                @Override
                public void onAudioOutputChanged() {
                    if (conferenceCallView != null) {
                        // Audio output changes go to the view. The video streaming listener below
                        // does the same for its own session.
                        conferenceCallView.refreshAudioOutput();
                    }
                }


            };
        }
        if (null == participantEventListener) {
            // Per-participant listener. Connect and reconnect are drawn here after a contact
            // lookup; the other events go to the view's setNewParticipant methods. Every event
            // refreshes the fragment if it is visible.
            participantEventListener = new SessionParticipantEventListener() {
                @Override
                public void onParticipantConnected(@NonNull STWVCall session, @NonNull String phoneNumber, int participantCallID) {
                    STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
                    delegate.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", " onParticipantConnected");
                    VoipConferenceCallView view = conferenceCallView;
                    if (view != null) {
                        // An empty number skips all view updates, but the fragment refresh below
                        // still runs.
                        if (StringUtils.isEmpty(phoneNumber)) {
                            delegate.w(Pair.create("VoipConferenceCallView", "handleParticipantConnected"),
                                    "VOIP|VOIP_Conference_Call", "phoneItem is null ");
                        } else {
                            // The number is turned into a PhoneItem and then into a contact.
                            // Without a matching contact, the phone's display number is used as
                            // the name.
                            PhoneItem phoneItem = VoipCallUtil.getPhoneItem(view.getContext(), phoneNumber);
                            if (phoneItem == null) {
                                delegate.w(Pair.create("VoipConferenceCallView", "handleParticipantConnected"),
                                        "VOIP|VOIP_Channel", "participant phone item is null");
                            } else {
                                ContactItem contactItem = STWContactManager.getInstance()
                                        .getSingleContactByPhoneItem(view.getContext(), phoneItem);
                                String displayName;
                                if (contactItem != null) {
                                    displayName = STWContactManager.getInstance()
                                            .getDisplayNameForContactItem(view.getContext(), contactItem);
                                } else {
                                    displayName = phoneItem.getDisplayNumber();
                                }
                                int totalParticipantCount = session.getCountParticipantInSession();
                                delegate.d(Pair.create("VoipConferenceCallView", "handleParticipantConnecting"),
                                        "VOIP|VOIP_Conference_Call", " totalParticipantCount = " + totalParticipantCount);
                                // With more than one participant, the connected message is always
                                // shown, even for an empty name. With one or none, the info text
                                // is cleared first and the message appears only for a non-empty
                                // name, so an empty name leaves the info blank.
                                if (totalParticipantCount > 1) {
                                    String message = String.format(view.getResources()
                                                    .getString(R.string.auto_reconnecting_wt_user_is_connected),
                                            displayName);
                                    // Participant messages pass 1 as the third argument, while the
                                    // session-end messages above pass 0.
                                    view.infoText.setInfos("", message, 1);
                                } else {
                                    view.infoText.clearInfos();
                                    if (!StringUtils.isEmpty(displayName)) {
                                        String message = String.format(view.getResources()
                                                        .getString(R.string.auto_reconnecting_wt_user_is_connected),
                                                displayName);
                                        view.infoText.setInfos("", message, 1);
                                    }
                                }
                                ConferenceParticipantAdapter adapter = view.participantAdapter;
                                if (adapter != null) {
                                    // Passing false clears the row's reconnecting mark that
                                    // onParticipantReconnecting set with true.
                                    adapter.setParticipantReconnecting(phoneItem, false);
                                }
                                // Streaming button visibility is recomputed after each participant
                                // state change.
                                view.checkVideoStreamingButtonVisibility();
                            }
                        }
                    }
                    if (contentFragment != null && contentFragment.isVisible()) {
                        contentFragment.refreshParticipantList();
                    }
                }

                @Override
                public void onParticipantReconnecting(@NonNull STWVCall session, @NonNull String phoneNumber, int participantCallID) {
                    STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
                    delegate.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", " onParticipantReconnecting");
                    VoipConferenceCallView view = conferenceCallView;
                    if (view != null) {
                        delegate.d(Pair.create("VoipConferenceCallView", "handleParticipantConnecting"),
                                "VOIP|VOIP_Conference_Call", "user try to reconnect value");
                        if (StringUtils.isEmpty(phoneNumber)) {
                            delegate.w(Pair.create("VoipConferenceCallView", "handleParticipantConnecting"),
                                    "VOIP|VOIP_Conference_Call", "phoneItem is null ");
                        } else {
                            PhoneItem phoneItem = VoipCallUtil.getPhoneItem(view.getContext(), phoneNumber);
                            if (phoneItem == null) {
                                delegate.w(Pair.create("VoipConferenceCallView", "handleParticipantConnecting"),
                                        "VOIP|VOIP_Channel", "participant phone item is null");
                            } else {
                                ContactItem contactItem = STWContactManager.getInstance()
                                        .getSingleContactByPhoneItem(view.getContext(), phoneItem);
                                String displayName;
                                if (contactItem != null) {
                                    displayName = STWContactManager.getInstance()
                                            .getDisplayNameForContactItem(view.getContext(), contactItem);
                                } else {
                                    displayName = phoneItem.getDisplayNumber();
                                }
                                // The count is read from the session at event time, so it reflects
                                // whoever is in the session now, not the adapter's list.
                                int totalParticipantCount = session.getCountParticipantInSession();
                                delegate.d(Pair.create("VoipConferenceCallView", "handleParticipantConnecting"),
                                        "VOIP|VOIP_Conference_Call", " totalParticipantCount = " + totalParticipantCount);
                                // Several participants get a plain info message. A single
                                // participant gets the auto-reconnect banner with a loading image,
                                // and the name and detail rows are hidden.
                                if (totalParticipantCount > 1) {
                                    String message = String.format(view.getResources()
                                                    .getString(R.string.auto_reconnecting_wt_user_try_to_reconnect),
                                            displayName);
                                    view.infoText.setInfos("", message, 1);
                                } else {
                                    VoipConferenceCallInfoTextView infoTextView = view.infoText;
                                    if (StringUtils.isEmpty(displayName)) {
                                        delegate.w(Pair.create("VoipConferenceCallInfoTextView",
                                                        "showUserTryToReconnectMessage"), "VOIP|VOIP_Conference_Call",
                                                "userName is empty : do not show UserTryToReconnect message");
                                    } else {
                                        infoTextView.autoReconnectView.setVisibility(View.VISIBLE);
                                        infoTextView.autoReconnectView.setAutoReconnexionLabels(infoTextView.getContext()
                                                .getString(R.string.auto_reconnecting_wt_user_try_to_reconnect,
                                                        displayName), null);
                                        infoTextView.autoReconnectView.setVisibilityImageLoading(true);
                                        infoTextView.contactNameTextView.setVisibility(View.GONE);
                                        infoTextView.infoDetailTextView.setVisibility(View.GONE);
                                    }
                                    // The QoS indicator is hidden whether or not a name was found.
                                    // onQosChanged then skips updates while it stays invisible.
                                    view.networkQualityIndicator.setVisibility(View.INVISIBLE);
                                }
                                ConferenceParticipantAdapter adapter = view.participantAdapter;
                                if (adapter != null) {
                                    // Passing true marks the participant's row as reconnecting
                                    // until onParticipantConnected clears it.
                                    adapter.setParticipantReconnecting(phoneItem, true);
                                }
                                view.checkVideoStreamingButtonVisibility();
                            }
                        }
                    }
                    if (contentFragment != null && contentFragment.isVisible()) {
                        contentFragment.refreshParticipantList();
                    }
                }

                @Override
                public void onParticipantOnHold(@NonNull STWVCall session, @NonNull String phoneNumber, int participantCallID) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", " VOIP_PARTICIPANT_ONHOLD");
                    STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", " VOIP_PARTICIPANT_ONHOLD");
                    // Delegates the participant's hold state to the view by session and number,
                    // then refreshes the fragment. The left, joined, resumed and refused handlers
                    // below follow the same shape.
                    if (conferenceCallView != null) {
                        conferenceCallView.setNewParticipantOnHold((STWConferenceCall) session, phoneNumber);
                    }
                    if (contentFragment != null && contentFragment.isVisible()) {
                        contentFragment.refreshParticipantList();
                    }
                }


                @Override
                public void onParticipantLeft(@NonNull STWVCall session, @NonNull String phoneNumber, int participantCallID) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", "updateUI : VOIP_PARTCIPANT_LEFT");
                    if (conferenceCallView != null) {
                        // The view handles a participant leaving by number. No contact lookup is
                        // done in this listener.
                        conferenceCallView.setNewParticipantLeft((STWConferenceCall) session, phoneNumber);
                    }
                    if (contentFragment != null && contentFragment.isVisible()) {
                        contentFragment.refreshParticipantList();
                    }

                }

                @Override
                public void onParticipantJoined(@NonNull STWVCall session, @NonNull String phoneNumber, int participantCallID) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", "updateUI : VOIP_PARTICIPANT_JOINED");
                    if (conferenceCallView != null) {
                        // A joining participant is handed to the view with the raw number, unlike
                        // the connect handler, which resolves a name here.
                        conferenceCallView.setNewParticipantJoined((STWConferenceCall) session, phoneNumber);
                    }
                    if (contentFragment != null && contentFragment.isVisible()) {
                        contentFragment.refreshParticipantList();
                    }

                }

                @Override
                public void onParticipantResumed(@NonNull STWVCall session, @NonNull String phoneNumber, int participantCallID) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", " VOIP_PARTICIPANT_RESUME");
                    if (conferenceCallView != null) {
                        // Resumption is delegated to the view, then the fragment is refreshed if
                        // it is visible.
                        conferenceCallView.setNewParticipantResumed((STWConferenceCall) session, phoneNumber);
                    }
                    if (contentFragment != null && contentFragment.isVisible()) {
                        contentFragment.refreshParticipantList();
                    }
                }

                @Override
                public void onParticipantReached(@NonNull STWVCall session) {
                    //do nothing
                }

                @Override
                public void onParticipantRefused(@NonNull STWVCall session, @NonNull String phoneNumber, int participantCallID, int reason) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", "updateUI : VOIP_PARTICIPANT_REFUSED");
                    STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", "updateUI : VOIP_PARTICIPANT_REFUSED");
                    if (conferenceCallView != null) {
                        // The refusal reason is passed to the view unchanged.
                        conferenceCallView.setNewParticipantRefused((STWConferenceCall) session, phoneNumber, reason);
                    }
                    if (contentFragment != null && contentFragment.isVisible()) {
                        contentFragment.refreshParticipantList();
                    }
                }

                @Override
                public void onParticipantInvited(@NonNull String sessionID, @Nullable SparseArray<ArrayList<PhoneItem>> participantMap, @NonNull STWVCall session) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", "onParticipantInvited");
                    // An empty session id stops the handler before any state changes, so the view
                    // and the fragment stay as they were.
                    if (StringUtils.isEmpty(sessionID)) {
                        STWLoggerHelper.LOGGER.w(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", "oldSessionId is null");
                        return;
                    }
                    // When the event names the current callId, callId is replaced by the session
                    // object's identifier and pushed to the view. Later lookups in
                    // onActivityResult and onDestroy then use the new id.
                    if (sessionID.equals(callId)) {
                        STWLoggerHelper.LOGGER.w(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", "not the same session");
                        final String newSessionId = session.getSessionIdentifier();
                        STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", "newSessionIdentifier = " + newSessionId);
                        callId = newSessionId;
                        conferenceCallView.setCurrentSessionID(newSessionId);
                    }
                    // A null or empty map stops here, after any session id switch above has
                    // already been applied.
                    if (participantMap == null || participantMap.size() == 0) {
                        STWLoggerHelper.LOGGER.w(Pair.create("ConferenceCallActivity", "initEvent"), "VOIP|VOIP_Conference_Call", "participantMap is empty");
                        return;
                    }
                    // The list under key 3 goes to setNewParticipantInvited. Keys 18 and 19 are
                    // merged, in that order, into one not-reachable list.
                    if (participantMap.get(3) != null) {
                        conferenceCallView.setNewParticipantInvited((STWConferenceCall) session, participantMap.get(3));
                    }

                    final ArrayList<PhoneItem> phoneItemsList = new ArrayList<>();
                    if (participantMap.get(18) != null) {
                        phoneItemsList.addAll(participantMap.get(18));
                    }
                    if (participantMap.get(19) != null) {
                        phoneItemsList.addAll(participantMap.get(19));
                    }
                    // This is called even when both keys are absent, in which case the list is
                    // empty.
                    conferenceCallView.setNewParticipantInvitedNotReachable((STWConferenceCall) session, phoneItemsList);
                    if (contentFragment != null && contentFragment.isVisible()) {
                        contentFragment.refreshParticipantList();
                    }
                }
            };
        }
        // Runs on every updateViewState call, so the view follows callId even when the listeners
        // already exist.
        if (null != conferenceCallView) {
            conferenceCallView.setCurrentSessionID(callId);
        }
        if (null == videoStreamingSessionListener) {
            // Separate listener for the video streaming session. Only the stopped and audio-output
            // events do anything; every other callback is empty.
            videoStreamingSessionListener = new SessionStateListener() {
                @Override
                public void onSessionStarted(@NonNull STWVCall voipCall) {
                    /*Nothing to do*/
                }

                @Override
                public void onVoipSessionClosed(@NonNull VoipSessionItem sessionItem) {
                    /*Nothing to do*/
                }

                @Override
                public void calling(@NonNull STWVCall voipCall) {
                    /*Nothing to do*/
                }

                @Override
                public void inCall(@NonNull STWVCall voipCall) {
                    /*Nothing to do*/
                }

                @Override
                public void onAllSessionsReconnecting() {
                    /*Nothing to do*/
                }

                @Override
                public void onSessionReconnecting(@NonNull STWVCall voipCall) {
                    /*Nothing to do*/
                }

                @Override
                public void onSessionConnected(@NonNull STWVCall voipCall) {
                    /*Nothing to do*/
                }

                @Override
                public void onSessionStopped(@NonNull VoipSessionItem sessionItem) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ConferenceCallActivity", "onSessionStopped"), "VOIP", "VIDEO_STREAMING_SESSION_STOPPED");
                    if (conferenceCallView != null) {
                        // When streaming stops, the button is re-enabled with true and audio
                        // output is released, as onPause does.
                        conferenceCallView.enableVideoStreamingButton(true);
                    }
                    AudioOutputManager.INSTANCE.release();
                }

                @Override
                public void onSessionStoppedToMerge(@NonNull VoipSessionItem voipSessionItem) {
                    /*Nothing to do*/
                }

                @Override
                public void onSessionOnHold(@NonNull STWVCall voipCall) {
                    /*Nothing to do*/
                }

                @Override
                public void onSessionResumed(@NonNull STWVCall voipCall) {
                    /*Nothing to do*/
                }

                @Override
                public void onSessionAnsweredFromOtherDevice(@NonNull String callID) {
                    /*Nothing to do*/
                }

                @Override
                public void onAudioCaptureVolumeChanged(@NonNull STWVCall voipCall) {
                    /*Nothing to do*/
                }

                @Override
                public void onAudioPlayVolumeChanged(@NonNull STWVCall voipCall) {
                    /*Nothing to do*/
                }

                @Override
                public void onAudioOutputChanged() {
                    if (conferenceCallView != null) {
                        conferenceCallView.refreshAudioOutput();
                    }

                }

                @Override
                public void onQosChanged(@NonNull STWVCall voipCall) {
                    /*Nothing to do*/
                }
            };
        }

    }

    @Override
    public void onCallReady(@Nullable STWVCall call) {
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        delegate.d(Pair.create("ConferenceCallActivity", "initSession"), "VOIP|VOIP_Conference_Call", "init session called");
        // The call is dereferenced at once, so callers must pass a non-null call.
        final int sessionStatus = call.getCallStatus();
        delegate.d(Pair.create("ConferenceCallActivity", "initSession"), "VOIP|VOIP_Conference_Call", "isOutgoing = " + call.isSessionOutgoing() + " sessionStatus = " + sessionStatus);
        VoipConferenceCallView view = conferenceCallView;
        if (view != null) {
            STWConferenceCall conferenceCall = (STWConferenceCall) call;
            delegate.d(Pair.create("VoipConferenceCallView", "initSession"), "VOIP|VOIP_Conference_Call",
                    " initialize session");
            // Statuses 1 and 2 prepare an outgoing call, show the calling view and bind the call.
            // Status 3 shows the in-call view and binds. Status 4 shows the ended view with reason
            // 9. Any other status leaves the view unchanged, but the audio output is still bound.
            int conferenceStatus = conferenceCall.getCallStatus();
            if (conferenceStatus != 2 && conferenceStatus != 1) {
                if (conferenceStatus == 3) {
                    view.setViewIncall(conferenceCall);
                    view.bindCall(conferenceCall);
                } else if (conferenceStatus == 4) {
                    view.setViewSessionEnded(conferenceCall, 9);
                }
            } else {
                view.prepareOutgoingCall(conferenceCall);
                view.setViewCalling(conferenceCall);
                view.bindCall(conferenceCall);
            }
            // Binds audio output to the speaker button each time the call is ready. onPause and
            // the streaming stop handler release it.
            AudioOutputManager.INSTANCE.bind(view.speakerButton);
            boolean existOngoingCellularCall = STWCallManager.getInstance().existOngoingCellularCall();
            boolean concurrentCallActive = ConferenceCallUtils.isConcurrentCallActive();
            // Only for status 1: an ongoing cellular call takes priority over a concurrent call,
            // and at most one of the two listeners is registered. Each listener is created once
            // and reused on later calls.
            if (call.getCallStatus() == 1) {
                if (existOngoingCellularCall) {
                    if (cellularCallListener == null) {
                        cellularCallListener = new CellularCallListener(this, conferenceCall);
                    }
                    registerCellularCallListener(call);
                } else if (concurrentCallActive) {
                    if (concurrentCallListener == null) {
                        concurrentCallListener = new ConcurrentCallListener(this, conferenceCall);
                    }
                    registerConcurrentCallListener(call);
                }
            }
        }
    }

    @Override
    public void initViews() {
        // Must run before the listeners can draw anything. If the layout lacks this id, the next
        // line throws NullPointerException.
        conferenceCallView = findViewById(R.id.view_voip_conference_call);
        conferenceCallView.enableVideoStreamingButton(true);
        STWLoggerHelper.LOGGER.i(Pair.create("ConferenceCallActivity", "initView"), "VOIP|VOIP_Conference_Call", "Display Conference Call screen");
    }

    @Override
    public void onAccountChanged() {
        // Redraws the participant rows from the adapter's current data and refreshes the visible
        // fragment. Both steps are skipped while the conference view is null.
        if (conferenceCallView != null) {
            ConferenceParticipantAdapter participantAdapter = conferenceCallView.participantAdapter;
            if (participantAdapter != null) {
                participantAdapter.notifyDataSetChanged();
            }
            if (contentFragment != null && contentFragment.isVisible()) {
                contentFragment.refreshParticipantList();
            }
        }
    }

}
