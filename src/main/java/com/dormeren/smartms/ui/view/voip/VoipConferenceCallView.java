/*
 * Renders a conference VoIP call screen and keeps its buttons, message line, info text and
 * horizontal participant strip in step with one call session. A host first sets the session id
 * through setCurrentSessionID, which binds the delegate and builds the participant adapter for
 * non-large groups. Call-state events then arrive as setViewCalling, setViewIncall,
 * setSessionOnHold, setSessionResumed, setSessionReconnecting and setViewSessionEnded, while
 * per-participant events add, remove or mark entries in the adapter and post an info message. When
 * in call the view registers itself as the call's timer observer, and onTick writes the elapsed
 * time unless sessionOnHold is set. Many button states are recomputed from STWCallManager and the
 * delegate on each event rather than stored.
 */
package com.dormeren.smartms.ui.view.voip;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.call.VoIPTimerObserver;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.VoipParticipantList;
import com.dormeren.smartms.lib.core.network.voip.STWConferenceCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.activity.BaseVoipActivity;
import com.dormeren.smartms.ui.view.AnimatedTheeDotsView;
import com.dormeren.smartms.ui.view.AnimatedVoiceVolumeDots;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import app.client.core.model.voip.ParticipantGroups;
import app.client.core.ui.adapter.ConferenceParticipantAdapter;
import app.media.AudioOutputManager;
import app.client.core.ui.view.voip.AcceptClickListener;
import app.client.core.ui.view.voip.AcceptWithExistingCallListener;
import app.client.core.ui.view.voip.AddContactClickListener;
import app.client.core.ui.view.voip.BackClickListener2;
import app.client.core.ui.view.voip.CancelCallClickListener2;
import app.client.core.ui.view.voip.ContactDetailsClickListener;
import com.dormeren.smartms.messaging.util.ConversationClickListener;
import app.client.core.ui.view.voip.GeolocClickListener;
import app.client.core.ui.view.voip.MuteClickListener;
import app.client.core.ui.view.voip.RejectClickListener;
import app.client.core.ui.view.voip.ScrollToPositionRunnable;
import app.client.core.ui.view.voip.SpeakerClickListener;
import app.client.core.ui.view.voip.VideoStreamingClickListener;
import app.client.core.ui.view.voip.delegate.CallSessionHolder;
import app.client.core.ui.view.voip.delegate.ConferenceViewDelegate;
import app.client.core.util.ConferenceCallUtils;
import app.util.VoipCallUtil;
import app.util.ViewHelper;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the VoIP timer observer: onCallTimeStart, onTick and onCallTimeStop reach this view only
 * after setViewIncall registers it with a conference call.
 */
public class VoipConferenceCallView extends RelativeLayout implements VoIPTimerObserver {

    /**
     * Child views are public and are looked up once in the constructor; the click listeners are
     * each constructed with this view, so they can reach these fields and the getters below.
     */
    public RecyclerView contactsView;
    public VoipConferenceCallInfoTextView infoText;
    public CustomFontTextView messageText;
    public AnimatedTheeDotsView threeDotsView;
    public AppCompatImageButton rejectButton;
    public AppCompatImageButton acceptButton;
    public AppCompatImageButton addContactButton;
    public AppCompatImageButton speakerButton;
    public AppCompatImageButton muteButton;
    public AppCompatImageButton backButton;
    public AppCompatImageButton geolocButton;
    public AppCompatImageButton goToConversationButton;
    public AppCompatImageButton contactDetailsButton;
    public AppCompatImageButton videoStreamingButton;
    public NetworkQualityIndicatorView networkQualityIndicator;
    public AnimatedVoiceVolumeDots voiceVolumeDots;

    /**
     * Null until setCurrentSessionID runs; every STWCallManager lookup in this class uses it, so
     * lookups made before then pass a null id.
     */
    public String mCurrentSessionID;

    /**
     * Stays null for large groups, because setCurrentSessionID builds it only when the delegate
     * reports a non-large group; every method here that touches it checks for null first and skips
     * the adapter work.
     */
    public ConferenceParticipantAdapter participantAdapter;

    /**
     * Created in the constructor with the still-null session id and updated through setSessionId
     * in setCurrentSessionID; the enable methods query it for add-contact, conversation, mute and
     * large-group answers.
     */
    public ConferenceViewDelegate voipViewDelegate;

    /**
     * Non-null while the delayed close scheduled by setViewSessionEnded is pending;
     * setViewSessionEnded returns at once while it is set, and the posted runnable resets it to
     * null after finishing the activity.
     */
    public Handler handlerActionIdle = null;

    /**
     * Set at the end of setSessionOnHold and cleared in setSessionResumed; onTick reads it to hide
     * the quality indicator and stop writing the timer text while the session is held.
     */
    public boolean sessionOnHold = false;

    public VoipConferenceCallView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Both shorter constructors funnel into the three-argument one, which does all inflation,
     * lookups and listener wiring.
     */
    public VoipConferenceCallView(@NonNull Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoipConferenceCallView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        // Inflates the layout into this RelativeLayout itself, so every findViewById below
        // searches the inflated children; all lookups must come after this line or they return
        // null.
        View.inflate(getContext(), R.layout.view_voip_conference_call, this);
        contactsView = findViewById(R.id.conference_call_contacts_view);
        // A horizontal, non-reversed linear layout makes the participant list a single scrolling
        // row; setNewParticipantJoined later casts the layout manager back to LinearLayoutManager
        // to scroll it, so replacing this type would break that cast.
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        contactsView.setLayoutManager(layoutManager);
        infoText = findViewById(R.id.conference_call_info_text_view);
        messageText = findViewById(R.id.conference_call_message_call);
        threeDotsView = findViewById(R.id.voip_call_calling_three_dots_animated);
        rejectButton = findViewById(R.id.conference_call_reject_btn);
        acceptButton = findViewById(R.id.conference_call_accept_btn);
        addContactButton = findViewById(R.id.conference_call_add_contact_btn);
        speakerButton = findViewById(R.id.conference_call_speaker_btn);
        muteButton = findViewById(R.id.conference_call_mute_btn);
        backButton = findViewById(R.id.conference_call_back_btn);
        geolocButton = findViewById(R.id.conference_call_geoloc_btn);
        goToConversationButton = findViewById(R.id.conference_call_go_to_conversation_btn);
        contactDetailsButton = findViewById(R.id.conference_call_contact_details_btn);
        videoStreamingButton = findViewById(R.id.conference_call_video_streaming_button);
        networkQualityIndicator = findViewById(R.id.conference_call_network_quality_indicator);
        // The quality indicator starts hidden and is shown only by setSessionConnected or by
        // onTick when the session is not on hold.
        networkQualityIndicator.setVisibility(GONE);
        voiceVolumeDots = findViewById(R.id.voice_volume_animated_dots);
        STWLoggerHelper.LOGGER.i(Pair.create("VoipConferenceCallView", "initView"),
                "VOIP|VOIP_Conference_Call", "Display Conference call screen");
        // The delegate must exist before the enable calls below, which all dereference it.
        // mCurrentSessionID is still null here, so these first button states reflect no session
        // until setCurrentSessionID recomputes geolocation, conversation and contact-detail
        // states.
        voipViewDelegate = new ConferenceViewDelegate(getContext(), mCurrentSessionID);
        checkVideoStreamingButtonVisibility();
        enableAddContactButton();
        enableContactDetailButton();
        enableGeolocationButton();
        enableGoToConversationButton();
        // Each listener receives this view. Accept and reject listeners are not attached here;
        // setViewCalling and setViewIncall attach them because they depend on call direction and
        // state.
        contactDetailsButton.setOnClickListener(new ContactDetailsClickListener(this));
        geolocButton.setOnClickListener(new GeolocClickListener(this));
        backButton.setOnClickListener(new BackClickListener2(this));
        goToConversationButton.setOnClickListener(new ConversationClickListener(this));
        addContactButton.setOnClickListener(new AddContactClickListener(this));
        videoStreamingButton.setOnClickListener(new VideoStreamingClickListener(this));
        speakerButton.setOnClickListener(new SpeakerClickListener(this));
        muteButton.setOnClickListener(new MuteClickListener(this));
    }

    /**
     * Calculate scrolling offset of the conference recycler view
     *
     * @return int scrolling offset
     */
    private int getOffset() {
        Pair<Integer, Integer> screenSize = ViewHelper.getScreenSize(getContext());
        // Integer division at each step. Example with a first screen dimension of 1080: offset =
        // 1080 / 5 = 216, result = 540 - 216 / 2 = 540 - 108 = 432 pixels.
        int offset = screenSize.first / 5;
        return screenSize.first / 2 - offset / 2;
    }

    /**
     * Mark the given participant as RESUMED into the adapter
     */
    private void setContactViewContainerParticipantResumed(PhoneItem resumedParticipant) {
        // Without an adapter, as for a large group, the resume mark is skipped and nothing else
        // changes.
        if (participantAdapter != null) {
            participantAdapter.setParticipantResumed(resumedParticipant);
        }
    }

    /**
     * Check whether the current session is on hold or reconnecting and update the view accordingly
     *
     * @param callSessionItem voip session holder
     */
    public final void checkOnHoldOrReconnecting(STWConferenceCall callSessionItem) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "checkOnHoldOrReconnecting"),
                "VOIP|VOIP_Call", " check session on hold or reconnecting ");
        // Checks run in priority order: a held session wins over reconnecting, and only when
        // neither applies is the all-participants-reconnecting case tested, which resets the info
        // text to the conference option string; otherwise the view is left as it is.
        if (callSessionItem.isSessionOnHold()) {
            setSessionOnHold(callSessionItem);
        } else if (callSessionItem.isReconnecting()) {
            setSessionReconnecting(callSessionItem);
        } else {
            if (callSessionItem.isAllParticipantReconnecting()) {
                infoText.setInfos(getResources().getString(R.string.conference_call_option), null, 0);
            }
        }
    }

    /**
     * Visibility depends only on the video-sharing permission; when visible, the enabled state
     * needs at least one participant in state 5 or a large-group call, and
     * enableVideoStreamingButton can still force it off.
     */
    public void checkVideoStreamingButtonVisibility() {
        boolean showVideoStreamingButton = STWCallManager.getInstance().isShareVideoStreamingAllowed(getContext());
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "checkVideoStreamingButtonVisibility"),
                "MESSAGE", "Video streaming is enabled:" + showVideoStreamingButton);
        videoStreamingButton.setVisibility(showVideoStreamingButton ? VISIBLE : GONE);
        if (!showVideoStreamingButton) {
            // When the button is hidden, its enabled state is left as it was.
            return;
        }
        STWVCall callWithID = STWCallManager.getInstance().getCallWithID(mCurrentSessionID);
        boolean largeGroup = false;
        int attendingCount = 0;
        if (callWithID != null) {
            largeGroup = callWithID.isInLargeGroup();
            // A null call or a null list leaves attendingCount at 0, so then only the large-group
            // flag can request the button on. Example: no call found gives attendingCount 0 and
            // largeGroup false, so the request is false.
            ArrayList<PhoneItem> attendingParticipants = callWithID.getParticipantByState(5);
            if (attendingParticipants != null) {
                attendingCount = attendingParticipants.size();
            }
        }
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "checkVideoStreamingButtonVisibility"),
                "VOIP|VOIP_Channel", " attendingCount = " + attendingCount);
        enableVideoStreamingButton(attendingCount > 0 || largeGroup);
    }


    /**
     * Applied when the session ends. Disabling the LinearLayout container does not disable its
     * children on Android, which is why each button is disabled separately below.
     */
    public void disableCallControls() {
        LinearLayout callControlLayout = findViewById(R.id.conference_call_menu_container);
        callControlLayout.setEnabled(false);
        acceptButton.setEnabled(false);
        rejectButton.setEnabled(false);
        backButton.setEnabled(false);
        addContactButton.setEnabled(false);
        goToConversationButton.setEnabled(false);
        contactDetailsButton.setEnabled(false);
        disableSpeakerButton();
        disableMuteButton();
        // Passing false always disables, since enableVideoStreamingButton can only lower the
        // requested state, never raise it.
        enableVideoStreamingButton(false);
        hideThreeDots();
    }

    public final void disableMuteButton() {
        muteButton.setEnabled(false);
    }

    public void disableSpeakerButton() {
        speakerButton.setEnabled(false);
    }

    /**
     * Enabled purely from the delegate's answer; this is rerun after each participant and session
     * change so the button follows the delegate's current result.
     */
    public void enableAddContactButton() {
        boolean isEnabled = voipViewDelegate.isAddContactAllowed(6);
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "enableAddContactButton"),
                "MESSAGE", "Add contact to session is enabled :" + isEnabled);
        addContactButton.setEnabled(isEnabled);
    }

    /**
     * Enabled only when the delegate holds a non-empty call id, that id resolves to a call,
     * another party is present (more than one participant, or a large group) and the call is not
     * reconnecting. Example: 3 participants while reconnecting gives disabled; 1 participant in a
     * large group, not reconnecting, gives enabled. Any failed lookup logs a warning and leaves it
     * disabled.
     */
    public void enableContactDetailButton() {
        CallSessionHolder viewDelegate = this.voipViewDelegate;
        boolean isEnabled = false;
        if (StringUtils.isEmpty(viewDelegate.mCallId)) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallViewDelegate", "isContactDetailButtonEnabled"),
                    "ATTACHMENT", "mCallId is empty");
        } else {
            STWVCall call = viewDelegate.getCall();
            if (call == null) {
                STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallViewDelegate", "isContactDetailButtonEnabled"),
                        "ATTACHMENT", "no sessionHolder retrieved with mCallId = " + viewDelegate.mCallId);
            } else {
                int countParticipantInSession = call.getCountParticipantInSession();
                boolean inLargeGroup = call.isInLargeGroup();
                // enabled when someone else is in the session and the call is not reconnecting
                if ((countParticipantInSession > 1 || inLargeGroup) && !call.isReconnecting()) {
                    isEnabled = true;
                }
            }
        }
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "enableContactDetailButton"),
                "MESSAGE", "Show contact details is enabled :" + isEnabled);
        contactDetailsButton.setEnabled(isEnabled);
    }

    public AppCompatImageButton getAcceptImageButton() {
        return acceptButton;
    }

    public AppCompatImageButton getAddContactButton() {
        return addContactButton;
    }

    /**
     * Looks the call up fresh on every use, so it returns null before setCurrentSessionID or once
     * the manager no longer holds the call; the in-call hang-up listener passes this result
     * straight to stopCall.
     */
    public STWVCall getCallWithID() {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "getCallWithID"),
                "VOIP|VOIP_Conference_Call", "mCurrentSessionID : " + mCurrentSessionID);
        return STWCallManager.getInstance().getCallWithID(mCurrentSessionID);
    }

    public AppCompatImageButton getMuteButton() {
        return muteButton;
    }

    public AppCompatImageButton getSpeakerButton() {
        return speakerButton;
    }

    public AppCompatImageButton getVideoStreamingButton() {
        return videoStreamingButton;
    }

    public ConferenceViewDelegate getVoipViewDelegate() {
        return voipViewDelegate;
    }

    /**
     * Unlike the other buttons, this one is shown or removed rather than enabled or disabled, and
     * it is visible only when isDispatcher returns true.
     */
    public void enableGeolocationButton() {
        boolean isEnabled = STWGeolocationManager.getInstance().isDispatcher(getContext());
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "enableGeolocationButtonState"),
                "MESSAGE", "Geolocation Recipients is enabled :" + isEnabled);
        geolocButton.setVisibility(isEnabled ? VISIBLE : GONE);
    }

    public void enableGoToConversationButton() {
        boolean isEnabled = voipViewDelegate.isConversationAllowed();
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "enableGoToConversationButton"),
                "MESSAGE", "conversation button state :" + isEnabled);
        goToConversationButton.setEnabled(isEnabled);
    }

    /**
     * Re-enabling also restores the selected look from the delegate, so after hold or ringing the
     * icon matches the current mute state.
     */
    public final void enableMuteButton() {
        muteButton.setEnabled(true);
        setSelectedMuteButton(voipViewDelegate.isMuteSelected());
    }

    /**
     * Can only turn the button off: a requested true becomes false when any live-stream call
     * exists, or when this is a prearranged group call whose group contact denies transmission; a
     * requested false always stays false.
     */
    public void enableVideoStreamingButton(boolean enabled) {
        boolean isLiveStreamOngoing = STWCallManager.getInstance().containsLiveStreamCall();
        STWVCall call = STWCallManager.getInstance().getCallWithID(this.mCurrentSessionID);
        boolean isDeniedVideoStreaming = false;
        if (call != null && call.isPrearrangedGroupCall()) {
            // The group id is the session id with the prefix removed, e.g.
            // conference_prearranged:42 gives 42. If no contact matches that group id,
            // transmission is not treated as denied.
            String groupId = call.getSessionID().replace("conference_prearranged:", "");
            ContactItem contact = STWContactManager.getInstance().getContactByGroupId(getContext(), groupId);
            isDeniedVideoStreaming = contact != null && contact.isGroupDenyTransmission();
        }
        if (enabled && (isLiveStreamOngoing || isDeniedVideoStreaming)) {
            enabled = false;
        }
        videoStreamingButton.setEnabled(enabled);
    }

    /**
     * Flattens the four groups into one list of international numbers in the order attending,
     * invited, on hold, reconnecting, the same order in which these lists are handed to
     * ParticipantGroups. Duplicates are kept and no list may be null. Example: attending [A],
     * invited [B, C], the others empty gives [A, B, C].
     */
    public final ArrayList<String> buildParticipantNumbers(
            @NonNull List<PhoneItem> participantsAttending,
            @NonNull List<PhoneItem> participantsInvited,
            @NonNull List<PhoneItem> participantsOnHold,
            @NonNull List<PhoneItem> participantsReconnecting) {
        ArrayList<String> allParticipantList = new ArrayList<>();
        ArrayList<String> attendingParticipantNumberList = new ArrayList<>();
        for (PhoneItem attendingPhoneItem : participantsAttending) {
            attendingParticipantNumberList.add(attendingPhoneItem.getInternationalNumber());
        }
        ArrayList<String> invitedParticipantNumberList = new ArrayList<>();
        for (PhoneItem invitedPhoneItem : participantsInvited) {
            invitedParticipantNumberList.add(invitedPhoneItem.getInternationalNumber());
        }
        ArrayList<String> onHoldParticipantNumberList = new ArrayList<>();
        for (PhoneItem onHoldPhoneItem : participantsOnHold) {
            onHoldParticipantNumberList.add(onHoldPhoneItem.getInternationalNumber());
        }
        ArrayList<String> reconnectingParticipantNumberList = new ArrayList<>();
        for (PhoneItem reconnectingPhoneItem : participantsReconnecting) {
            reconnectingParticipantNumberList.add(reconnectingPhoneItem.getInternationalNumber());
        }
        // This fixed append order decides the positions the adapter receives for each number, so
        // changing it changes where participants appear in the strip.
        allParticipantList.addAll(attendingParticipantNumberList);
        allParticipantList.addAll(invitedParticipantNumberList);
        allParticipantList.addAll(onHoldParticipantNumberList);
        allParticipantList.addAll(reconnectingParticipantNumberList);

        return allParticipantList;
    }

    /**
     * Refreshes the shared AudioOutputManager state first and only then restyles the speaker
     * button, so the button reflects the refreshed audio route.
     */
    public void refreshAudioOutput() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipConferenceCallView", "refreshAudioOutputOption"),
                "VOIP|VOIP_Call", "audioOutputOption = ");
        AudioOutputManager audioManager = AudioOutputManager.INSTANCE;
        audioManager.refreshAudioOutput(getContext());
        audioManager.updateSpeakerButton(speakerButton);
    }

    /**
     * Stops the dots animation as well as hiding the view; the null check lets it be called from
     * any state.
     */
    public final void hideThreeDots() {
        if (threeDotsView != null) {
            threeDotsView.stopDotsAnimation();
            threeDotsView.setVisibility(GONE);
        }
    }

    /**
     * Writes the text and clears every compound drawable, so any accept icon set by
     * onCallTimeStart or onTick is removed with the old text.
     */
    public final void setMessage(String message, Drawable messageDrawable) {
        messageText.setText(message);
        messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    public void onCallTimeStart() {
        hideThreeDots();
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_call_accept);
        messageText.setText("");
        // The third argument of the relative setter is the end drawable, so the accept icon sits
        // after the (now empty) text.
        messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    public void onCallTimeStop() {
        // Hides only the indicator; the last timer text stays on screen until another method
        // replaces it.
        networkQualityIndicator.setVisibility(GONE);
    }

    @Override
    public void onTick(@NonNull String time) {
        // While held, ticks keep arriving but the time text is not updated and the indicator stays
        // hidden. Otherwise each tick shows the indicator, writes the time with the accept icon
        // and hides the calling dots, so the first tick after answering also clears any ringing
        // animation.
        if (sessionOnHold) {
            networkQualityIndicator.setVisibility(GONE);
        } else {
            networkQualityIndicator.setVisibility(VISIBLE);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_call_accept);
            messageText.setText(time);
            messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
            hideThreeDots();
        }
    }

    /**
     * update the state contact detail button
     * If there is only the current terminal, the contact detail button is disabled
     *
     * @param callSessionItem voip session holder
     */
    public final void updateContactDetailButtonState(STWConferenceCall callSessionItem) {
        int participantCount = callSessionItem.getCountParticipantInSession();
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "updateContactDetailButtonState"),
                "VOIP|VOIP_Conference_Call", "participantCount = " + participantCount);
        // The fast path disables directly; otherwise enableContactDetailButton decides again using
        // the call the delegate looks up, not the item passed here. Example: count 1 and not a
        // large group gives disabled; count 2 defers to the full check, which still disables it
        // while the call is reconnecting.
        if (participantCount <= 1 && !callSessionItem.isInLargeGroup()) { // only current terminal is attending
            contactDetailsButton.setEnabled(false);
        } else enableContactDetailButton();
    }

    /**
     * Refresh conference call participants list
     *
     * @param callSessionItem voip session holder
     */
    public final void updateParticipants(STWConferenceCall callSessionItem) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "updateParticipant"),
                "VOIP|VOIP_Conference_Call", "updating participants");

        // A null session item is logged and ignored, leaving the adapter and all buttons as they
        // were.
        if (callSessionItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "updateParticipant"),
                    "VOIP|VOIP_Conference_Call", " could not update participants with a null session holder");
            return;
        }

        // Participants are fetched by numeric state: 3 into the invited list, 5 attending, 6 on
        // hold and 7 attending-for-reconnect. Any of these may come back null, hence the guarded
        // logging below.
        ArrayList<PhoneItem> invitedPhoneList = callSessionItem.getParticipantByState(3);
        ArrayList<PhoneItem> attendingPhoneList = callSessionItem.getParticipantByState(5);
        ArrayList<PhoneItem> onHoldPhoneList = callSessionItem.getParticipantByState(6);
        ArrayList<PhoneItem> attendingForReconnectParticipant = callSessionItem.getParticipantByState(7);

        if (invitedPhoneList != null)
            STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "updateParticipant"),
                    "VOIP|VOIP_Conference_Call", "invitedPhoneList : size " + invitedPhoneList.size());

        if (attendingPhoneList != null)
            STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "updateParticipant"),
                    "VOIP|VOIP_Conference_Call", "attendingPhoneList : size : " + attendingPhoneList.size());

        if (onHoldPhoneList != null)
            STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "updateParticipant"),
                    "VOIP|VOIP_Conference_Call", "onHoldPhoneList : size : " + onHoldPhoneList.size());

        if (attendingForReconnectParticipant != null)
            STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "updateParticipant"),
                    "VOIP|VOIP_Conference_Call",
                    "attendingForReconnectParticipant : size : " + attendingForReconnectParticipant.size());

        int stackCallStatus = callSessionItem.getCallStatus();
        // With both invited and attending lists present, an incoming call in status 1 shows the
        // participant names and anything else shows the conference option string. If either list
        // is null, status 3 leaves the info text untouched and every other status shows the option
        // string.
        if (invitedPhoneList != null && attendingPhoneList != null) {
            if (stackCallStatus == 1 && !callSessionItem.isSessionOutgoing())
                infoText.setInfos(callSessionItem.getParticipantNames(), "", 0);
            else
                infoText.setInfos(getResources().getString(R.string.conference_call_option), null, 0);
        } else {

            STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "updateParticipant"),
                    "VOIP|VOIP_Conference_Call", "stackCallStatus value : " + stackCallStatus);
            if (stackCallStatus != 3) {

                if (StringUtils.isEmpty(callSessionItem.getParticipantNames())) {

                    STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "updateParticipant"),
                            "VOIP|VOIP_Conference_Call", "participantNames : empty");
                    int numberParticipant = 0;
                    if (invitedPhoneList != null) {
                        numberParticipant = numberParticipant + invitedPhoneList.size();
                    }
                    if (attendingPhoneList != null) {
                        numberParticipant = numberParticipant + attendingPhoneList.size();
                    }

                    STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "updateParticipant"),
                            "VOIP|VOIP_Conference_Call", "numberParticipant value : " + numberParticipant);
                }
                infoText.setInfos(getResources().getString(R.string.conference_call_option), null, 0);
            }
        }

        // Without an adapter, as for a large group, the strip is not rebuilt, but the button
        // updates below still run.
        if (participantAdapter != null) {
            // The three trailing empty lists fill the remaining ParticipantGroups slots, which
            // this screen passes empty on every rebuild.
            ParticipantGroups participantGroups =
                    new ParticipantGroups(attendingPhoneList, invitedPhoneList, onHoldPhoneList,
                            attendingForReconnectParticipant, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            ArrayList<String> participantNumbers = buildParticipantNumbers(attendingPhoneList, invitedPhoneList, onHoldPhoneList, attendingForReconnectParticipant);
            participantAdapter.setParticipants(participantNumbers, participantGroups, null);
        }
        // Button states are refreshed after the strip so they reflect the current participant
        // count.
        updateContactDetailButtonState(callSessionItem);
        enableAddContactButton();
    }

    /**
     * Remove the given participant from the adapter
     */
    public void setContactViewContainerParticipantLeft(@NonNull PhoneItem transferredParticipant) {
        if (participantAdapter != null) {
            participantAdapter.removeParticipant(transferredParticipant);
        }
    }

    /**
     * Mark the given participant as ON HOLD and refresh participants adapter
     */
    public void setContactViewContainerParticipantOnHold(@NonNull PhoneItem heldParticipant) {
        if (participantAdapter != null) {
            participantAdapter.setParticipantOnHold(heldParticipant);
        }
    }

    /**
     * Call before relying on the other updates: it binds the session id to the delegate, builds
     * the participant adapter once, and recomputes the geolocation, conversation, contact-detail
     * and speaker states that the constructor computed with no session.
     */
    public void setCurrentSessionID(@NonNull String localID) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "initSession"),
                "VOIP|VOIP_Conference_Call", "localID : " + localID);
        mCurrentSessionID = localID;
        voipViewDelegate.setSessionId(mCurrentSessionID);
        // A second call with another id keeps the existing adapter; only the id, the delegate and
        // the button states change.
        if (participantAdapter != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "initAdapter"),
                    "VOIP|VOIP_Channel", "The adapter is already initialized ");
        } else {
            boolean isLargeGroup = voipViewDelegate.isLargeGroup();
            STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "initAdapter"),
                    "VOIP|VOIP_Channel", "isLargeGroup = " + isLargeGroup);
            // Large groups get no adapter at all, so the strip stays empty and every
            // adapter-dependent update in this class is skipped.
            if (!isLargeGroup) {
                Pair<Integer, Integer> screenSize = ViewHelper.getScreenSize(getContext());
                int columnNumber;
                int orientation = getResources().getConfiguration().orientation;
                // Portrait takes the first screen dimension, other orientations the second,
                // divided by 5 and then doubled. Example: 1080 in portrait gives 1080 / 5 = 216,
                // doubled to 432; integer division drops any remainder.
                columnNumber = orientation == Configuration.ORIENTATION_PORTRAIT ?
                        screenSize.first / 5 : screenSize.second / 5;
                columnNumber *= 2;
                // getHeight returns 0 when the strip has not been laid out yet, and that value is
                // what the adapter receives at construction.
                participantAdapter =
                        new ConferenceParticipantAdapter(new ArrayList<>(),
                                new ParticipantGroups(),
                                new HashMap<>(),
                                columnNumber,
                                contactsView.getHeight(), 3);
                contactsView.setAdapter
                        (participantAdapter);
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "initAdapter"),
                        "VOIP|VOIP_Channel", "no need to initialize the adapter, this channel is a large group");
            }
        }
        enableGeolocationButton();
        enableGoToConversationButton();
        enableContactDetailButton();
        AudioOutputManager.INSTANCE.updateSpeakerButton(speakerButton);
        // The adapter's large-group flag is synced from the call manager's call, and only when
        // both the call and the adapter exist.
        STWVCall callWithID = STWCallManager.getInstance().getCallWithID(mCurrentSessionID);
        if (callWithID != null && participantAdapter != null) {
            participantAdapter.setLargeGroup(callWithID.isInLargeGroup());
        }
    }

    /**
     * Passing null lets setViewSessionEnded run again; the delayed close runnable does this right
     * after finishing the activity.
     */
    public void setHandlerActionIdle(Handler handlerActionIdle) {
        this.handlerActionIdle = handlerActionIdle;
    }

    /**
     * Add the given invited participants to the adapter and display an info message
     *
     * @param callSessionItem     voip session holder
     * @param participantsInvited invited participants
     */
    public void setNewParticipantInvited(@Nullable STWConferenceCall callSessionItem,
                                         @Nullable List<PhoneItem> participantsInvited) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setNewParticipantInvited"),
                "VOIP|VOIP_Conference_Call", "new participant invited ");

        if (callSessionItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setNewParticipantInvited"),
                    "VOIP|VOIP_Conference_Call", "sessionHolder is null ");
            return;
        }

        // An empty list is treated like null: nothing is added to the adapter and no message is
        // shown.
        if (participantsInvited == null || participantsInvited.isEmpty()) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setNewParticipantInvited"),
                    "VOIP|VOIP_Conference_Call", "participantsInvited is null");
            return;
        }

        // Invited participants are appended to the adapter directly, without rebuilding the whole
        // list as updateParticipants does.
        if (participantAdapter != null) {
            participantAdapter.addParticipants(participantsInvited);
        }

        // Plural string when more than one was invited, singular otherwise; both are formatted
        // with the count, e.g. 3 invited formats the plural string with "3". Status 1 is passed as
        // the info status.
        if (participantsInvited.size() > 1) {
            setTextMessageInfo("", getContext().getString(R.string.voip_conference_call_contacts_invited, String.valueOf(participantsInvited.size())), 1);
        } else {
            setTextMessageInfo("", getContext().getString(R.string.voip_conference_call_one_contact_invited, String.valueOf(participantsInvited.size())), 1);
        }
        infoText.showContactInfo();
        enableAddContactButton();
    }

    /**
     * Display an info message for the invited participants that are not reachable
     *
     * @param callSessionItem                 voip session holder
     * @param participantsInvitedNotReachable invited participants that are not reachable
     */
    public void setNewParticipantInvitedNotReachable(@Nullable STWConferenceCall callSessionItem,
                                                     @Nullable List<PhoneItem> participantsInvitedNotReachable) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setNewParticipantInvitedNotReachable"),
                "VOIP|VOIP_Conference_Call", "new participant invited not reachable");

        if (callSessionItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setNewParticipantInvitedNotReachable"),
                    "VOIP|VOIP_Conference_Call", "sessionHolder is null");
            return;
        }

        if (participantsInvitedNotReachable == null || participantsInvitedNotReachable.isEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setNewParticipantInvitedNotReachable"),
                    "VOIP|VOIP_Conference_Call", "participantsInvitedNotReachable is empty ");
            return;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setNewParticipantInvitedNotReachable"),
                "VOIP|VOIP_Conference_Call", "participantsInvitedNotReachable size = " + participantsInvitedNotReachable.size());
        // Exactly one gives the singular title and description; two or more use the plural title
        // formatted with the count, e.g. 4 gives the plural title with "4". Only the info text
        // changes here; the adapter is not touched.
        if (participantsInvitedNotReachable.size() == 1) {
            setTextMessageInfo(getContext().getString(R.string.voip_conference_call_one_contact, String.valueOf(participantsInvitedNotReachable.size())),
                    getContext().getString(R.string.voip_conference_call_one_contact_invited_not_allowed), 1);
        } else {
            setTextMessageInfo(getContext().getString(R.string.voip_conference_call_multiple_contacts,
                    String.valueOf(participantsInvitedNotReachable.size())),
                    getContext().getString(R.string.voip_conference_many_contacts_invited_not_allowed), 1);
        }
    }

    /**
     * Add the joined participant to the participants recycler view, scroll to it and display an info message
     *
     * @param callSessionItem   voip session holder
     * @param participantNumber number of the joined participant
     */
    public void setNewParticipantJoined(@NonNull STWConferenceCall callSessionItem, @Nullable String participantNumber) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setNewParticipantJoined"),
                "VOIP|VOIP_Conference_Call", "new participant joined the session");
        // A null or empty number, or one VoipCallUtil cannot resolve to a PhoneItem, is logged and
        // ignored before any UI change, so the buttons are not refreshed in those cases either.
        if (StringUtils.isEmpty(participantNumber)) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setNewParticipantJoined"),
                    "VOIP|VOIP_Conference_Call", "participant is null");
            return;
        }

        PhoneItem contact = VoipCallUtil.getPhoneItem(getContext(), participantNumber);
        if (contact == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setNewParticipantJoined"),
                    "VOIP|VOIP_Channel", "participant phone item is null");
            return;
        }

        // The participant is added first so the index lookup below can find its number.
        if (participantAdapter != null) {
            participantAdapter.addParticipant(contact);
            LinearLayoutManager layoutManager = (LinearLayoutManager) contactsView.getLayoutManager();
            String participant = contact.getInternationalNumber();
            // Scroll position is the participant's index in the adapter's number list plus one; a
            // number not found gives indexOf -1 and so position 0, and a null list also gives 0.
            // Example: index 2 becomes position 3.
            int participantIndex = participantAdapter != null && participantAdapter.getParticipantNumbers() != null ?
                    participantAdapter.getParticipantNumbers().indexOf(participant) + 1 : 0;
            int offset = getOffset();
            if (layoutManager != null) {
                // Posting defers the scroll to the strip's message queue, so it runs after the
                // current work, including the adapter change just made, rather than inside it.
                contactsView.post(new ScrollToPositionRunnable(this, layoutManager, participantIndex, offset));
            }
        }
        // The message names the matching contact's display name when a single contact is found,
        // otherwise the participant's display number.
        ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), contact);
        String displayedName = contact.getDisplayNumber();

        setTextMessageInfo(contactItem != null ? STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem) : displayedName,
                getContext().getString(R.string.voip_conference_call_invited_contact_join_conversation), 1);
        updateContactDetailButtonState(callSessionItem);
        enableAddContactButton();
    }

    /**
     * Remove the given leaving participant
     *
     * @param callSessionItem   voip session holder
     * @param participantNumber number of the leaving participant
     */
    public void setNewParticipantLeft(@NonNull STWConferenceCall callSessionItem, @Nullable String participantNumber) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setNewParticipantLeft"),
                "VOIP|VOIP_Conference_Call", "new participant left the session");
        if (StringUtils.isEmpty(participantNumber)) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setNewParticipantLeft"),
                    "VOIP|VOIP_Conference_Call", "participant is null");
            return;
        }
        PhoneItem contact = VoipCallUtil.getPhoneItem(getContext(), participantNumber);
        if (contact == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setNewParticipantLeft"),
                    "VOIP|VOIP_Channel", "participant phone item is null");
            return;
        }

        if (participantAdapter != null) {
            // The left message is shown only when the adapter reports that it removed the
            // participant; with no adapter or an unknown number the leave is silent apart from the
            // button updates below.
            if (participantAdapter.removeParticipant(contact)) {
                ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), contact);
                String displayedName = contact.getDisplayNumber();
                setTextMessageInfo(contactItem != null ? STWContactManager.getInstance().
                                getDisplayNameForContactItem(getContext(), contactItem) : displayedName,
                        getContext().getString(R.string.voip_conference_call_invited_contact_left_conversation), 1);
            }
        }
        updateContactDetailButtonState(callSessionItem);
        enableAddContactButton();
    }

    /**
     * Display an info message and mark the given participant as ON HOLD
     *
     * @param callSessionItem   voip session holder
     * @param participantNumber number of the held participant
     */
    public void setNewParticipantOnHold(@Nullable STWConferenceCall callSessionItem, @Nullable String participantNumber) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setNewParticipantOnHold"),
                "VOIP|VOIP_Conference_Call", " received session on hold ");

        if (callSessionItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setNewParticipantOnHold"),
                    "VOIP|VOIP_Conference_Call", "sessionHolder is null");
            return;
        }

        if (StringUtils.isEmpty(participantNumber)) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setNewParticipantOnHold"),
                    "VOIP|VOIP_Conference_Call", "participant is null");
            return;
        }

        PhoneItem contact = VoipCallUtil.getPhoneItem(getContext(), participantNumber);
        if (contact == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setNewParticipantOnHold"),
                    "VOIP|VOIP_Channel", "participant phone item is null");
            return;
        }

        // Posts the name with the on-hold string, hides the calling dots and marks the entry in
        // the adapter. The session-level sessionOnHold flag is not changed, so the timer keeps
        // updating on screen.
        String participantName = STWContactManager.getInstance().getDisplayName(getContext(), contact);
        setTextMessageInfo(participantName, getContext().getString(R.string.voip_conference_call_one_user_onhold), 1);
        hideThreeDots();
        setContactViewContainerParticipantOnHold(contact);
    }


    /**
     * Remove the refused participant and display an error message
     *
     * @param callSessionItem          voip session holder
     * @param refusedParticipantNumber number of the refusing participant
     * @param stateReason              reason of the refusal
     */
    public void setNewParticipantRefused(@NonNull STWConferenceCall callSessionItem, @Nullable String refusedParticipantNumber, int stateReason) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setNewParticipantRefused"),
                "VOIP|VOIP_Conference_Call", "new participant left the session");
        if (StringUtils.isEmpty(refusedParticipantNumber)) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setNewParticipantRefused"),
                    "VOIP|VOIP_Conference_Call", "participant is null");
            return;
        }
        PhoneItem contact = VoipCallUtil.getPhoneItem(getContext(), refusedParticipantNumber);
        if (contact == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setNewParticipantRefused"),
                    "VOIP|VOIP_Channel", "participant phone item is null");
            return;
        }
        // The refusing participant is removed from the adapter before the message is chosen,
        // whatever the reason value is.
        if (participantAdapter != null) {
            participantAdapter.removeParticipant(contact);
        }
        String participantName = STWContactManager.getInstance().getDisplayName(getContext(), contact);

        // map the refusal reason to a session end reason
        if (stateReason == 1) {
            stateReason = 1;
        } else if (stateReason == 17) {
            stateReason = 4;
        } else if (stateReason == 16) {
            stateReason = 3;
        } else if (stateReason == 9) {
            stateReason = 2;
        } else if (stateReason == 7) {
            stateReason = 8;
        } else if (stateReason == 18) {
            stateReason = 6;
        } else if (stateReason == 19) {
            stateReason = 7;
        } else {
            // Any reason not listed above, e.g. 0 or 5, becomes 9.
            stateReason = 9;
        }

        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setNewParticipantRefused"),
                "VOIP|VOIP_Conference_Call", "reason value : " + stateReason);


        // After mapping, 3 shows declined, 4 busy and 2 no answer; every other mapped value,
        // including the default 9, shows not available. Example: reason 17 maps to 4 and shows
        // busy; 16 maps to 3 and shows declined; 19 maps to 7 and falls through to not available.
        if (stateReason == 3) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setNewParticipantRefused"),
                    "VOIP|VOIP_Conference_Call", " Status VoipSessionItem : DECLINED ");
            setTextMessageInfo(participantName, getContext().getString(R.string.voip_status_contact_declined), 1);

        } else if (stateReason == 4) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setNewParticipantRefused"),
                    "VOIP|VOIP_Conference_Call", " Status VoipSessionItem : BUSY");
            setTextMessageInfo(participantName, getContext().getString(R.string.voip_status_contact_busy), 1);

        } else if (stateReason == 2) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setNewParticipantRefused"),
                    "VOIP|VOIP_Conference_Call", " Status VoipSessionItem : UNANSWERING");
            setTextMessageInfo(participantName, getContext().getString(R.string.voip_status_no_answer), 1);

        } else {
            setTextMessageInfo(participantName, getContext().getString(R.string.voip_status_contact_not_available), 1);
        }

        updateContactDetailButtonState(callSessionItem);
        enableAddContactButton();
    }

    /**
     * Display an info message and mark the given participant as RESUMED
     *
     * @param callSessionItem   voip session holder
     * @param participantNumber number of the resumed participant
     */
    public void setNewParticipantResumed(@Nullable STWConferenceCall callSessionItem, @Nullable String participantNumber) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setNewParticipantResumed"),
                "VOIP|VOIP_Conference_Call", " received session on hold ");

        if (callSessionItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setNewParticipantResumed"),
                    "VOIP|VOIP_Conference_Call", "sessionHolder is null");
            return;
        }

        if (StringUtils.isEmpty(participantNumber)) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setNewParticipantResumed"),
                    "VOIP|VOIP_Conference_Call", "participant is null");
            return;
        }

        PhoneItem contact = VoipCallUtil.getPhoneItem(getContext(), participantNumber);
        if (contact == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setNewParticipantResumed"),
                    "VOIP|VOIP_Channel", "participant phone item is null");
            return;
        }
        String participantName = STWContactManager.getInstance().getDisplayName(getContext(), contact);
        // Mirrors the hold handler with the joined string and the adapter resume mark;
        // sessionOnHold is not touched here either.
        setTextMessageInfo(participantName, getContext().getString(R.string.joned_call), 1);
        setContactViewContainerParticipantResumed(contact);
    }

    public void setSelectedMuteButton(boolean isSelected) {
        muteButton.setSelected(isSelected);
    }

    /**
     * Update UI View when Session is connected
     *
     * @param callSessionItem voip session holder
     */
    public void setSessionConnected(@Nullable STWConferenceCall callSessionItem) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setSessionConnected"),
                "VOIP|VOIP_Conference_Call", "session connected ");

        if (callSessionItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setSessionConnected"),
                    "VOIP|VOIP_Conference_Call", "sessionHolder is null ");
            return;
        }

        infoText.showContactInfo();
        // Shows the quality indicator right away, before the first timer tick, and re-evaluates
        // contact-detail and add-contact for the connected state.
        networkQualityIndicator.setVisibility(VISIBLE);
        enableContactDetailButton();
        enableAddContactButton();
    }

    /**
     * Update UI View when Session is On Hold
     *
     * @param callSessionItem voip session holder
     */
    public void setSessionOnHold(@Nullable STWConferenceCall callSessionItem) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setSessionOnHold"),
                "VOIP|VOIP_Conference_Call", " received session on hold ");
        if ((null == callSessionItem)) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setSessionOnHold"),
                    "VOIP|VOIP_Conference_Call", "sessionHolder is null");
            return;
        }

        // Rebuilds the participant strip and reruns the contact-detail and add-contact checks
        // before the hold message is written.
        updateParticipants(callSessionItem);
        setTextMessageInfo("", getContext().getString(R.string.voip_status_conference_call_on_hold), 0);
        networkQualityIndicator.setVisibility(GONE);
        // Clears the timer text and icon so the last elapsed time is not shown while held; onTick
        // then keeps it cleared through sessionOnHold.
        messageText.setText("");
        messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        hideThreeDots();
        // Speaker and mute are disabled only when this side is the held party; if only others are
        // held, the audio controls keep their state.
        if (callSessionItem.iAmOnHold()) {
            enableAddContactButton();
            disableSpeakerButton();
            disableMuteButton();
        }
        // Set whichever party is held, so onTick stops writing the time in both cases until
        // setSessionResumed clears it.
        sessionOnHold = true;
    }

    /**
     * Update UI View when Session is Reconnecting
     *
     * @param callSessionItem voip session holder
     */
    public void setSessionReconnecting(@Nullable STWConferenceCall callSessionItem) {

        if ((null == callSessionItem)) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setSessionReconnecting"),
                    "VOIP|VOIP_Conference_Call", "sessionHolder is null ");
            return;
        }

        // Switches the info area to the reconnect banner with its loading image and hides the name
        // and detail lines.
        infoText.autoReconnectView.setVisibility(VISIBLE);
        infoText.autoReconnectView.setAutoReconnexionLabels(
                infoText.getResources().getString(R.string.voip_channel_internet_connection_error),
                infoText.getResources().getString(R.string.voip_channel_reconnecting_message));
        infoText.autoReconnectView.setVisibilityImageLoading(true);
        infoText.contactNameTextView.setVisibility(GONE);
        infoText.infoDetailTextView.setVisibility(GONE);
        // INVISIBLE keeps the indicator's layout space, unlike the GONE used elsewhere, so the
        // surrounding layout does not shift while reconnecting.
        networkQualityIndicator.setVisibility(INVISIBLE);
        enableAddContactButton();
        // Video streaming is forced off while reconnecting; it is requested on again only by
        // setViewIncall or checkVideoStreamingButtonVisibility.
        enableVideoStreamingButton(false);
        // Lists come straight from the VoipParticipantList getters rather than
        // getParticipantByState as in updateParticipants; the adapter receives them in the same
        // attending, invited, on hold, reconnecting order.
        VoipParticipantList voipParticipantList = callSessionItem.getVoipParticipantList();

        ArrayList<PhoneItem> invitedPhoneList = voipParticipantList.getVoipInvitedParticipant();
        ArrayList<PhoneItem> attendingPhoneList = voipParticipantList.getVoipAttendingParticipant();
        ArrayList<PhoneItem> reconnectingPhoneList = voipParticipantList.getVoipAttendingForReconnectParticipant();
        ArrayList<PhoneItem> onHoldPhoneList = voipParticipantList.getVoipOnHoldParticipant();

        if (participantAdapter != null) {
            ParticipantGroups participantGroups =
                    new ParticipantGroups(attendingPhoneList, invitedPhoneList, onHoldPhoneList, reconnectingPhoneList,
                            new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            ArrayList<String> participantNumbers = buildParticipantNumbers(attendingPhoneList, invitedPhoneList, onHoldPhoneList, reconnectingPhoneList);
            participantAdapter.setParticipants(participantNumbers, participantGroups, null);
        }
        // Runs after the strip is rebuilt; the contact-detail check rejects a reconnecting call,
        // so the button is disabled while the reconnect lasts.
        enableContactDetailButton();
    }

    public void setSessionResumed(@Nullable STWConferenceCall callSessionItem) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setSessionResumed"),
                "VOIP|VOIP_Conference_Call", " received session resume ");
        if (callSessionItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setSessionResumed"),
                    "VOIP|VOIP_Conference_Call", "sessionHolder is null");
            return;
        }
        // Clears the info message with an empty title and text and status 0 before the
        // participants are rebuilt.
        setTextMessageInfo("", "", 0);
        updateParticipants(callSessionItem);

        enableAddContactButton();
        enableMuteButton();
        // The speaker's selected state is read back from the system AudioManager rather than
        // AudioOutputManager, and the button is then re-enabled, undoing disableSpeakerButton from
        // setSessionOnHold.
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        speakerButton.setSelected(isSpeakerphoneOn);
        speakerButton.setEnabled(true);
        // Clearing the flag lets the next onTick show the time and the quality indicator again.
        sessionOnHold = false;
    }

    /**
     * Single route to the info text view; the title may be null and the status value is passed
     * through unchanged.
     */
    public void setTextMessageInfo(@Nullable String title, @NonNull String descriptionText, int status) {
        infoText.setInfos(title, descriptionText, status);
    }

    public void setViewCalling(@Nullable STWConferenceCall callSessionItem) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setViewCalling"),
                "VOIP|VOIP_Conference_Call", "setViewCalling ");
        if (callSessionItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setViewCalling"),
                    "VOIP|VOIP_Conference_Call", "sessionHolder is null ");
            return;
        }
        // Video streaming is disabled in both directions while the call is ringing or dialling.
        enableVideoStreamingButton(false);
        // Incoming: ringing text and dots, accept and reject shown, speaker and mute disabled.
        // Outgoing: calling text and dots, accept hidden, reject turned into a cancel button,
        // speaker and mute enabled.
        if (!callSessionItem.isSessionOutgoing()) {
            setMessage(getContext().getString(R.string.voip_status_incoming_conference_call), null);
            threeDotsView.setVisibility(VISIBLE);
            threeDotsView.startDotsAnimation();
            rejectButton.setVisibility(VISIBLE);
            acceptButton.setVisibility(VISIBLE);
            disableSpeakerButton();
            disableMuteButton();
            boolean existOngoingCellularCall = STWCallManager.getInstance().existOngoingCellularCall();
            boolean existOngoingConferenceCall = ConferenceCallUtils.VideoConferenceListener();
            STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setViewCalling"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "existOngoingCellularCall = " + existOngoingCellularCall
                            + ", existOngoingConferenceCall = " + existOngoingConferenceCall);
            // With call status 1 and another cellular or conference call in progress, accept is
            // dimmed to half opacity and gets the listener for accepting over an existing call;
            // otherwise it gets full opacity and the plain accept listener. Alpha is reset to 1 in
            // the else branch because only this method changes it and an earlier call may have
            // dimmed it.
            if (callSessionItem.getCallStatus() == 1 &&
                    (existOngoingCellularCall || existOngoingConferenceCall)) {
                acceptButton.setAlpha(0.5f);
                acceptButton.setOnClickListener(new AcceptWithExistingCallListener(this));
            } else {
                acceptButton.setAlpha(1f);
                acceptButton.setOnClickListener(new AcceptClickListener(this));
            }
            rejectButton.setOnClickListener(new RejectClickListener(this));
        } else {
            setMessage(getContext().getString(R.string.voip_status_conference_calling), null);
            threeDotsView.setVisibility(VISIBLE);
            threeDotsView.startDotsAnimation();
            acceptButton.setVisibility(GONE);
            speakerButton.setEnabled(true);
            rejectButton.setVisibility(VISIBLE);
            rejectButton.setEnabled(true);
            enableGoToConversationButton();
            // The outgoing cancel listener replaces any earlier reject listener; setViewIncall
            // replaces it again with the stop-call listener.
            rejectButton.setOnClickListener(new CancelCallClickListener2(this));
            enableMuteButton();
        }
    }

    /**
     * Set view in call and activate call timer
     *
     * @param callSessionItem voip session holder
     */
    public void setViewIncall(@NonNull STWConferenceCall callSessionItem) {

        // Unregistering before registering lets this method run several times on the same call
        // without relying on the call to ignore a duplicate observer.
        if (null != callSessionItem) {
            callSessionItem.unregisterForVoipCallTimerListener(this);
        }

        if (null != callSessionItem)
            callSessionItem.registerForVoipCallTimerListener(this);


        // Puts the screen in its in-call shape: accept removed, reject kept as hang-up, back,
        // speaker and mute enabled, and video streaming requested on, subject to the vetoes in
        // enableVideoStreamingButton.
        acceptButton.setVisibility(GONE);
        speakerButton.setEnabled(true);
        rejectButton.setVisibility(VISIBLE);
        backButton.setEnabled(true);
        rejectButton.setEnabled(true);
        enableAddContactButton();
        enableMuteButton();
        enableGoToConversationButton();
        enableGeolocationButton();
        hideThreeDots();
        enableVideoStreamingButton(true);
        // The hang-up listener looks the call up at click time through getCallWithID, so it stops
        // whatever call currently matches mCurrentSessionID.
        rejectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setViewIncall"),
                        "VOIP|VOIP_Call", "Stop Call Button is pressed (STATUS_INCALL)");
                STWCallManager.getInstance().stopCall(getContext(), getCallWithID());
            }
        });
        // updateParticipants runs after the buttons, so its contact-detail and add-contact checks
        // have the final say; the speaker button is restyled last from AudioOutputManager.
        updateParticipants(callSessionItem);
        AudioOutputManager.INSTANCE.updateSpeakerButton(speakerButton);
    }

    /**
     * Display the end of session message for the given reason and close the screen after a delay
     *
     * @param callSessionItem voip session holder
     * @param reason          reason of the session end
     */
    public void setViewSessionEnded(@Nullable STWConferenceCall callSessionItem, int reason) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                "VOIP|VOIP_Conference_Call", "reason value : " + reason);

        // A pending close means an earlier end event was already handled; later ones return before
        // changing anything, so only the first reason is shown and only one finish is posted.
        if (handlerActionIdle != null) {
            return;
        }
        if (callSessionItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                    "VOIP|VOIP_Conference_Call", "sessionHolder is null ");
            return;
        }

        infoText.showContactInfo();
        hideThreeDots();
        // The log strings tag 2 as unanswering, 3 as declined and 4 as busy, as in
        // setNewParticipantRefused. Values -1, 1 and 5 share the call-ended string; -2 only logs
        // and leaves the message as it was; unlisted values clear the message and its icon.
        switch (reason) {
            case -2: {
                STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                        "VOIP|VOIP_Conference_Call", " Voip Status : OUTGOING_CALL_UNAUTHORIZED_DU_TO_NO_NETWORK ");
                break;
            }
            case -1:
            case 1:
            case 5: {
                setMessage(getContext().getString(R.string.voip_status_call_ended), null);
                break;
            }
            case 2: {
                STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                        "VOIP|VOIP_Conference_Call", " Voip Status : UNANSWERING ");
                setMessage(getContext().getString(R.string.voip_status_no_answer), null);
                break;
            }
            case 3: {
                STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                        "VOIP|VOIP_Conference_Call", " Voip Status : DECLINED");
                setMessage(getContext().getString(R.string.voip_conference_call_ended), null);
                break;
            }
            case 4: {
                STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                        "VOIP|VOIP_Conference_Call", " Voip Status : BUSY ");
                setMessage(getContext().getString(R.string.voip_status_contact_busy), null);
                break;
            }
            case 9:
                setMessage(getContext().getString(R.string.voip_conference_call_ended), null);
                break;
            // Case 6 has no break, so after logging it continues into case 7 and shows the same
            // not-allowed info text.
            case 6: {
                STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                        "VOIP|VOIP_Conference_Call", " Voip Status : FEATURE_NOT_ALLOWED ");
            }
            case 7: {
                STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                        "VOIP|VOIP_Conference_Call", " Voip Status : CUG_DENIED ");
                // More than one adapter participant gives the plural not-allowed text with the
                // count; otherwise, including when there is no adapter, the singular text with a
                // fixed "1". Example: 3 participants gives the plural title formatted with "3".
                if (participantAdapter != null && participantAdapter.getParticipants() != null && participantAdapter.getParticipants().size() > 1) {
                    setTextMessageInfo(getContext().getString(R.string.voip_conference_call_multiple_contacts, String.valueOf(participantAdapter.getParticipants().size())),
                            getContext().getString(R.string.voip_conference_many_contacts_invited_not_allowed), 0);
                } else {
                    setTextMessageInfo(getContext().getString(R.string.voip_conference_call_one_contact, "1"),
                            getContext().getString(R.string.voip_conference_call_one_contact_invited_not_allowed), 0);
                }
                break;
            }
            case 8:
                STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                        "VOIP|VOIP_Conference_Call", " Voip Status : NO_NETWORK ");
                // The two strings are joined directly, with no separator added between them.
                setMessage(getContext().getString(R.string.voip_conference_call_ended) + getContext().getString(R.string.voip_call_status_no_network), null);
                break;
            case 11: {
                STWLoggerHelper.LOGGER.d(Pair.create("VoipConferenceCallView", "setViewSessionEnded"),
                        "VOIP|VOIP_Conference_Call", " Voip Status : UNKNOWN_SESSION_ID ");
                setMessage(getContext().getString(R.string.voip_conference_call_ended), null);
                break;
            }
            default:
                messageText.setText("");
                messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
        // Controls are disabled for every reason, including the log-only and default cases.
        disableCallControls();
        if (handlerActionIdle == null) {
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one, normally the main thread.
            handlerActionIdle = new Handler();
            // Runs after 2 seconds (2000 ms) and finishes the host; getContext() must be a
            // BaseVoipActivity or the cast throws. Clearing the handler afterwards lets a later
            // setViewSessionEnded be handled again.
            handlerActionIdle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((BaseVoipActivity) getContext()).finish();
                    setHandlerActionIdle(null);
                }
            }, TimeUnit.SECONDS.toMillis((long) 2));
        }
    }

}
