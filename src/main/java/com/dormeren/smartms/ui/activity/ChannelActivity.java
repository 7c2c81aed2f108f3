/*
 * Drives the walkie-talkie channel screen by binding the VoipChannelView found in initViews to the
 * one call named by the inherited callId and turning call-manager events into view updates.
 * updateViewState builds the session-state, participant, floor-control and video-streaming
 * listeners once, then registers the dispatcher and session-update listeners for callId. onDestroy
 * clears voipChannelView before unregistering, so most callbacks first check the view for null and
 * do nothing once the screen is gone. The optional channelFragment gets a participant-list refresh
 * next to the view whenever sessions or participants change. getChannelTitle builds the group
 * title that prefixes the floor-control messages.
 */
package com.dormeren.smartms.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.call.DispatcherRenvaVelListener;
import com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.call.SessionParticipantEventListener;
import com.dormeren.smartms.lib.core.api.call.SessionStateListener;
import com.dormeren.smartms.lib.core.api.call.SessionUpdateListener;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactUpdateListener;
import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.voip.VoipChannelView;
import com.teamontherun.R;

import app.config7.AppConfig;
import preferences.PreferenceHelper;
import app.client.core.ui.adapter.ConferenceParticipantAdapter;
import com.dormeren.smartms.voip.ui.fragment.VoipSessionContactsDetailDialogFragmentKt;
import app.main.common.ui.view.channel.AudioCaptureVolumeRunnable;
import app.main.common.ui.view.channel.AudioPlayVolumeRunnable;
import app.media.AudioOutputManager;
import app.util.VoipCallUtil;
import app.util.CallAudioPlayer;
import app.util.StringUtils;
import app.timer.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills in the hooks of BaseVoipActivity for a channel call: building views, reacting to call
 * readiness, creating listeners, releasing resources and filtering notifications. callId and the
 * listener fields it fills are inherited, not declared here.
 */
public class ChannelActivity extends BaseVoipActivity {
    /**
     * Set to true once updateViewState has registered sessionUpdateListener, so a later call
     * unregisters the old registration before adding a new one. onDestroy resets it to false after
     * unregistering.
     */
    public boolean eventsRegistered = false;

    /**
     * Read only in this class: every refresh first checks it for null and, except for
     * configuration changes, for isVisible, so an absent or hidden dialog is left alone.
     */
    public VoipSessionContactsDetailDialogFragmentKt channelFragment;

    /**
     * Assigned in initViews and set back to null in onDestroy; every callback that reads it after
     * that point finds null and skips its view work.
     */
    public VoipChannelView voipChannelView;

    @Override
    public int getActivityType() {
        // Fixed type code handed to the base activity; this class does not read it.
        return 13;
    }

    @Override
    public int getLayoutResId() {
        // The layout must contain view_voip_channel, because initViews looks that id up and then
        // uses the result without a null check.
        return R.layout.activity_channel;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The listener field is initialized when the object is built, so it is already non-null
        // here; onDestroy removes this same instance.
        STWContactManager.getInstance().registerContactListUpdatesListener(contactUpdateListener);
    }

    @Override
    public void initViews() {
        // Works only after the layout from getLayoutResId has been inflated, since the view is
        // looked up by id in it.
        voipChannelView = findViewById(R.id.view_voip_channel);
        // Starting state of the video button; handleOngoingCallResult, the stopped video-streaming
        // session and observer action 2060 change it later.
        voipChannelView.enableVideoStreamingButton(true);

        // With no call id the warning is the only effect, so the channel keeps its default
        // background and emergency button; the display log below still runs.
        if (callId == null || callId.isEmpty()) {
            STWLoggerHelper.LOGGER.w(Pair.create(ChannelActivity.class.
                            getSimpleName(), "initChannelEmergencyMode"),
                    "VOIP|VOIP_Channel", "call id is null or empty  ");
        } else {
            // No call is registered under this id when this returns null, and the emergency look
            // is then left unchanged.
            STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID(callId);
            if (sessionHolder != null) {
                boolean isEmergency = sessionHolder.isAnEmergency();
                // The cast requires the call for callId to be an STWPTTCall; any other STWVCall
                // subtype would throw ClassCastException here.
                boolean isInitiator = STWEmergencyManager.getInstance().
                        iAmChannelEmergencyInitiator(this, (STWPTTCall) sessionHolder);
                STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                getSimpleName(), "initChannelEmergencyMode"), "VOIP|VOIP_Channel",
                        "isEmergencyChannel =  " + isEmergency + " - " +
                                "isInitiator = " + isInitiator);
                // Both flags together decide the background colour and the emergency button, the
                // same call the in-call and session-update handlers make later.
                voipChannelView.refreshChannelBackgroundAndEmergencyButton(isEmergency, isInitiator);
            }
        }
        STWLoggerHelper.LOGGER.i(Pair.create(ChannelActivity.class.
                        getSimpleName(), "initView"), "VOIP|VOIP_Channel",
                "Voip Channel screen is displayed");
    }

    @Override
    public void onCallReady(@Nullable STWVCall sessionHolder) {
        // Called by the base class once the call object is available; the log below reads the call
        // status before any check.
        STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                        getSimpleName(), "initSession"), "VOIP|VOIP_Channel",
                "init session called");
        STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                        getSimpleName(), "initSession"), "VOIP|VOIP_Channel",
                "sessionStatus = " + sessionHolder.getCallStatus());
        // The field is copied into a local once, so the null check and all later calls in this
        // method use the same reference.
        VoipChannelView view = voipChannelView;
        if (view != null) {
            // Assumes a push-to-talk call; a different call type would fail on this cast.
            STWPTTCall pttSessionHolder = (STWPTTCall) sessionHolder;
            STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "initSession"), "VOIP|VOIP_Channel",
                    " initialize session");
            int callStatus = pttSessionHolder.getCallStatus();
            // Statuses 1 and 2 go to the else branch, 3 shows the in-call view and 4 the ended
            // view; for example status 2 runs updateParticipantList, setViewCalling and
            // refreshSessionState, while any other value leaves the view as it is.
            if (callStatus != 2 && callStatus != 1) {
                if (callStatus == 3) {
                    view.setViewIncall(pttSessionHolder);
                    view.refreshSessionState(pttSessionHolder);
                } else if (callStatus == 4) {
                    // The ended view always gets end code 9 here, unlike onSessionStopped, which
                    // passes the code stored on the session item.
                    view.setViewSessionEnded(9);
                }
            } else {
                // The participant list is rebuilt before the calling view is set, so the calling
                // state is drawn over the current participants.
                view.updateParticipantList(pttSessionHolder);
                view.setViewCalling(pttSessionHolder);
                view.refreshSessionState(pttSessionHolder);
            }
            // Runs for every status once the view exists, so the speaker button matches the audio
            // output even when the status matched no branch.
            AudioOutputManager.INSTANCE.updateSpeakerButton(view.speakerButton);
        }
    }

    @Override
    public void updateViewState() {
        // Each listener is built only when its field is still null, so repeated calls to
        // updateViewState reuse the first instances instead of creating new ones.
        if (sessionStateListener == null) {
            sessionStateListener = new SessionStateListener() {
                @Override
                public void onSessionStarted(@NonNull STWVCall sessionHolder) {
                    if (voipChannelView != null) {
                        // The participant adapter is created when the session starts, before the
                        // participant events that fill it arrive.
                        voipChannelView.initAdapter();
                    }
                }

                @Override
                public void calling(@NonNull STWVCall sessionHolder) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "initEvent"), "VOIP|VOIP_Channel",
                            " calling event received");
                    if (voipChannelView != null) {
                        // The cast requires a push-to-talk call, just as in onCallReady.
                        voipChannelView.setViewCalling((STWPTTCall) sessionHolder);
                    }
                }

                @Override
                public void inCall(@NonNull STWVCall sessionHolder) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "initEvent"), "VOIP|VOIP_Channel",
                            " in call event received");
                    if (voipChannelView != null) {
                        STWPTTCall sessionHolder1 = (STWPTTCall) sessionHolder;
                        // Switching to the in-call view is followed by a video-button visibility
                        // check and a fresh emergency-initiator lookup, so an emergency flag set
                        // while calling shows up at once.
                        voipChannelView.setViewIncall(sessionHolder1);
                        voipChannelView.checkVideoStreamingButtonVisibility();
                        boolean isInitiator = STWEmergencyManager.getInstance().
                                iAmChannelEmergencyInitiator(ChannelActivity.this,
                                        sessionHolder1);
                        voipChannelView.refreshChannelBackgroundAndEmergencyButton(sessionHolder.
                                isAnEmergency(), isInitiator);
                    }
                }

                @Override
                public void onSessionStopped(@NonNull VoipSessionItem sessionItem) {
                    // The end code comes from the stopped session item; the view update needs both
                    // the view and the item.
                    if (voipChannelView != null && sessionItem != null) {
                        voipChannelView.setViewSessionEnded(sessionItem.getEndCallStatus());
                    }
                    // Sits outside the view check, so audio output is released even after the view
                    // has been cleared.
                    AudioOutputManager.INSTANCE.release();
                }

                @Override
                public void onSessionConnected(@NonNull STWVCall sessionHolder) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "initEvent"), "VOIP|VOIP_Channel",
                            " session connected event received");
                    if (voipChannelView != null) {
                        // The fragment refresh that follows runs even when the view is null,
                        // because it depends only on the fragment.
                        voipChannelView.setSessionConnected();
                    }
                    if (channelFragment != null && channelFragment.isVisible()) {
                        // Connect, reconnect, hold and resume all refresh the visible fragment, so
                        // its participant states follow the session state.
                        channelFragment.refreshParticipantList();
                    }
                }

                @Override
                public void onSessionReconnecting(@NonNull STWVCall sessionHolder) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "initEvent"), "VOIP|VOIP_Channel",
                            " session reconnecting event received");
                    if (voipChannelView != null) {
                        // The reconnecting view receives the cast push-to-talk call so it can show
                        // that call's state.
                        voipChannelView.setSessionReconnecting((STWPTTCall) sessionHolder);
                    }
                    if (channelFragment != null && channelFragment.isVisible()) {
                        channelFragment.refreshParticipantList();
                    }
                }

                // All-sessions reconnecting is ignored on this screen; only the single-session
                // callback changes the view.
                @Override
                public void onAllSessionsReconnecting() {
                }

                @Override
                public void onSessionOnHold(@NonNull STWVCall sessionHolder) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "initEvent"), "VOIP|VOIP_Channel",
                            " session onHold event received");
                    if (voipChannelView != null) {
                        // The hold view is given the cast call, and the fragment refresh below
                        // follows it.
                        voipChannelView.setSessionOnHold((STWPTTCall) sessionHolder);
                    }
                    if (channelFragment != null
                            && channelFragment.isVisible()) {
                        channelFragment.refreshParticipantList();
                    }
                }

                @Override
                public void onSessionResumed(@NonNull STWVCall sessionHolder) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "initEvent"), "VOIP|VOIP_Channel",
                            " session resumed event received");
                    if (voipChannelView != null) {
                        // Resume mirrors hold: the view gets the cast call, then the fragment
                        // refresh follows.
                        voipChannelView.setSessionResumed((STWPTTCall) sessionHolder);
                    }
                    if (channelFragment != null && channelFragment.isVisible()) {
                        channelFragment.refreshParticipantList();
                    }
                }

                @Override
                public void onSessionAnsweredFromOtherDevice(@NonNull String sessionId) {
                }

                @Override
                public void onAudioPlayVolumeChanged(@NonNull STWVCall sessionHolder) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "initEvent"), "VOIP|VOIP_Channel",
                            "onAudioPlayVolumeChanged");
                    // Read once, so the null check and the runnable below hold the same view
                    // reference.
                    VoipChannelView view = voipChannelView;
                    if (view != null) {
                        STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "refreshAudioPlayVolumeIndicator"),
                                "VOIP|VOIP_Channel", "refreshAudioPlayVolumeIndicator");
                        // The volume is read now and passed by value, so the runnable shows the
                        // level as it was when the event arrived, even if it runs later on the
                        // TaskExecutor.
                        int audioVolumePlay = sessionHolder.getAudioVolumePlay();
                        TaskExecutor.execute(new AudioPlayVolumeRunnable(view, audioVolumePlay));
                    }
                }

                @Override
                public void onAudioCaptureVolumeChanged(@NonNull STWVCall sessionHolder) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "initEvent"), "VOIP|VOIP_Channel",
                            "onAudioCaptureVolumeChanged");
                    VoipChannelView view = voipChannelView;
                    if (view != null) {
                        STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "refreshAudioCaptureVolumeIndicator"),
                                "VOIP|VOIP_Channel", "refreshAudioCaptureVolumeIndicator");
                        // Same pattern as the play volume: the level is taken now, and drawing
                        // happens in a runnable handed to TaskExecutor.
                        int audioVolumeCapture = sessionHolder.getAudioVolumeCapture();
                        TaskExecutor.execute(new AudioCaptureVolumeRunnable(view, audioVolumeCapture));
                    }
                }

                @Override
                public void onAudioOutputChanged() {
                    VoipChannelView view = voipChannelView;
                    if (view != null) {
                        STWLoggerHelper.LOGGER.i(Pair.create("VoipChannelView", "refreshAudioOutputOption"),
                                "VOIP|VOIP_Call", "audioOutputOption = ");
                        AudioOutputManager audioOutputManager = AudioOutputManager.INSTANCE;
                        // The audio output is refreshed with the view's context before the speaker
                        // button is redrawn, so the button shows the new output.
                        audioOutputManager.refreshAudioOutput(view.getContext());
                        audioOutputManager.updateSpeakerButton(view.speakerButton);
                    }
                }

                @Override
                public void onQosChanged(@NonNull STWVCall sessionHolder) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "initEvent"), "VOIP|VOIP_Channel",
                            "onQosChanged");
                    if (voipChannelView != null) {
                        // The view reads the quality values from the call it is given.
                        voipChannelView.checkQos(sessionHolder);
                    }
                }

                @Override
                public void onVoipSessionClosed(@NonNull VoipSessionItem sessionItem) {
                }

                @Override
                public void onSessionStoppedToMerge(@NonNull VoipSessionItem sessionItem) {
                }

            };
        }
        if (participantEventListener == null) {
            // Each participant handler forwards the message argument and contactResolveInformation
            // to the view, then refreshes a visible fragment.
            participantEventListener = new SessionParticipantEventListener() {
                @Override
                public void onParticipantJoined(@NonNull STWVCall sessionState, @NonNull String messageJSONArguments,
                                                int contactResolveInformation) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "initEvent"), "VOIP|VOIP_Channel",
                            "participant joined event received");
                    if (voipChannelView != null) {
                        // The cast requires a push-to-talk call, as in the other handlers.
                        voipChannelView.setNewParticipantJoined(((STWPTTCall) sessionState),
                                messageJSONArguments, contactResolveInformation);
                    }
                    if (channelFragment != null && channelFragment.isVisible()) {
                        channelFragment.refreshParticipantList();
                    }
                }

                @Override
                public void onParticipantLeft(@NonNull STWVCall sessionHolder, @NonNull String messageJSONArguments,
                                              int contactResolveInformation) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "onParticipantLeft"), "VOIP|VOIP_Channel",
                            "participant left event received");
                    if (voipChannelView != null) {
                        voipChannelView.setNewParticipantLeft(((STWPTTCall)
                                        sessionHolder),
                                messageJSONArguments, contactResolveInformation);
                        // After a participant leaves, the previous floor owner is shown again,
                        // which happens after the list update above.
                        voipChannelView.showPreviousFloorOwner(sessionHolder);
                    }
                    if (channelFragment != null && channelFragment.isVisible()) {
                        channelFragment.refreshParticipantList();
                    }
                }

                @Override
                public void onParticipantOnHold(@NonNull STWVCall sessionHolder, @NonNull String messageJSONArguments,
                                                int contactResolveInformation) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "initEvent"), "VOIP|VOIP_Channel",
                            " VOIP_PARTICIPANT_ONHOLD");
                    if (voipChannelView != null) {
                        // Hold and resume pass the same three values to the view as join and leave
                        // do.
                        voipChannelView.setNewParticipantOnHold((STWPTTCall) sessionHolder,
                                messageJSONArguments, contactResolveInformation);
                    }
                    if (channelFragment != null && channelFragment.isVisible()) {
                        channelFragment.refreshParticipantList();
                    }
                }

                @Override
                public void onParticipantResumed(@NonNull STWVCall sessionHolder, @NonNull String messageJSONArguments,
                                                 int contactResolveInformation) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "initEvent"), "VOIP|VOIP_Channel",
                            " participant resumed event received");
                    if (voipChannelView != null) {
                        voipChannelView.setNewParticipantResumed((STWPTTCall) sessionHolder,
                                messageJSONArguments, contactResolveInformation);
                    }
                    if (channelFragment != null && channelFragment.isVisible()) {
                        channelFragment.refreshParticipantList();
                    }
                }

                @Override
                public void onParticipantInvited(@NonNull String responseJSON, @Nullable SparseArray<ArrayList<PhoneItem>> arrayListSparseArray, @NonNull STWVCall stwvCall) {

                }

                @Override
                public void onParticipantConnected(@NonNull STWVCall sessionHolder,
                                                   @NonNull String messageJSONArguments, int contactResolveInformation) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "initEvent"), "VOIP|VOIP_Channel",
                            " participant connected event received");
                    // Local copy so the view cannot change between the check and its use in this
                    // handler.
                    VoipChannelView view = voipChannelView;
                    if (view != null) {
                        STWPTTCall pttSessionHolder = (STWPTTCall) sessionHolder;
                        STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "handleParticipantConnected"),
                                "VOIP|VOIP_Channel", " received participant connected ");
                        // The null and empty guards only log and skip the view work; the fragment
                        // refresh at the end still runs.
                        if (pttSessionHolder == null) {
                            STWLoggerHelper.LOGGER.w(Pair.create("VoipChannelView", "handleParticipantConnected"),
                                    "VOIP|VOIP_Channel", "sessionHolder is null");
                        } else if (StringUtils.isNullOrEmpty(messageJSONArguments)) {
                            STWLoggerHelper.LOGGER.w(Pair.create("VoipChannelView", "handleParticipantConnected"),
                                    "VOIP|VOIP_Channel", "participant is null");
                        } else {
                            // The list is rebuilt only when the call has more entries in state 5
                            // than the view shows; for example 4 participants in state 5 against 3
                            // shown phone entries triggers updateParticipantList, while 3 against
                            // 3 does not, and linked channels are compared the same way.
                            if (pttSessionHolder.getParticipantByState(5).size()
                                    > view.getContactViewContainerParticipantPhoneListSize()
                                    || pttSessionHolder.getLinkedChannelByState(5).size()
                                    > view.getContactViewContainerLinkedChannelListSize()) {
                                view.updateParticipantList(pttSessionHolder);
                            }
                            // The display name is resolved from the message argument before the
                            // message text is built with it.
                            String participantName = pttSessionHolder.getCurrentParticipantName(messageJSONArguments);
                            // Values 1 and 3 look up a PhoneItem and clear that participant's
                            // reconnecting mark; value 2 clears the channel entry keyed by the raw
                            // message argument; any other value leaves the adapter untouched.
                            if (contactResolveInformation != 1 && contactResolveInformation != 3) {
                                if (contactResolveInformation == 2) {
                                    ConferenceParticipantAdapter adapter = view.contactsAdapter;
                                    if (adapter != null) {
                                        adapter.setChannelReconnecting(messageJSONArguments, false);
                                    }
                                }
                            } else {
                                // When no PhoneItem is found for the argument, the adapter is not
                                // changed, but the message below is still shown.
                                PhoneItem phoneItem = VoipCallUtil.getPhoneItem(view.getContext(), messageJSONArguments);
                                if (phoneItem != null) {
                                    ConferenceParticipantAdapter adapter = view.contactsAdapter;
                                    if (adapter != null) {
                                        adapter.setParticipantReconnecting(phoneItem, false);
                                    }
                                }
                            }
                            // The channel title comes from the view here, not from this activity's
                            // getChannelTitle, and the name fills the connected text with a long
                            // duration.
                            view.setTextMessageInfo(view.getChannelTitle(view.getContext()),
                                    view.getContext()
                                            .getString(R.string.auto_reconnecting_wt_user_is_connected, participantName),
                                    Toast.LENGTH_LONG);
                            // The contact and video buttons are checked again because the set of
                            // connected participants has changed.
                            view.checkChannelContactButtonVisibility();
                            view.checkVideoStreamingButtonVisibility();
                        }
                    }
                    // Runs whatever the guards above decided, as long as the fragment exists and
                    // is visible.
                    if (channelFragment != null && channelFragment.isVisible()) {
                        channelFragment.refreshParticipantList();
                    }
                }

                @Override
                public void onParticipantReconnecting(@NonNull STWVCall sessionHolder, @NonNull String messageJSONArguments,
                                                      int contactResolveInformation) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "initEvent"), "VOIP|VOIP_Channel",
                            " participant reconnecting event received");
                    VoipChannelView view = voipChannelView;
                    if (view
                            != null) {
                        STWPTTCall pttSessionHolder = (STWPTTCall) sessionHolder;
                        STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "handleParticipantConnecting"),
                                "VOIP|VOIP_Channel", " received participant connecting ");
                        if (pttSessionHolder == null) {
                            STWLoggerHelper.LOGGER.w(Pair.create("VoipChannelView", "handleParticipantConnecting"),
                                    "VOIP|VOIP_Channel", "sessionHolder is null");
                        } else if (StringUtils.isNullOrEmpty(messageJSONArguments)) {
                            STWLoggerHelper.LOGGER.w(Pair.create("VoipChannelView", "handleParticipantConnecting"),
                                    "VOIP|VOIP_Channel", "participant is null");
                        } else {
                            // Same growth test as onParticipantConnected: the list is rebuilt only
                            // when the call has more entries in state 5 than the view shows.
                            if (pttSessionHolder.getParticipantByState(5).size()
                                    > view.getContactViewContainerParticipantPhoneListSize()
                                    || pttSessionHolder.getLinkedChannelByState(5).size()
                                    > view.getContactViewContainerLinkedChannelListSize()) {
                                view.updateParticipantList(pttSessionHolder);
                            }
                            String participantName = pttSessionHolder.getCurrentParticipantName(messageJSONArguments);
                            // Same value split as the connected handler, but the reconnecting mark
                            // is set to true instead of cleared.
                            if (contactResolveInformation != 1 && contactResolveInformation != 3) {
                                if (contactResolveInformation == 2) {
                                    ConferenceParticipantAdapter adapter = view.contactsAdapter;
                                    if (adapter != null) {
                                        adapter.setChannelReconnecting(messageJSONArguments, true);
                                    }
                                }
                            } else {
                                // The PhoneItem is looked up with the view's context; when it is
                                // null the adapter is not changed.
                                PhoneItem phoneItem = VoipCallUtil.getPhoneItem(view.getContext(), messageJSONArguments);
                                if (phoneItem != null) {
                                    ConferenceParticipantAdapter adapter = view.contactsAdapter;
                                    if (adapter != null) {
                                        adapter.setParticipantReconnecting(phoneItem, true);
                                    }
                                }
                            }
                            // The try-to-reconnect text is filled with the resolved name and shown
                            // with a long duration.
                            view.setTextMessageInfo(view.getChannelTitle(view.getContext()),
                                    view.getContext()
                                            .getString(R.string.auto_reconnecting_wt_user_try_to_reconnect,
                                                    participantName), Toast.LENGTH_LONG);
                            view.checkChannelContactButtonVisibility();
                            view.checkVideoStreamingButtonVisibility();
                        }
                    }
                    if (channelFragment != null && channelFragment.isVisible()) {
                        channelFragment.refreshParticipantList();
                    }
                }

                @Override
                public void onParticipantRefused(@NonNull STWVCall stwvCall,
                                                 @NonNull String s, int i, int i1) {
                }

                @Override
                public void onParticipantReached(@NonNull STWVCall stwvCall) {
                }


            };
        }

        if (pocFloorControlListener == null) {
            // Floor-control events pick the status text, the talking-contact display and the PTT
            // button drawing.
            pocFloorControlListener = new PocFloorControlEventListener() {
                @Override
                public void onNewFloorControlStatus(@NonNull STWVCall sessionHolder, int floorControlType) {
                    // Not used here
                }

                @Override
                public void onFloorControlRequest(@NonNull STWVCall sessionHolder, int notificationFlag) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "onFloorControlRequest"), "VOIP|VOIP_Channel",
                            "onFloorControlRequest");
                    if (voipChannelView != null) {
                        // getChannelTitle may return null, and the view gets that null as the
                        // title.
                        voipChannelView.setTextMessageInfo(getChannelTitle(),
                                getString(R.string.voip_walkie_talkie_push_button_pending_state),
                                Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFloorControlGranted(@NonNull STWVCall sessionHolder,
                                                  int notificationFlag,
                                                  boolean isHigherPriorityOwned) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "onFloorControlGranted"), "VOIP|VOIP_Channel",
                            "onFloorControlGranted");
                    if (voipChannelView != null) {
                        String channelName = getChannelTitle();
                        // The message is chosen in order: a higher-priority owner gives the
                        // supervisory text; otherwise, if the preference
                        // setting_walkie_talkie_action_mode equals 2, the toggle-mode text;
                        // otherwise the plain talk text. When the preference is unset,
                        // AppConfig.retryCount is compared instead.
                        if (isHigherPriorityOwned) {
                            voipChannelView.setTextMessageInfo(channelName,
                                    getString(R.string.wt_supervisory_higher_level_taked_floor),
                                    Toast.LENGTH_SHORT);
                        } else if (PreferenceHelper.getPreferences(ChannelActivity.this).
                                getInt("setting_walkie_talkie_action_mode",
                                        AppConfig.retryCount) == 2) {
                            voipChannelView.setTextMessageInfo(channelName,
                                    getString(R.string.voip_walkie_talkie_user_talk_in_toggle_mode),
                                    Toast.LENGTH_SHORT);
                        } else {
                            voipChannelView.setTextMessageInfo(channelName,
                                    getString(R.string.voip_walkie_talkie_user_talk),
                                    Toast.LENGTH_SHORT);
                        }
                        // Once the floor is granted, the last-owner info is hidden, the talking
                        // contact is cleared with null and the QoS indicator is shown.
                        voipChannelView.setLastFloorOwnerInfo(null, null, View.INVISIBLE);
                        voipChannelView.setContactViewContainerTalkingPhoneItem(sessionHolder, null);
                        voipChannelView.setQosIndicatorVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFloorControlDeny(@NonNull STWVCall sessionHolder,
                                               int notificationFlag) {
                    // The button state is read from the call itself; the logged notificationFlag
                    // plays no part in what follows.
                    int currentPushButtonState = ((STWPTTCall) sessionHolder).
                            getPushButtonState();
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "onFloorControlDeny"), "VOIP|VOIP_Channel",
                            "pushButtonStatus = " + notificationFlag + " - " +
                                    "pushButtonStatusFromCall " + currentPushButtonState
                    );
                    // State 3, logged as listening, returns before the title lookup, so neither
                    // the text nor the PTT button changes.
                    if (currentPushButtonState == 3) {
                        STWLoggerHelper.LOGGER.d(Pair.
                                        create(ChannelActivity.class.getSimpleName(), "onFloorControlDeny"),
                                "VOIP|VOIP_Channel",
                                "don t update walkieTalkie text info " +
                                        "because currentState is STATE_LISTENING");
                        return;
                    }
                    // The title is fetched before the view check, so getChannelTitle runs even
                    // when nothing will be shown.
                    String channelName = getChannelTitle();
                    STWPTTCall currentSessionHolder = (STWPTTCall) sessionHolder;
                    // Nothing is shown once the view is gone.
                    if (voipChannelView == null) {
                        return;
                    }
                    // Deny reason 3 shows the "no active user" text.
                    if (currentSessionHolder.getFloorDenyReasonValue() == 3) {
                        voipChannelView.setTextMessageInfo(channelName, getString(R.string.voip_channel_no_active_user), Toast.LENGTH_LONG);
                    }
                    // The button is redrawn for every deny reason, including 3 after its text has
                    // been set.
                    voipChannelView.displayPttButtonState(currentSessionHolder);
                }

                @Override
                public void onFloorControlRevoke(@NonNull STWVCall sessionHolder,
                                                 int notificationFlag) {
                    // A revoke only logs; the screen changes on the later idle or release events.
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.getSimpleName(),
                            "onFloorControlRevoke"), "VOIP|VOIP_Channel",
                            "onFloorControlRevoke");
                }

                @Override
                public void onFloorControlIdle(@NonNull STWVCall sessionHolder,
                                               int notificationFlag) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                            getSimpleName(), "onFloorControlIdle"), "VOIP|VOIP_Channel",
                            "onFloorControlIdle");
                    if (voipChannelView != null) {
                        // Idle and release both redraw the PTT button from the call's current
                        // state.
                        voipChannelView.displayPttButtonState((STWPTTCall) sessionHolder);
                    }
                }

                @Override
                public void onFloorControlRelease(@NonNull STWVCall sessionHolder,
                                                  int notificationFlag) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "onFloorControlRelease"), "VOIP|VOIP_Channel",
                            "onFloorControlRelease");
                    if (voipChannelView != null) {
                        voipChannelView.displayPttButtonState((STWPTTCall) sessionHolder);
                    }
                }

                @Override
                public void onFloorControlTaken(@NonNull STWVCall sessionHolder,
                                                int notificationFlag, boolean isHigherPriorityOwned,
                                                @NonNull String floorOwnerId,
                                                int contactResolveInformation) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                                    getSimpleName(), "onFloorControlTaken"), "VOIP|VOIP_Channel",
                            "onFloorControlTaken");
                    if (voipChannelView != null) {
                        // The sender name is resolved from floorOwnerId before the branch, so it
                        // is ready for either message.
                        String senderName = sessionHolder.getCurrentParticipantName(floorOwnerId);
                        // For resolve values 1 or 3, the owner's PhoneItem is looked up with this
                        // activity and becomes the talking contact, possibly null; for other
                        // values the talking display stays as it was.
                        if (contactResolveInformation == 1
                                || contactResolveInformation == 3) {
                            PhoneItem phoneItem = VoipCallUtil.getPhoneItem(ChannelActivity.this,
                                    floorOwnerId);
                            voipChannelView.setLastFloorOwnerInfo(null, null, View.INVISIBLE);
                            voipChannelView.setContactViewContainerTalkingPhoneItem(sessionHolder,
                                    phoneItem);
                        }
                        String channelName = getChannelTitle();
                        // The message is the sender name, a space, then the supervisory or
                        // other-user text, depending on whether the owner has higher priority.
                        if (isHigherPriorityOwned) {
                            voipChannelView.setTextMessageInfo(channelName,
                                    senderName + " "
                                            + getString(R.string.wt_supervisory_higher_level_has_taken_floor),
                                    Toast.LENGTH_SHORT);
                        } else {
                            voipChannelView.setTextMessageInfo(channelName,
                                    senderName + " "
                                            + getString(R.string.voip_walkie_talkie_other_user_talk),
                                    Toast.LENGTH_SHORT);
                        }

                    }
                }

                @Override
                public void onFloorControlUpdated(@NonNull STWVCall sessionHolder, @Nullable String floorOwnerId) {
                    STWLoggerHelper.LOGGER.d(new Pair<>(ChannelActivity.class.getSimpleName(), "onFloorControlUpdated")
                            , "VOIP", "Floor owner id updated");
                    // An empty or null owner id ends the handler with no text shown. Nothing is
                    // shown once the view is gone.
                    if (TextUtils.isEmpty(floorOwnerId)) {
                        STWLoggerHelper.LOGGER.d(new Pair<>(ChannelActivity.class.getSimpleName(), "onFloorControlUpdated")
                                , "VOIP", "Updated Floor owner is Null or Empty");
                        return;
                    }

                    // The title is looked up only when there is a view to show it.
                    if (voipChannelView != null) {
                        String channelName = getChannelTitle();

                        // The raw floorOwnerId is put in front of the text, not a resolved name as
                        // in onFloorControlTaken.
                        voipChannelView.setTextMessageInfo(channelName, floorOwnerId + " " + getString(R.string.voip_walkie_talkie_other_user_talk),
                                Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onNotifyUserTalkingInOtherChannel() {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.getSimpleName(), "onNotifyUserTalkingInOtherChannel"), "VOIP|VOIP_Channel", " Notify User Talking In OtherChannel");
                    if (voipChannelView != null) {
                        // Only the view redraws here; this activity keeps no state for talking in
                        // another channel.
                        voipChannelView.refreshUserTalkingHigherPriority();
                    }
                }

                @Override
                public void onActivePTTCallChanged() {

                }
            };
        }
        // The view is given callId and a refreshed geolocation button on every call to
        // updateViewState, not only when the listeners are first built.
        if (voipChannelView != null) {
            voipChannelView.setCurrentSessionID(callId);
            // Refresh geoLocation button
            voipChannelView.setEnableGeolocationButtonState();
        }
        if (videoStreamingSessionListener == null) {
            // Of all the callbacks, only onSessionStopped acts: when a video-streaming session
            // stops, the video button is enabled again.
            videoStreamingSessionListener = new SessionStateListener() {
                @Override
                public void onSessionStopped(@NonNull VoipSessionItem sessionState) {
                    STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                            getSimpleName(), "onSessionStopped"), "VOIP",
                            "VIDEO_STREAMING_SESSION_STOPPED");
                    if (voipChannelView != null) {
                        voipChannelView.enableVideoStreamingButton(true);
                    }
                }

                @Override
                public void calling(@NonNull STWVCall sessionHolder) {

                }

                @Override
                public void inCall(@NonNull STWVCall sessionHolder) {

                }

                @Override
                public void onSessionStarted(@NonNull STWVCall sessionHolder) {
                    // Not used here
                }

                @Override
                public void onSessionConnected(@NonNull STWVCall sessionHolder) {
                }

                @Override
                public void onSessionReconnecting(@NonNull STWVCall sessionHolder) {

                }

                @Override
                public void onAllSessionsReconnecting() {

                }

                @Override
                public void onSessionOnHold(@NonNull STWVCall sessionHolder) {

                }

                @Override
                public void onSessionResumed(@NonNull STWVCall sessionHolder) {

                }

                @Override
                public void onSessionAnsweredFromOtherDevice(@NonNull String sessionId) {

                }

                @Override
                public void onAudioPlayVolumeChanged(@NonNull STWVCall sessionHolder) {

                }

                @Override
                public void onAudioCaptureVolumeChanged(@NonNull STWVCall sessionHolder) {

                }

                @Override
                public void onAudioOutputChanged() {

                }

                @Override
                public void onQosChanged(@NonNull STWVCall sessionHolder) {

                }

                @Override
                public void onVoipSessionClosed(@NonNull VoipSessionItem sessionState) {

                }

                @Override
                public void onSessionStoppedToMerge(@NonNull VoipSessionItem sessionState) {
                    // Not used here
                }
            };
        }
        // Registered against callId on every call to updateViewState; onDestroy removes it with
        // unregisterDispatcherRenvaVelListener.
        STWCallManager.getInstance().registerDispatcherRenvaVelListener(renvaVelListener, callId);
        // The earlier registration is removed first, so sessionUpdateListener stays registered
        // once for the current callId.
        if (eventsRegistered) {
            STWCallManager.getInstance().unregisterForUpdateSessionEvent(sessionUpdateListener);
        }
        STWCallManager.getInstance().registerForUpdateSessionEvent(sessionUpdateListener, callId);
        // Marks the registration, so the next updateViewState or onDestroy knows it has to
        // unregister.
        eventsRegistered = true;
    }

    @Override
    public void releaseResources() {
        // Only the view's idle handler is released here; listeners stay registered until
        // onDestroy.
        VoipChannelView view = voipChannelView;
        if (view != null) {
            Handler idleHandler = view.idleHandler;
            if (idleHandler != null) {
                // A null token removes every pending callback and message on this Handler, and the
                // field is then set to null so the view sees no handler.
                idleHandler.removeCallbacksAndMessages(null);
                view.idleHandler = null;
                STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "cancelHandlerActionIdle"),
                        "VOIP|VOIP_Channel", " removeCallbacksAndMessages before the end of the 2sec delay");
            }
        }
    }

    @Override
    public void updateMuteState(boolean isMuted) {
        // Whatever the argument, the visible effect is a fresh geolocation button state on the
        // view.
        STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.
                        getSimpleName(), "dispatchManagerStatusChanged"),
                "EMERGENCY", "Observer: ALLOW_DISPATCH_MANAGER_CHANGED");
        if (voipChannelView != null) {
            voipChannelView.setEnableGeolocationButtonState();
        }
    }

    @Override
    public void handleOngoingCallResult(boolean hasOngoingCall) {
        // The flag goes straight to the video button; unlike the other handlers, this method does
        // not check the view for null.
        voipChannelView.enableVideoStreamingButton(hasOngoingCall);
    }

    /**
     * Routes observer actions to view refreshes. Every handled action checks the view for null, so
     * actions arriving after onDestroy change nothing. Unknown actions are
     * only logged.
     */
    @Override
    public void onEventResult(int action, @Nullable Object extra) {
        switch (action) {
            // Action 2035 only rechecks whether the video-streaming button is visible.
            case 2035: {
                STWLoggerHelper.LOGGER.d(new Pair<>(ChannelActivity.class.getSimpleName(), "updateUI")
                        , "EMERGENCY", "Observer: ALLOW_VOIP_FEATURE_CHANGE");
                if (voipChannelView != null) {
                    voipChannelView.checkVideoStreamingButtonVisibility();
                }
                break;
            }
            // Action 2060 disables the video button, the opposite of the stopped video-streaming
            // session callback.
            case 2060: {
                STWLoggerHelper.LOGGER.d(new Pair<>(ChannelActivity.class.getSimpleName(), "updateUI")
                        , "VOIP", " Observer : DISPLAY_VIDEO_STREAMING_HEADER_BAR");
                if (voipChannelView != null) {
                    voipChannelView.enableVideoStreamingButton(false);
                }
                break;
            }
            // Action 2043 rechecks the emergency, video, channel-contact and option buttons in
            // that order.
            case 2043: {
                STWLoggerHelper.LOGGER.d(new Pair<>(ChannelActivity.class.getSimpleName(), "onMainEventReceived")
                        , "VOIP", "Observer : EMERGENCY_CALL_ALLOW_CHANGED");
                if (voipChannelView != null) {
                    voipChannelView.checkEmergencyButtonVisibility();
                    voipChannelView.checkVideoStreamingButtonVisibility();
                    voipChannelView.checkChannelContactButtonVisibility();
                    voipChannelView.refreshOptionButtonVisibility();
                }
                break;
            }
            // Action 2112 only refreshes the option button.
            case 2112: {
                STWLoggerHelper.LOGGER.d(new Pair<>(ChannelActivity.class.getSimpleName(), "onMainEventReceived")
                        , "VOIP", "Observer : REACH_BACK_REQUEST_ALLOWED_STATE_CHANGED");
                if (voipChannelView != null) {
                    voipChannelView.refreshOptionButtonVisibility();
                }
                break;
            }
            default: {
                STWLoggerHelper.LOGGER.d(new Pair<>
                                (ChannelActivity.class.getSimpleName(), "updateUI")
                        , "VOIP|VOIP_Channel", "update ui with action " + action);
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The base class handles the change first, then the fragment receives the same
        // configuration, but only when it exists.
        super.onConfigurationChanged(newConfig);
        if (channelFragment != null) {
            channelFragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDestroy() {
        STWVCall sessionHolder;
        STWLoggerHelper.LOGGER.i(Pair.create(ChannelActivity.class.getSimpleName(), "onDestroy")
                , "VOIP|VOIP_Channel", "Channel activity is on destroy");

        // The call is looked up while the view is still referenced, so the view can be
        // unregistered from the floor-progress updates below.
        sessionHolder = STWCallManager.getInstance().getCallWithID(callId);
        VoipChannelView view = voipChannelView;
        // Only calls of type 4 are cast to STWPTTCall and unregistered; other types skip the cast.
        if (sessionHolder != null && sessionHolder.getCurrentCallType() == 4) {
            ((STWPTTCall) sessionHolder).unregisterFromFloorGrantedPercentProgressListener(view);
            STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "releaseVoIPTimer"), "VOIP|VOIP_Channel",
                    "unregister From Floor Granted Percent Progress Listener");
        }
        // Cleared before the listeners are unregistered, so any callback arriving during teardown
        // finds no view.
        voipChannelView = null;
        STWContactManager.getInstance().
                unregisterContactListUpdatesListener(contactUpdateListener);
        STWCallManager.getInstance().unregisterDispatcherRenvaVelListener(renvaVelListener);
        STWCallManager.getInstance().
                unregisterForUpdateSessionEvent(sessionUpdateListener);
        // Reset so that a later updateViewState does not try to unregister a listener that is
        // already gone.
        eventsRegistered = false;
        // The base teardown runs last, after this class has removed its own listeners.
        super.onDestroy();
    }

    @Override
    public void onNewIntent(@Nullable Intent intent) {
        super.onNewIntent(intent);
        // Apart from the base handling, a new intent is only logged here.
        STWLoggerHelper.LOGGER.i(Pair.create(ChannelActivity.class.getSimpleName(), "onNewIntent"),
                "VOIP|VOIP_Channel", "New intent is received");
    }

    @Override
    public void onStop() {
        STWLoggerHelper.LOGGER.i(Pair.create(ChannelActivity.class.getSimpleName(), "onStop"),
                "VOIP|VOIP_Channel", "Channel activity is on stop");
        // A transmission is ended only if the PTT button is still pressed when the screen stops,
        // the call exists, its type is 4, and it reports that it is talking.
        if ((voipChannelView != null)
                && voipChannelView.pushButton.pttButton.isPressed()) {
            STWVCall sessionHolder =
                    STWCallManager.getInstance().
                            getCallWithID(callId);
            if (sessionHolder != null
                    &&
                    4 == sessionHolder.getCurrentCallType()) {
                STWPTTCall sessionHolderChannel = (STWPTTCall) sessionHolder;
                boolean isPocTalking = sessionHolderChannel.isPocTalking();
                STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.getSimpleName(), "onStop"),
                        "VOIP|VOIP_Channel", "isPocTalking value : " + isPocTalking);
                if (isPocTalking) {
                    // A null argument is passed when the burst is released; the button state then
                    // follows from the call's later floor events.
                    sessionHolderChannel.releaseMediaBurst(null);
                }
            }
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        STWLoggerHelper.LOGGER.i(Pair.create(ChannelActivity.class.getSimpleName(), "onPause"),
                "VOIP|VOIP_Channel", "Channel activity is on onPause");
        // Audio output is released on every pause; onSessionStopped releases it as well.
        AudioOutputManager.INSTANCE.release();
        super.onPause();
    }

    @Override
    public void showCallNotification(boolean isUpdate) {
        // The notification is suppressed only when multi-channel is allowed and the resource flag
        // hide_multi_channel_notification is true; in every other case the base class shows it.
        boolean isMultiChannelActive = STWCallManager.getInstance().
                isMultiChannelAllowed(this);
        boolean shouldNotDisplayMultiChannelNotification = getResources().
                getBoolean(R.bool.hide_multi_channel_notification);
        if (isMultiChannelActive && shouldNotDisplayMultiChannelNotification) {
            STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.getSimpleName(),
                    "showNotification"), "VOIP|VOIP_Channel", "do not show channel " +
                    "Notification: " + "multi channel mode is active  " +
                    "&& shouldNotDisplayMultiChannelNotification ");
            return;
        }
        super.showCallNotification(isUpdate);
    }

    @Override
    public void onAccountChanged() {
        // The adapter is fully redrawn because the contact data behind it may have changed; the
        // fragment is refreshed only when the view still exists.
        if (voipChannelView != null) {
            RecyclerView.Adapter adapter = voipChannelView.contactsAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (channelFragment != null && channelFragment.isVisible()) {
                channelFragment.refreshParticipantList();
            }
        }
    }

    /**
     * Single-contact and subscriber-list updates both lead to onAccountChanged, while group,
     * deletion and local-contact updates are ignored.
     */
    public final STWContactUpdateListener contactUpdateListener = new STWContactUpdateListener() {
        @Override
        public void onSingleContactsUpdated(@NonNull String contactJid) {
            STWLoggerHelper.LOGGER.i(Pair.create(ChannelActivity.class.getSimpleName(),
                            "onSingleContactsUpdated"), "SETTINGS|SETTINGS_USER",
                    "single contact changed ");
            onAccountChanged();
        }

        @Override
        public void onSubscriberListUpdated() {
            STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.getSimpleName(),
                    "onSubscriberListUpdated"), "VOIP|VOIP_Channel",
                    "update UI : INSERT_CUG_SUBSCRIBERS_COMPLETED");
            onAccountChanged();
        }

        @Override
        public void onSubscribersDeletedFromOrganisation(@NonNull List<String> subscribersLess) {

        }

        @Override
        public void onGroupListUpdated() {

        }

        @Override
        public void onLocalContactUpdated() {

        }

    };

    /**
     * update the channel view state.
     */
    public SessionUpdateListener sessionUpdateListener = new SessionUpdateListener() {
        // Emergency updates from other calls also arrive here, so they are filtered by session id
        // before any view or sound work.
        @Override
        public void onSessionUpdated(@NonNull STWVCall sessionState) {
            STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.getSimpleName(),
                    "mSessionUpdateListener"), "VOIP|VOIP_Channel", "mSessionUpdateListener ");
            // An update whose identifier differs from callId, for example another channel's id,
            // only logs a warning and returns.
            if (!sessionState.getSessionIdentifier().equals(callId)) {
                STWLoggerHelper.LOGGER.w(Pair.create(ChannelActivity.class.getSimpleName(),
                        "mSessionUpdateListener"), "VOIP|VOIP_Channel",
                        "event is not for this channel item ");
                return;
            }
            //update channel emergency color background
            boolean isEmergency = sessionState.isAnEmergency();
            // The cast assumes the updated session is a push-to-talk call, as elsewhere in this
            // class.
            boolean isInitiator = STWEmergencyManager.getInstance().
                    iAmChannelEmergencyInitiator(ChannelActivity.this,
                            ((STWPTTCall) sessionState));
            if (voipChannelView != null) {
                // The view check covers only the background; the sound below plays even when the
                // view is gone.
                voipChannelView.refreshChannelBackgroundAndEmergencyButton(isEmergency, isInitiator);
            }
            // The emergency sound starts on every matching update where the flag is set, not only
            // when it first turns on.
            if (isEmergency) {
                CallAudioPlayer.getInstance().startMediaPlayerRingtone(R.raw.bip_channel_emergency_notification,
                        0,
                        1,
                        false,
                        true);
            }
        }
    };

    /**
     * Receive reach back failure/success callback {@link DispatcherRenvaVelListener}.
     */
    public DispatcherRenvaVelListener renvaVelListener = new DispatcherRenvaVelListener() {

        @Override
        public void onFailure(@NonNull STWVCall arg0) {
            // Failure and success each show a long toast on this activity; neither reads the call
            // passed in.
            Toast.makeText(ChannelActivity.this, R.string.reach_back_request_not_sent,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(@NonNull STWVCall session) {
            Toast.makeText(ChannelActivity.this, R.string.reach_back_request_sent,
                    Toast.LENGTH_LONG).show();
        }
    };

    @Nullable
    public String getChannelTitle() {
        // Each call looks up the session again by callId, so the title follows the call manager's
        // current state.
        STWVCall sessionHolder = STWCallManager.
                getInstance().
                getCallWithID(callId);
        // Returns null when no call is registered under callId; callers pass that null on as the
        // title.
        if (sessionHolder == null) {
            STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.getSimpleName(),
                    "getChannelTitle"), "VOIP", " session holder is null");
            return null;
        }
        // Assumes a push-to-talk call; the title is built only when that call reports it is a
        // channel.
        boolean isChannelSession = ((STWPTTCall) sessionHolder).isChannel();
        STWLoggerHelper.LOGGER.d(Pair.create(ChannelActivity.class.getSimpleName(),
                "getChannelTitle"), "VOIP", " isChannelSession = " + isChannelSession);
        if (isChannelSession && !StringUtils.isNullOrEmpty(callId)) {
            // Every occurrence of "group:" is removed; for example "group:abc" becomes "abc",
            // which is then looked up as a group id.
            String groupId = callId.replace("group:", "");
            ContactItem groupItem = STWContactManager.getInstance().getContactByGroupId(
                    this, groupId);
            if (groupItem != null && !StringUtils.isNullOrEmpty(groupItem.getGroupName())) {
                // A group with a non-empty name, say N, gives the channel string resource
                // formatted with N; a missing group or an empty name falls through to null.
                return getResources().getString(R.string.channel, groupItem.getGroupName());
            }
        }
        return null;
    }
}
