/*
 * Drives the ambient-listening call screen. It is a RelativeLayout that inflates its own layout,
 * wires the button click listeners, and then mirrors session events that callers report through
 * its set* methods. setCurrentSessionID must follow construction. It stores the id behind every
 * call lookup, hands it to the view delegate, and creates the horizontal participant adapter
 * unless the delegate reports a large group. Participant events update the adapter when one
 * exists, the info text view and the contact-details button, with participant lists flattened to
 * international numbers by collectInternationalNumbers. Once setViewIncall registers it as a timer
 * observer it shows elapsed time, and when the session ends it disables controls and finishes the
 * hosting activity two seconds later.
 */
package com.dormeren.smartms.ui.view.voip;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.call.VoIPTimerObserver;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.VoipParticipantList;
import com.dormeren.smartms.lib.core.network.voip.STWAmbientListeningCall;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.activity.BaseVoipActivity;
import com.dormeren.smartms.ui.view.AnimatedVoiceVolumeDots;
import com.dormeren.smartms.ui.view.CustomAppCompatImageButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import logging.LogHelper;
import text.StringFormatter;
import app.main.core.call.participant.ParticipantGroups;
import app.main.core.lib.framework.api.dialog.DialogHelper;
import app.config5.AppConstants;
import app.main.core.ui.adapter.ConferenceParticipantAdapter;
import app.media.AudioOutputManager;
import app.main.core.ui.layout.voip.AcceptBlockedClickListener;
import app.main.core.ui.layout.voip.AcceptClickListener;
import app.callbacks.BackClickListener;
import app.main.core.ui.layout.voip.ContactDetailsClickListener;
import app.geolocation.map.GeolocationClickListener;
import app.main.core.ui.layout.voip.GoToConversationClickListener;
import app.main.core.ui.layout.voip.RejectClickListener;
import app.main.core.ui.layout.voip.SpeakerClickListener;
import app.main.core.ui.layout.voip.VideoStreamingClickListener;
import app.main.core.ui.layout.voip.delegate.VoipViewDelegate;
import app.util.VoipCallUtil;
import app.util.ViewHelper;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements VoIPTimerObserver so a session can push preformatted elapsed-time strings into
 * onTick. The view only receives them after setViewIncall registers it with a session.
 */
public class VoipAmbientListeningView extends RelativeLayout implements VoIPTimerObserver {
    /**
     * Log tags passed to LOGGER and LogHelper. The ambient-listening tag covers most events, while
     * the others group the logging for participant lists, call lookups, adapter setup and button
     * states.
     */
    private static final String VOIP_TAG_AMBIENT_LISTENING = "VOIP|VOIP_AmbientListening";
    private static final String VOIP_TAG_WALKIE_TALKIE = "VOIP|VOIP_Walkie_Talkie";
    private static final String VOIP_TAG_CALL = "VOIP|VOIP_Call";
    private static final String VOIP_TAG_CHANNEL = "VOIP|VOIP_Channel";
    private static final String MESSAGE = "MESSAGE";

    /**
     * Null until setCurrentSessionID creates it, and never created when the delegate reports a
     * large group. Every method in this class that touches it checks for null first, so without an
     * adapter, participant events only change the info text and the buttons.
     */
    public ConferenceParticipantAdapter contactAdapter;
    /**
     * Shows the elapsed-time string written by onTick; disableControls hides it when the session
     * ends.
     */
    public CustomFontTextView callDurationText;
    public VoipWalkieTalkieInfoTextView infoTextView;
    public RecyclerView contactsRecyclerView;

    public AppCompatImageButton rejectButton;
    public AppCompatImageButton acceptButton;
    public AppCompatImageButton speakerButton;
    public AppCompatImageButton backButton;
    public AppCompatImageButton geolocationButton;
    public AppCompatImageButton contactDetailsButton;
    public AppCompatImageButton goToConversationButton;
    public AppCompatImageButton videoStreamingButton;

    /**
     * Null from construction until setCurrentSessionID runs. getCallWithID,
     * isGroupDenyTransmission, checkVideoStreamingButtonVisibility and
     * setContactViewContainerTalkingPhoneItem all look the call up by this id, so their results
     * depend on it having been set.
     */
    public String currentSessionId;
    /**
     * Built in the constructor while the id is still null, and given the real id in
     * setCurrentSessionID. It decides whether the go-to-conversation and contact-details buttons
     * are enabled and whether the session counts as a large group when the adapter is created.
     */
    public VoipViewDelegate voipViewDelegate;

    public CustomAppCompatImageButton pushImageButton;
    public AnimatedVoiceVolumeDots volumeDots;

    /**
     * Non-null while the delayed finish posted by setViewSessionEnded is pending, or after a
     * caller installs one through setHandlerActionIdle. While it is non-null, setViewSessionEnded
     * returns at once, so a second end event neither repeats its message nor posts another finish.
     */
    public Handler idleHandler = null;

    public CallAcceptedListener callAcceptedListener = null;

    public VoipAmbientListeningView(@NonNull Context context) {
        this(context, null);
    }

    public VoipAmbientListeningView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view, binds each child view by id, then evaluates the initial
     * button states and attaches the click listeners. Each listener receives this view so it can
     * reach the public fields and getters.
     */
    public VoipAmbientListeningView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_voip_ambient_listening, this);
        contactsRecyclerView = findViewById(R.id.voip_contacts_view);
        // A horizontal, non-reversed manager makes participants scroll sideways.
        // scrollToParticipant casts the recycler's manager back to LinearLayoutManager, so
        // replacing it with another manager type breaks scrolling.
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        contactsRecyclerView.setLayoutManager(llm);

        RelativeLayout pushButton = findViewById(R.id.ambient_listening_push_button);

        infoTextView = findViewById(R.id.ambient_listening_info_text_view);
        rejectButton = findViewById(R.id.ambient_listening_reject_btn);
        acceptButton = findViewById(R.id.ambient_listening_accept_btn);
        speakerButton = findViewById(R.id.ambient_listening_speaker_btn);
        backButton = findViewById(R.id.ambient_listening_back_btn);
        geolocationButton = findViewById(R.id.ambient_listening_geoloc_btn);
        goToConversationButton = findViewById(R.id.ambient_listening_go_to_conversation_btn);
        contactDetailsButton = findViewById(R.id.ambient_listening_contact_details_btn);
        videoStreamingButton = findViewById(R.id.ambient_listening_video_streaming_button);
        pushImageButton = findViewById(R.id.ambient_listening_push_image_button_listening);
        callDurationText = findViewById(R.id.ambient_listening_call_duration);
        volumeDots = findViewById(R.id.voice_volume_animated_dots);

        LOGGER.i(Pair.create("VoipAmbientListeningView", "initView"), VOIP_TAG_AMBIENT_LISTENING, "Display Walkie talkie screen");

        // currentSessionId is still null here because no setter has run yet; setCurrentSessionID
        // passes the real id to the delegate afterwards.
        voipViewDelegate = new VoipViewDelegate(getContext(), currentSessionId);

        // These checks run before any session id is known. setCurrentSessionID repeats the
        // geolocation, conversation and contact-detail checks, but the video-streaming visibility
        // check is made only here.
        checkVideoStreamingButtonVisibility();
        enableContactDetailButton();
        enableGeolocationButtonState();
        enableGoToConversationButton();

        // The accept and reject listeners are not attached here; setViewCalling and setViewIncall
        // attach them to match the call state.
        ContactDetailsClickListener contactDetailClickListener =
            new ContactDetailsClickListener(VoipAmbientListeningView.this);
        contactDetailsButton.setOnClickListener(contactDetailClickListener);

        BackClickListener backButtonClickListener =
            new BackClickListener(VoipAmbientListeningView.this);
        backButton.setOnClickListener(backButtonClickListener);

        GeolocationClickListener geolocationClickListener =
            new GeolocationClickListener(VoipAmbientListeningView.this);
        geolocationButton.setOnClickListener(geolocationClickListener);

        GoToConversationClickListener goToConversationClickListener =
            new GoToConversationClickListener(VoipAmbientListeningView.this);
        goToConversationButton.setOnClickListener(goToConversationClickListener);

        VideoStreamingClickListener videoStreamingClickListener =
            new VideoStreamingClickListener(VoipAmbientListeningView.this);
        videoStreamingButton.setOnClickListener(videoStreamingClickListener);

        SpeakerClickListener speakerClickListener =
            new SpeakerClickListener(VoipAmbientListeningView.this);
        speakerButton.setOnClickListener(speakerClickListener);
    }

    @Override
    public void onCallTimeStart() {

    }

    @Override
    public void onTick(@NonNull String formattedTime) {
        Pair<String, String> tagMsg = Pair.create("VoipAmbientListeningView", "getPttButtonInfo");
        LogHelper.logValue("formattedTime = ", formattedTime, LOGGER, tagMsg, VOIP_TAG_AMBIENT_LISTENING);
        // The string is used exactly as the session formats it; the view does no time arithmetic
        // of its own.
        callDurationText.setText(formattedTime);
    }

    @Override
    public void onCallTimeStop() {

    }

    public void setCallAccepted(@NonNull CallAcceptedListener callAcceptedListener) {
        this.callAcceptedListener = callAcceptedListener;
    }

    public interface CallAcceptedListener {
    }

    /**
     * Removes the item from the adapter strip. It does nothing when no adapter exists, as in a
     * large group.
     */
    public void setContactViewContainerParticipantLeft(@NonNull PhoneItem phoneItem) {
        if (contactAdapter != null) {
            contactAdapter.removeParticipant(phoneItem);
        }
    }

    /**
     * Marks the item on hold in the adapter; setNewParticipantOnHold calls this after it shows the
     * on-hold message.
     */
    public void setContactViewContainerParticipantOnHold(@NonNull PhoneItem phoneItem) {
        if (contactAdapter != null) {
            contactAdapter.setParticipantOnHold(phoneItem);
        }
    }

    /**
     * Counterpart of the on-hold setter, used by setNewParticipantResumed after the resumed
     * message is shown.
     */
    private void setContactViewContainerParticipantResumed(PhoneItem phoneItem) {
        if (contactAdapter != null) {
            contactAdapter.setParticipantResumed(phoneItem);
        }
    }

    /**
     * In a large-group session the adapter's list is replaced by just the talker, or emptied when
     * phoneItem is null. In every case the adapter's talker is set and its last-floor values are
     * cleared, and a non-null talker is scrolled into view.
     */
    public void setContactViewContainerTalkingPhoneItem(@Nullable PhoneItem phoneItem) {
        STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID(currentSessionId);
        if (sessionHolder != null && sessionHolder.isInLargeGroup()) {
            ArrayList<PhoneItem> participantTalking = new ArrayList<>();
            if (phoneItem != null) {
                participantTalking.add(phoneItem);
            }

            if (contactAdapter != null) {
                // The cast assumes a large-group session is an STWPTTCall; any other STWVCall
                // subclass reaching this line throws ClassCastException.
                final Map<String, Integer> wtPrioritiesMap = ((STWPTTCall) sessionHolder).getWTPrioritiesMap();
                // For a single talker T, the flattened list is just T's international number and T
                // is the only attending entry in the groups. For a null talker, both the number
                // list and the groups are empty.
                ArrayList<String> participantNumbers = collectInternationalNumbers(participantTalking,
                    new ArrayList<>(), new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>());
                ParticipantGroups participantGroups = new ParticipantGroups(
                    participantTalking, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                contactAdapter.setParticipants(participantNumbers, participantGroups, wtPrioritiesMap);
            }
        }
        if (contactAdapter != null) {

            // Clearing the last-floor fields means a new talker replaces whatever setLastFloorInfo
            // stored, and notifyDataSetChanged redraws every item to reflect that.
            contactAdapter.talkingPhoneItem = phoneItem;
            contactAdapter.lastFloorInfoContact = null;
            contactAdapter.lastFloorEntry = null;
            contactAdapter.notifyDataSetChanged();

        }

        if (phoneItem != null) {
            scrollToParticipant(phoneItem);
        }

        // Logs -1 when no adapter exists, which keeps "no adapter" distinct from an adapter with
        // zero items.
        LogHelper.logValue("participantCount value : ", contactAdapter != null ? contactAdapter.getItemCount() : -1,
            LOGGER, Pair.create("VoipAmbientListeningView", "setContactViewContainerTalkingPhoneItem"),
            VOIP_TAG_WALKIE_TALKIE);
    }

    /**
     * Must run after construction and before the participant and button updates that look up the
     * session. A later call changes the id and refreshes the buttons but keeps the adapter created
     * by the first call.
     */
    public void setCurrentSessionID(@NonNull String localID) {
        LogHelper.logValue("localID : ", localID, LOGGER, Pair.create("VoipAmbientListeningView", "initSession"),
            VOIP_TAG_AMBIENT_LISTENING);
        currentSessionId = localID;

        voipViewDelegate.setSessionId(localID);

        if (contactAdapter != null) {
            LOGGER.d(Pair.create("VoipAmbientListeningView", "initAdapter"), VOIP_TAG_CHANNEL, "The adapter is already initialized ");
        } else if (voipViewDelegate.isLargeGroup()) {
            LOGGER.d(Pair.create("VoipAmbientListeningView", "initAdapter"), VOIP_TAG_CHANNEL,
                "no need to initialize the adapter, this channel is a large group");
        } else {
            Pair<Integer, Integer> screenSize = ViewHelper.getScreenSize(getContext());
            // Item width is a fifth of the first screen dimension in portrait, or of the second
            // otherwise, then doubled. For example, a first dimension of 1080 in portrait gives
            // 1080 / 5 = 216, doubled to 432.
            int viewWidth = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                screenSize.first / 5 : screenSize.second / 5;

            viewWidth *= 2;

            contactAdapter = new ConferenceParticipantAdapter(new ArrayList<>(),
                new ParticipantGroups(), new HashMap<>(), viewWidth, contactsRecyclerView.getHeight(), 2);
            contactsRecyclerView.setAdapter(contactAdapter);
        }

        enableGeolocationButtonState();
        enableGoToConversationButton();
        enableContactDetailButton();
        // Syncs the speaker button with the audio output selection currently held by the
        // AudioOutputManager singleton.
        AudioOutputManager.INSTANCE.updateSpeakerButton(speakerButton);
    }

    /**
     * Passing null allows setViewSessionEnded to act again; the delayed finish does this itself
     * once it has run.
     */
    public void setHandlerActionIdle(Handler actionIdle) {
        this.idleHandler = actionIdle;
    }

    public void setLastFloorInfo(@Nullable String entry, @Nullable String infoContact, int speakerCount) {
        // Without an adapter the floor info is dropped. Otherwise it is stored on the adapter and
        // every item is redrawn; a later talker update clears it again.
        if (contactAdapter == null) return;
        contactAdapter.lastFloorInfoContact = infoContact;
        contactAdapter.lastFloorEntry = entry;
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Returns early with a warning on a null session or a null or empty list, so neither the
     * adapter nor the info text changes in those cases.
     */
    public void setNewParticipantInvited(@Nullable STWAmbientListeningCall sessionHolder,
                                         @Nullable List<PhoneItem> participantsInvited) {
        final Pair<String, String> tagMsg = Pair.create("VoipAmbientListeningView", "setNewParticipantInvited");
        LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "new participant invited ");
        if (sessionHolder == null) {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "sessionHolder is null ");
            return;
        }
        if (participantsInvited == null || participantsInvited.isEmpty()) {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "participantsInvited is null");
            return;
        }
        if (contactAdapter != null) contactAdapter.addInvitedParticipants(participantsInvited);

        // Two or more invitees use the plural string, one uses the single-contact string, and both
        // get the count. For example, 3 invitees format the plural string with "3".
        if (participantsInvited.size() > 1) {
            setTextMessageInfo("", getContext().getString(R.string.voip_walkie_talkie_contacts_invited,
                String.valueOf(participantsInvited.size())), 1);
        } else {
            setTextMessageInfo("", getContext().getString(R.string.voip_walkie_talkie_one_contact_invited,
                String.valueOf(participantsInvited.size())), 1);
        }
        infoTextView.resetState();
    }

    /**
     * Reports invitees who could not be reached without changing the adapter. The count goes into
     * the title slot and a fixed explanation into the message slot.
     */
    public void setNewParticipantInvitedNotReachable(@Nullable STWAmbientListeningCall sessionHolder,
                                                     @Nullable List<PhoneItem> participantsInvitedNotReachable) {
        Pair<String, String> tagMsg = Pair.create("VoipAmbientListeningView", "setNewParticipantInvitedNotReachable");
        LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "new participant invited not reachable");

        if (sessionHolder == null) {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "sessionHolder is null");
            return;
        }
        if (participantsInvitedNotReachable == null || participantsInvitedNotReachable.isEmpty()) {
            LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "participantsInvitedNotReachable is empty ");
            return;
        }

        LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING,
            "participantsInvitedNotReachable size = " + participantsInvitedNotReachable.size());
        // Exactly one entry selects the single-contact strings. For example, 4 unreachable
        // invitees format the multiple-contacts string with "4" and use the many-contacts
        // explanation.
        if (participantsInvitedNotReachable.size() == 1) {
            setTextMessageInfo(getContext().getString(R.string.voip_walkie_talkie_one_contact,
                String.valueOf(participantsInvitedNotReachable.size())), getContext().getString(R.string.voip_walkie_talkie_one_contact_invited_not_allowed),
                1);
        } else {
            setTextMessageInfo(getContext().getString(R.string.voip_walkie_talkie_multiple_contacts,
                String.valueOf(participantsInvitedNotReachable.size())), getContext().getString(R.string.voip_walkie_talkie_many_contacts_invited_not_allowed), 1);
        }
    }

    public void setNewParticipantJoined(@NonNull STWAmbientListeningCall sessionHolder,
                                        @Nullable String participant) {
        Pair<String, String> tagMsg = Pair.create("VoipAmbientListeningView", "setNewParticipantJoined");
        // When logAndCheckEmpty returns true, the method stops with a warning before resolving the
        // participant string.
        if (LogHelper.logAndCheckEmpty("VoipAmbientListeningView", "setNewParticipantJoined",
            LOGGER, VOIP_TAG_AMBIENT_LISTENING, "new participant joined the session", participant)) {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "participant is null");
            return;
        }

        // If the participant string resolves to no PhoneItem, only a warning is logged, but the
        // contact-details button state is still refreshed below.
        PhoneItem phoneItem = VoipCallUtil.getPhoneItem(getContext(), participant);
        if (phoneItem != null) {
            if (contactAdapter != null) {
                contactAdapter.addParticipant(phoneItem);
                scrollToParticipant(phoneItem);
            }

            ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);
            // The display number is the fallback name and a matching contact's display name
            // replaces it. An unknown number therefore shows as its display number followed by the
            // joined text.
            String displayName = phoneItem.getDisplayNumber();
            if (contactItem != null) {
                displayName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem);
            }

            setTextMessageInfo(getResources().getString(R.string.emergency_ambient_listening_call_session_title),
                displayName + " " + getContext().getString(R.string.voip_ambient_listening_invited_contact_join_conversation),
                1);
        } else {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "participant phone item is null");
        }

        // Runs on every path past the empty check, because a join changes the participant count
        // that decides whether contact details are offered.
        updateContactDetailButtonState(sessionHolder);
    }

    public void setNewParticipantLeft(@NonNull STWAmbientListeningCall sessionHolder, @Nullable String participant) {
        Pair<String, String> tagMsg = Pair.create("VoipAmbientListeningView", "setNewParticipantLeft");
        if (LogHelper.logAndCheckEmpty("VoipAmbientListeningView", "setNewParticipantLeft",
            LOGGER, VOIP_TAG_AMBIENT_LISTENING, "new participant left the session", participant)) {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "participant is null");
            return;
        }

        PhoneItem phoneItem = VoipCallUtil.getPhoneItem(getContext(), participant);
        if (phoneItem == null) {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "participant phone item is null");
            return;
        }

        // A missing adapter counts as not removed, so in a large group no "left" message appears.
        // The message only appears for a participant the adapter actually held and removed.
        boolean isRemoved = contactAdapter != null && contactAdapter.removeParticipant(phoneItem);
        if (isRemoved) {
            ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);
            String displayName = phoneItem.getDisplayNumber();
            if (contactItem != null) {
                displayName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem);
            }

            setTextMessageInfo(getResources().getString(R.string.emergency_ambient_listening_call_session_title),
                displayName + " " + getContext().getString(R.string.voip_ambient_listening_contact_leave_conversation),
                1);
        }
        // The button is refreshed even when nothing was removed, since the session's own count may
        // still have changed.
        updateContactDetailButtonState(sessionHolder);
    }

    /**
     * Shows the participant's display name with the on-hold text, then marks the matching adapter
     * item on hold. A null session or empty participant stops with a warning.
     */
    public void setNewParticipantOnHold(@Nullable STWAmbientListeningCall sessionHolder, @Nullable String participant) {
        Pair<String, String> tagMsg = Pair.create("VoipAmbientListeningView", "setNewParticipantOnHold");
        LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, " received session on hold ");
        if (sessionHolder == null) {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "sessionHolder is null");
            return;
        }
        if (StringUtils.isEmpty(participant)) {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "participant is null");
            return;
        }

        PhoneItem phoneItem = VoipCallUtil.getPhoneItem(getContext(), participant);
        if (phoneItem != null) {
            String displayName = STWContactManager.getInstance().getDisplayName(getContext(), phoneItem);
            setTextMessageInfo(displayName, getContext().getString(R.string.emergency_ambient_listening_call_on_hold),
                1);
            setContactViewContainerParticipantOnHold(phoneItem);
        } else {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "participant phone item is null");
        }
    }

    /**
     * Removes the refusing participant from the adapter, then shows a message chosen by the
     * refusal code after it is mapped to a local code.
     */
    public void setNewParticipantRefused(@NonNull STWAmbientListeningCall sessionHolder,
                                         @Nullable String participant,
                                         int reason) {
        Pair<String, String> tagMsg = Pair.create("VoipAmbientListeningView", "setNewParticipantRefused");
        if (LogHelper.logAndCheckEmpty("VoipAmbientListeningView", "setNewParticipantRefused",
            LOGGER, VOIP_TAG_AMBIENT_LISTENING, "new participant left the session", participant)) {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "participant is null");
            return;
        }

        PhoneItem phoneItem = VoipCallUtil.getPhoneItem(getContext(), participant);
        if (phoneItem == null) {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "participant phone item is null");
            return;
        }

        if (contactAdapter != null) contactAdapter.removeParticipant(phoneItem);

        String displayName = STWContactManager.getInstance().getDisplayName(getContext(), phoneItem);

        // Maps the refusal code to the local status code
        int reasonLocal;
        if (reason == 1) {
            reasonLocal = 1;
        } else if (reason == 17) {
            reasonLocal = 4;
        } else if (reason == 16) {
            reasonLocal = 3;
        } else if (reason == 9) {
            reasonLocal = 2;
        } else if (reason == 7) {
            reasonLocal = 8;
        } else if (reason == 18) {
            reasonLocal = 6;
        } else if (reason == 19) {
            reasonLocal = 7;
        } else {
            reasonLocal = 9;
        }
        LogHelper.logValue("reason value : ", reasonLocal, LOGGER,
            Pair.create("VoipAmbientListeningView", "setNewParticipantRefused"), VOIP_TAG_AMBIENT_LISTENING);
        // Only local codes 3, 2 and 4 get their own message. Tracing the mapping above: 16 gives 3
        // and the declined text, 9 gives 2 and the no-answer text, 17 gives 4 and the busy text,
        // and 1, 7, 18, 19 or any unlisted code fall to the not-available text.
        switch (reasonLocal) {
            case 3:
                LOGGER.d(Pair.create("VoipAmbientListeningView", "setNewParticipantRefused"), VOIP_TAG_AMBIENT_LISTENING, " Status VoipSessionItem : DECLINED ");
                setTextMessageInfo(displayName, getContext().getString(R.string.voip_status_contact_declined), 1);
                break;
            case 2:
                LOGGER.d(Pair.create("VoipAmbientListeningView", "setNewParticipantRefused"), VOIP_TAG_AMBIENT_LISTENING, " Status VoipSessionItem : UNANSWERING");
                setTextMessageInfo(displayName, getContext().getString(R.string.voip_status_no_answer), 1);
                break;
            case 4:
                LOGGER.d(Pair.create("VoipAmbientListeningView", "setNewParticipantRefused"), VOIP_TAG_AMBIENT_LISTENING, " Status VoipSessionItem : BUSY");
                setTextMessageInfo(displayName, getContext().getString(R.string.voip_status_contact_busy), 1);
                break;
            default:
                setTextMessageInfo(displayName, getContext().getString(R.string.voip_status_contact_not_available), 1);
        }
        // Refreshes the contact-details button because the refusal may have left one or fewer
        // participants.
        updateContactDetailButtonState(sessionHolder);
    }

    /**
     * Uses the same checks as setNewParticipantOnHold, then shows the joined message under the
     * session title and marks the adapter item as resumed.
     */
    public void setNewParticipantResumed(@Nullable STWAmbientListeningCall sessionHolder,
                                         @Nullable String participant) {
        final Pair<String, String> tagMsg = Pair.create("VoipAmbientListeningView", "setNewParticipantResumed");
        LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, " received session on hold ");
        if (sessionHolder == null) {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "sessionHolder is null");
            return;
        }
        if (StringUtils.isEmpty(participant)) {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "participant is null");
            return;
        }

        PhoneItem phoneItem = VoipCallUtil.getPhoneItem(getContext(), participant);
        if (phoneItem != null) {
            String displayName = STWContactManager.getInstance().getDisplayName(getContext(), phoneItem);
            setTextMessageInfo(getResources().getString(R.string.emergency_ambient_listening_call_session_title),
                displayName + " " + getContext().getString(R.string.voip_ambient_listening_contact_joned_call),
                1);
            setContactViewContainerParticipantResumed(phoneItem);
        } else {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "participant phone item is null");
        }
    }

    /**
     * On connect it clears the info view state, re-checks the contact-details button through the
     * delegate, and shows the caller as talker when displayCallerName's status condition holds.
     */
    public void setSessionConnected(@Nullable STWAmbientListeningCall sessionHolder) {
        Pair<String, String> tagMsg = Pair.create("VoipAmbientListeningView", "setSessionConnected");
        LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "session connected ");
        if (sessionHolder == null) {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "sessionHolder is null ");
            return;
        }

        infoTextView.resetState();
        enableContactDetailButton();
        displayCallerName(sessionHolder);
    }

    public void setSessionOnHold(@Nullable STWAmbientListeningCall sessionHolder) {
        Pair<String, String> tagMsg = Pair.create("VoipAmbientListeningView", "setSessionOnHold");
        LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, " received session on hold ");
        if (sessionHolder == null) {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "sessionHolder is null");
            return;
        }
        // updateParticipants writes the info text first; the on-hold message is set after it so it
        // is the text left showing, and then the talker highlight is cleared.
        updateParticipants(sessionHolder);
        setTextMessageInfo("", getContext().getString(R.string.emergency_ambient_listening_call_on_hold), 0);
        setContactViewContainerTalkingPhoneItem(null);
    }

    public void setSessionReconnecting(@Nullable STWAmbientListeningCall sessionHolder) {
        if (sessionHolder == null) {
            LOGGER.w(Pair.create("VoipAmbientListeningView", "setSessionReconnecting"), VOIP_TAG_AMBIENT_LISTENING, "sessionHolder is null ");
            return;
        }

        // Shows the reconnecting state and disables video streaming. It then rebuilds the strip
        // from the session's participant-list object rather than from the per-state queries used
        // in updateParticipants.
        infoTextView.showReconnectingState();
        setVideoStreamingEnabled(false);
        VoipParticipantList voipParticipantList = sessionHolder.getVoipParticipantList();
        ArrayList<PhoneItem> invitedParticipants = voipParticipantList.getVoipInvitedParticipant();
        ArrayList<PhoneItem> attendingParticipants = voipParticipantList.getVoipAttendingParticipant();
        ArrayList<PhoneItem> attendingForReconnectParticipants = voipParticipantList.getVoipAttendingForReconnectParticipant();
        ArrayList<PhoneItem> onHoldParticipants = voipParticipantList.getVoipOnHoldParticipant();

        if (contactAdapter != null) {

            ArrayList<String> participantNumbers = collectInternationalNumbers(attendingParticipants,
                invitedParticipants, onHoldParticipants, attendingForReconnectParticipants,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            ParticipantGroups participantGroups = new ParticipantGroups(
                attendingParticipants, invitedParticipants, onHoldParticipants, attendingForReconnectParticipants,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            // No priority map is given here, unlike large-group talker updates, which pass the
            // session's priorities.
            contactAdapter.setParticipants(participantNumbers, participantGroups, null);
        }

        enableContactDetailButton();
    }

    public void setSessionResumed(@Nullable STWAmbientListeningCall sessionHolder) {
        Pair<String, String> tagMsg = Pair.create("VoipAmbientListeningView", "setSessionResumed");
        LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, " received session resume ");
        if (sessionHolder == null) {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "sessionHolder is null");
            return;
        }
        // updateParticipants and displayCallerName both write the info text, so the PTT hint set
        // afterwards is the last text written.
        updateParticipants(sessionHolder);
        displayCallerName(sessionHolder);
        setTextMessageInfo(getResources().getString(R.string.emergency_ambient_listening_call_session_title),
            getPttButtonInfo(), 0);
    }

    /**
     * Most info text in this view goes through here, with updateParticipants calling setInfos
     * directly. In the shown calls, participant-event messages pass infoType 1 and session-state
     * messages pass 0.
     */
    public void setTextMessageInfo(@Nullable String sessionName, @NonNull String errorMessage, int infoType) {
        infoTextView.setInfos(sessionName, errorMessage, infoType);
    }

    /**
     * Outgoing sessions only get video streaming disabled. Incoming ones show the title with the
     * incoming text, reveal accept and reject, disable the speaker, and pick the accept listener.
     */
    public void setViewCalling(@Nullable STWAmbientListeningCall sessionHolder) {
        Pair<String, String> tagMsg = Pair.create("VoipAmbientListeningView", "setViewCalling");
        LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "setViewCalling ");
        if (sessionHolder == null) {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "sessionHolder is null ");
            return;
        }

        setVideoStreamingEnabled(false);
        if (!sessionHolder.isSessionOutgoing()) {
            setTextMessageInfo(getResources().getString(R.string.emergency_ambient_listening_call_session_title),
                getContext().getString(R.string.emergency_ambient_listening_incoming_call), 0);
            rejectButton.setVisibility(VISIBLE);
            acceptButton.setVisibility(VISIBLE);
            speakerButton.setEnabled(false);

            boolean existOngoingCall = STWCallManager.getInstance().existOngoingCellularCall();
            LogHelper.logValue("existOngoingCellularCall = ", existOngoingCall, LOGGER, tagMsg, VOIP_TAG_AMBIENT_LISTENING);
            // With call status 1 and an ongoing cellular call, accept is dimmed to half opacity
            // and given the blocked listener. Otherwise it gets full opacity and the normal
            // listener, and resetting alpha to 1 undoes an earlier dimming if this runs again.
            if (sessionHolder.getCallStatus() == 1 && existOngoingCall) {
                acceptButton.setAlpha(.5f);
                AcceptBlockedClickListener acceptButtonClickListener
                    = new AcceptBlockedClickListener(VoipAmbientListeningView.this);
                acceptButton.setOnClickListener(acceptButtonClickListener);
            } else {
                acceptButton.setAlpha(1f);
                AcceptClickListener acceptButtonClickListener
                    = new AcceptClickListener(VoipAmbientListeningView.this);
                acceptButton.setOnClickListener(acceptButtonClickListener);
            }

            RejectClickListener rejectButtonClickListener
                = new RejectClickListener(VoipAmbientListeningView.this);
            rejectButton.setOnClickListener(rejectButtonClickListener);
        }
    }

    /**
     * Switches to the in-call layout. It hides accept, enables speaker, back and reject, refreshes
     * the conversation, geolocation and video buttons, replaces the reject listener with one that
     * stops the call, then reloads participants and the talker.
     */
    public void setViewIncall(@NonNull STWAmbientListeningCall sessionHolder) {
        // Unregistering before registering means a repeated setViewIncall does not rely on the
        // registration ignoring a duplicate observer.
        if (sessionHolder != null)
            sessionHolder.unregisterForVoipCallTimerListener(this);
        if (sessionHolder != null)
            sessionHolder.registerForVoipCallTimerListener(this);

        // The zoom-out animation is attached to the push button; setViewSessionEnded clears it
        // when the session ends.
        Animation animZoomOut = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);
        if (animZoomOut != null) {
            pushImageButton.setAnimation(animZoomOut);
        }
        acceptButton.setVisibility(View.GONE);
        speakerButton.setEnabled(true);
        rejectButton.setVisibility(View.VISIBLE);

        backButton.setEnabled(true);
        rejectButton.setEnabled(true);
        enableGoToConversationButton();
        enableGeolocationButtonState();
        setVideoStreamingEnabled(true);

        // The stop request uses the call found by currentSessionId at click time, not the
        // sessionHolder passed to this method.
        rejectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.logAndGetCallManager("VoipAmbientListeningView", "setViewIncall", LOGGER,
                    VOIP_TAG_AMBIENT_LISTENING, "Stop Call Button is pressed (STATUS_INCALL)")
                    .stopCall(getContext(), getCallWithID());
            }
        });
        updateParticipants(sessionHolder);
        displayCallerName(sessionHolder);
        AudioOutputManager.INSTANCE.updateSpeakerButton(speakerButton);
    }

    public void setViewSessionEnded(@Nullable STWAmbientListeningCall sessionHolder, int reason) {
        Pair<String, String> tagMsg = Pair.create("VoipAmbientListeningView", "setViewSessionEnded");
        LogHelper.logValue("reason value : ", reason, LOGGER, tagMsg, VOIP_TAG_AMBIENT_LISTENING);
        // If idleHandler is already set, an earlier end event has scheduled the finish or a caller
        // installed a handler, and this event is ignored entirely, including its message.
        if (idleHandler != null) return;
        if (sessionHolder == null) {
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "sessionHolder is null ");
            return;
        }
        infoTextView.resetState();
        pushImageButton.clearAnimation();
        // -2 only logs, leaving the info view reset, and 6 falls through into 7. 8 appends the
        // no-network text straight after the ended text, -1, 1, 5 and 9 share the plain ended
        // text, and any other code, for example 10, blanks both strings.
        switch (reason) {
            case -2:
                LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, " Voip Status : OUTGOING_CALL_UNAUTHORIZED_DU_TO_NO_NETWORK ");
                break;
            case 2:
                LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, " Voip Status : UNANSWERING ");
                setTextMessageInfo("", getContext().getString(R.string.voip_status_no_answer), 0);
                break;
            case 4:
                LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, " Voip Status : BUSY ");
                setTextMessageInfo("", getContext().getString(R.string.voip_status_contact_busy), 0);
                break;
            case 3:
                LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, " Voip Status : DECLINED");
                setTextMessageInfo("", getContext().getString(R.string.emergency_ambient_listening_call_ended), 0);
                break;
            case 6:
                LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, " Voip Status : FEATURE_NOT_ALLOWED ");
                // falls through
            case 7:
                LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, " Voip Status : CUG_DENIED ");
                // Uses the adapter's current participant count. More than one formats the plural
                // string with that size, so 3 gives "3"; one, none or no adapter uses the
                // single-contact strings with a literal "1".
                if (contactAdapter != null && contactAdapter.getParticipantList() != null && contactAdapter.getParticipantList().size() > 1) {
                    setTextMessageInfo(getContext().getString(R.string.voip_walkie_talkie_multiple_contacts,
                        String.valueOf(contactAdapter.getParticipantList().size())), getContext().getString(R.string.voip_walkie_talkie_many_contacts_invited_not_allowed),
                        0);
                } else {
                    setTextMessageInfo(getContext().getString(R.string.voip_walkie_talkie_one_contact,
                        "1"), getContext().getString(R.string.voip_walkie_talkie_one_contact_invited_not_allowed),
                        0);
                }
                break;
            case 11:
                LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, " Voip Status : UNKNOWN_SESSION_ID ");
                setTextMessageInfo("", getContext().getString(R.string.emergency_ambient_listening_call_ended), 0);
                break;
            case 8:
                LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, " Voip Status : NO_NETWORK ");
                setTextMessageInfo("", getContext().getString(R.string.emergency_ambient_listening_call_ended) +
                    getContext().getString(R.string.voip_call_status_no_network), 0);
                break;
            case -1:
            case 1:
            case 5:
            case 9:
                setTextMessageInfo("", getContext().getString(R.string.emergency_ambient_listening_call_ended), 0);
                break;
            default:
                setTextMessageInfo("", "", 0);
                break;
        }

        // Controls are disabled before the finish is scheduled, so the disabled buttons cannot be
        // used during the two-second wait.
        disableControls();

        if (idleHandler == null) {
            // new Handler() binds to the calling thread's Looper. After 2000 ms the runnable
            // finishes the hosting activity and clears idleHandler; the cast requires this view's
            // context to be a BaseVoipActivity.
            idleHandler = new Handler();
            idleHandler.postDelayed(() -> {
                ((BaseVoipActivity) VoipAmbientListeningView.this.getContext()).finish();
                setHandlerActionIdle(null);
            }, TimeUnit.SECONDS.toMillis(2));
        }
    }

    /**
     * Checks on hold, then reconnecting, then all participants reconnecting, and handles only the
     * first that is true; if none is, the view is unchanged. sessionHolder is dereferenced at
     * once, so it must not be null.
     */
    public final void checkOnHoldOrReconnecting(STWAmbientListeningCall sessionHolder) {
        LOGGER.d(Pair.create("VoipAmbientListeningView", "checkOnHoldOrReconnecting"), VOIP_TAG_AMBIENT_LISTENING, " check session on hold or reconnecting ");
        if (sessionHolder.isSessionOnHold()) {
            setSessionOnHold(sessionHolder);
        } else if (sessionHolder.isReconnecting()) {
            setSessionReconnecting(sessionHolder);
        } else if (sessionHolder.isAllParticipantReconnecting()) {
            setTextMessageInfo(getResources().getString(R.string.emergency_ambient_listening_call_session_title), "", 0);
        }
    }

    /**
     * Acts only when getCallStatus returns 3. It marks the caller as the talking item, which also
     * scrolls to it, and shows the caller's display name with the other-user-talks text; a null
     * session only logs.
     */
    public final void displayCallerName(@Nullable STWAmbientListeningCall sessionHolder) {
        final Pair<String, String> tagMsg = Pair.create("VoipAmbientListeningView", "displayCallerName");
        LOGGER.d(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "handlePTTEvents called  ");
        if (sessionHolder == null)
            LOGGER.w(tagMsg, VOIP_TAG_AMBIENT_LISTENING, "sessionHolder is null ");
        else if (sessionHolder.getCallStatus() == 3) {
            PhoneItem callerPhoneItem = sessionHolder.getCallerPhoneItem();
            String contactName = STWContactManager.getInstance().getDisplayName(getContext(), callerPhoneItem);
            LogHelper.logValue("contactName = ", contactName, LOGGER, tagMsg, VOIP_TAG_AMBIENT_LISTENING);

            setContactViewContainerTalkingPhoneItem(callerPhoneItem);
            setTextMessageInfo(getResources().getString(R.string.emergency_ambient_listening_call_session_title),
                contactName + " " + getContext().getString(R.string.voip_walkie_talkie_other_user_talk),
                0);
        }
    }

    /**
     * Reads participants in states 3, 5, 6 and 7 into the invited, attending, on-hold and
     * reconnecting lists. It then sets the info text, replaces the adapter's lists and refreshes
     * the contact-details button.
     */
    public final void updateParticipants(@Nullable STWAmbientListeningCall sessionHolder) {
        LOGGER.d(Pair.create("VoipAmbientListeningView", "updateParticipant"), VOIP_TAG_WALKIE_TALKIE, "updating participants");
        if (sessionHolder == null) {
            LOGGER.w(Pair.create("VoipAmbientListeningView", "updateParticipant"), VOIP_TAG_WALKIE_TALKIE, " could not update participants with a null session holder");
            return;
        }
        ArrayList<PhoneItem> invitedParticipants = sessionHolder.getParticipantByState(3);
        ArrayList<PhoneItem> attendingParticipants = sessionHolder.getParticipantByState(5);
        ArrayList<PhoneItem> onHoldParticipants = sessionHolder.getParticipantByState(6);
        ArrayList<PhoneItem> reconnectingParticipants = sessionHolder.getParticipantByState(7);

        if (invitedParticipants != null)
            StringFormatter.appendAndLog(new StringBuilder("invitedPhoneList : size "), invitedParticipants.size(), LOGGER,
                Pair.create("VoipAmbientListeningView", "updateParticipant"), VOIP_TAG_WALKIE_TALKIE);
        if (attendingParticipants != null)
            StringFormatter.appendAndLog(new StringBuilder("attendingPhoneList : size : "), attendingParticipants.size(), LOGGER,
                Pair.create("VoipAmbientListeningView", "updateParticipant"), VOIP_TAG_WALKIE_TALKIE);
        if (onHoldParticipants != null)
            StringFormatter.appendAndLog(new StringBuilder("onHoldPhoneList : size : "), onHoldParticipants.size(), LOGGER,
                Pair.create("VoipAmbientListeningView", "updateParticipant"), VOIP_TAG_WALKIE_TALKIE);
        if (reconnectingParticipants != null)
            StringFormatter.appendAndLog(new StringBuilder("attendingForReconnectParticipant : size : "), reconnectingParticipants.size(), LOGGER,
                Pair.create("VoipAmbientListeningView", "updateParticipant"), VOIP_TAG_WALKIE_TALKIE);

        ParticipantGroups participantGroups = new ParticipantGroups(attendingParticipants, invitedParticipants,
            onHoldParticipants, reconnectingParticipants, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

        // Exactly one invited or attending participant in total, for example 0 invited and 1
        // attending, shows the session's participant names with an empty message.
        if (invitedParticipants != null && attendingParticipants != null
            && invitedParticipants.size() + attendingParticipants.size() == 1) {
            PhoneItem participant;
            if (invitedParticipants.size() == 1) {
                participant = invitedParticipants.get(0);
            } else {
                participant = attendingParticipants.get(0);
            }
            String participantName = sessionHolder.getParticipantNames();
            infoTextView.setInfos(participantName, "", 0);
        } else {
            int stackCallStatus = sessionHolder.getCallStatus();
            LogHelper.logValue("stackCallStatus value : ", stackCallStatus, LOGGER,
                Pair.create("VoipAmbientListeningView", "updateParticipant"), VOIP_TAG_WALKIE_TALKIE);
            // With call status 3 the info text is left as it is. Any other status shows the
            // participant names, falling back to a count string when the names are empty.
            switch (stackCallStatus) {
                case 3:
                    break;

                default:
                    String participantName = sessionHolder.getParticipantNames();
                    if (StringUtils.isEmpty(participantName)) {
                        LOGGER.d(Pair.create("VoipAmbientListeningView", "updateParticipant"),
                            VOIP_TAG_WALKIE_TALKIE, "participantNames : empty");
                        int numberParticipant = 0;
                        numberParticipant = invitedParticipants != null ?
                            numberParticipant + invitedParticipants.size() : numberParticipant;
                        // A non-null attending list adds to the count.
                        // For example, 2 invited and 3 attending gives 5.
                        numberParticipant = attendingParticipants != null ?
                            numberParticipant + attendingParticipants.size() : numberParticipant;
                        LogHelper.logValue("numberParticipant value : ", numberParticipant, LOGGER,
                            Pair.create("VoipAmbientListeningView", "updateParticipant"), VOIP_TAG_WALKIE_TALKIE);
                        // With no invited or attending participants the name stays as
                        // getParticipantNames returned it, and that is what is shown.
                        if (numberParticipant > 0) {
                            participantName = getContext().getString(R.string.voip_walkie_talkie_multiple_contacts,
                                String.valueOf(numberParticipant));
                        }
                    }

                    infoTextView.setInfos(participantName, null, 0);
            }
        }
        // The number list and the groups come from the same four lists in the same order:
        // attending, invited, on hold, then reconnecting. The priority map is null here.
        if (contactAdapter != null) {
            ArrayList<String> participantNumbers = collectInternationalNumbers(attendingParticipants,
                invitedParticipants, onHoldParticipants, reconnectingParticipants,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            contactAdapter.setParticipants(participantNumbers, participantGroups, null);
        }
        updateContactDetailButtonState(sessionHolder);
    }

    /**
     * Flattens the lists to international numbers in a fixed order: the four PhoneItem lists, then
     * the three string lists appended unchanged. Duplicates are kept and no input is modified. For
     * example, attending [A], invited [B, C] and busy ["D"] give A's, B's and C's numbers followed
     * by "D".
     */
    public final ArrayList<String> collectInternationalNumbers(@NonNull List<PhoneItem> attendingParticipants,
                                                               @NonNull List<PhoneItem> invitedParticipants,
                                                               @NonNull List<PhoneItem> onHoldParticipants,
                                                               @NonNull List<PhoneItem> reconnectingParticipants,
                                                               @NonNull List<String> busyParticipants,
                                                               @NonNull List<String> inviteNotReachableParticipants,
                                                               @NonNull List<String> unauthorisedParticipants) {
        ArrayList<String> internationalNumbers = new ArrayList<>();

        ArrayList<String> attendingPhoneToAdd = new ArrayList<>();
        for (PhoneItem item : attendingParticipants) {
            attendingPhoneToAdd.add(item.getInternationalNumber());
        }

        ArrayList<String> invitedPhoneToAdd = new ArrayList<>();
        for (PhoneItem item : invitedParticipants) {
            invitedPhoneToAdd.add(item.getInternationalNumber());
        }

        ArrayList<String> onHoldPhoneItemToAdd = new ArrayList<>();
        for (PhoneItem item : onHoldParticipants) {
            onHoldPhoneItemToAdd.add(item.getInternationalNumber());
        }

        ArrayList<String> attendingForReconnectingToAdd = new ArrayList<>();
        for (PhoneItem item : reconnectingParticipants) {
            attendingForReconnectingToAdd.add(item.getInternationalNumber());
        }

        internationalNumbers.addAll(attendingPhoneToAdd);
        internationalNumbers.addAll(invitedPhoneToAdd);
        internationalNumbers.addAll(onHoldPhoneItemToAdd);
        internationalNumbers.addAll(attendingForReconnectingToAdd);

        internationalNumbers.addAll(busyParticipants);
        internationalNumbers.addAll(inviteNotReachableParticipants);
        internationalNumbers.addAll(unauthorisedParticipants);

        return internationalNumbers;
    }

    public void disableControls() {
        // Disabling a ViewGroup does not disable its children, so each button is disabled on its
        // own below. Speaker and geolocation are left as they are, and the duration text is
        // hidden.
        LinearLayout menuContainer = findViewById(R.id.ambient_listening_menu_container);
        menuContainer.setEnabled(false);
        acceptButton.setEnabled(false);
        rejectButton.setEnabled(false);
        backButton.setEnabled(false);
        goToConversationButton.setEnabled(false);
        contactDetailsButton.setEnabled(false);
        setVideoStreamingEnabled(false);
        callDurationText.setVisibility(GONE);
    }

    /**
     * Scrolls the strip so the given participant's position is shown at a fixed offset from the
     * start.
     */
    public final void scrollToParticipant(PhoneItem phoneItem) {
        LinearLayoutManager recyclerViewLayoutManager = (LinearLayoutManager) contactsRecyclerView.getLayoutManager();
        String number = phoneItem.getInternationalNumber();
        int index = 0;
        if (contactAdapter != null && contactAdapter.getParticipantNumbers() != null) {
            // The position is one past the number's index in the adapter's list, so the first
            // number scrolls to position 1. A number not in the list gives -1 + 1 = 0, and so does
            // a missing adapter or list.
            index = contactAdapter.getParticipantNumbers().indexOf(number) + 1;
        }

        // Computed now and captured together with finalIndex, so the posted runnable uses the
        // values from the time of the call.
        int offset = getOffset();

        if (recyclerViewLayoutManager != null) {
            int finalIndex = index;
            // Posting defers the scroll until the main thread finishes its current work, such as
            // an adapter update just issued, instead of scrolling mid-update.
            contactsRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerViewLayoutManager.scrollToPositionWithOffset(finalIndex, offset);
                }
            });
        }
    }

    /**
     * Returns half the first screen dimension minus half of a fifth of it. With a first dimension
     * of 1080: 1080 / 5 = 216, halved to 108, and 540 - 108 = 432.
     */
    private int getOffset() {
        Pair<Integer, Integer> screenSize = ViewHelper.getScreenSize(getContext());
        int itemSize = screenSize.first / 5;
        itemSize /= 2;
        return screenSize.first / 2 - itemSize;
    }

    public AppCompatImageButton getRejectImageButton() {
        return rejectButton;
    }

    public AppCompatImageButton getAcceptImageButton() {
        return acceptButton;
    }

    /**
     * Logs the id, then returns whatever the call manager holds for it; the in-call reject
     * listener passes this result straight to stopCall.
     */
    public STWVCall getCallWithID() {
        LOGGER.d(Pair.create("VoipAmbientListeningView", "getCallWithID"), VOIP_TAG_CALL, "mCurrentSessionID : " + currentSessionId);
        return STWCallManager.getInstance().getCallWithID(currentSessionId);
    }

    /**
     * The delegate alone decides; the result is logged under the MESSAGE tag before the button is
     * updated.
     */
    public void enableGoToConversationButton() {
        boolean isEnabled = voipViewDelegate.canGoToConversation();
        LogHelper.logValue("conversation button state :", isEnabled, LOGGER,
            Pair.create("VoipAmbientListeningView", "enableGoToConversationButton"), MESSAGE);
        goToConversationButton.setEnabled(isEnabled);
    }

    /**
     * Enables the button only when the delegate allows contact details.
     * updateContactDetailButtonState can force it off first when the session is small.
     */
    public void enableContactDetailButton() {
        boolean isEnabled = voipViewDelegate.canShowContactDetails();
        LogHelper.logValue("Show contact details is enabled :", isEnabled, LOGGER,
            Pair.create("VoipAmbientListeningView", "enableContactDetailButton"), MESSAGE);
        contactDetailsButton.setEnabled(isEnabled);
    }

    /**
     * Controls visibility rather than enabled state, so users who are not dispatchers do not see
     * the geolocation button at all.
     */
    public void enableGeolocationButtonState() {
        boolean isEnabled = STWGeolocationManager.getInstance().isDispatcher(getContext());
        LogHelper.logValue("Geolocation Recipients is enabled :", isEnabled, LOGGER,
            Pair.create("VoipAmbientListeningView", "enableGeolocationButtonState"), MESSAGE);
        geolocationButton.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * A request to enable is overruled when a live-stream call exists or the group denies
     * transmission, while a request to disable is always applied. For example, enabled true with a
     * live stream running leaves the button disabled.
     */
    public void setVideoStreamingEnabled(boolean enabled) {
        boolean isVideoStreaming = STWCallManager.getInstance().containsLiveStreamCall();
        boolean isTransmissionDenied = isGroupDenyTransmission();

        if (enabled && (isVideoStreaming || isTransmissionDenied)) {
            enabled = false;
        }
        videoStreamingButton.setEnabled(enabled);
    }

    /**
     * Visibility is decided only here, at construction. If sharing is not allowed the button is
     * hidden and left as is; otherwise its enabled state is set below.
     */
    public void checkVideoStreamingButtonVisibility() {
        boolean shareVideoStreamingAllowed = STWCallManager.getInstance().isShareVideoStreamingAllowed(getContext());
        LogHelper.logValue("Video streaming is enabled:", shareVideoStreamingAllowed, LOGGER,
            Pair.create("VoipAmbientListeningView", "checkVideoStreamingButtonVisibility"), MESSAGE);
        videoStreamingButton.setVisibility(shareVideoStreamingAllowed ? View.VISIBLE : View.GONE);
        if (!shareVideoStreamingAllowed) {
            return;
        }

        STWVCall call = STWCallManager.getInstance().getCallWithID(currentSessionId);
        int attendingCount = 0;
        boolean isLargeGroup = false;
        if (call != null) {
            isLargeGroup = call.isInLargeGroup();
            ArrayList<PhoneItem> attendingParticipants = call.getParticipantByState(5);
            attendingCount = attendingParticipants != null ? attendingParticipants.size() : 0;
        }
        LogHelper.logValue(" attendingCount = ", attendingCount, LOGGER,
            Pair.create("VoipAmbientListeningView", "setSessionOnHold"), VOIP_TAG_CHANNEL);
        // Enabled when at least one participant is in state 5 or the call is a large group. With
        // no call found, the count is 0 and the large-group flag false, so the button is disabled.
        setVideoStreamingEnabled(attendingCount > 0 || isLargeGroup);
    }

    /**
     * A session with one or fewer participants that is not a large group always disables contact
     * details. Otherwise the delegate decides, so a count of 3 defers to canShowContactDetails.
     */
    public final void updateContactDetailButtonState(@NonNull STWAmbientListeningCall sessionHolder) {
        int participantCount = sessionHolder.getCountParticipantInSession();
        LogHelper.logValue("participantCount = ", participantCount, LOGGER,
            Pair.create("VoipAmbientListeningView", "updateContactDetailButtonState"), VOIP_TAG_WALKIE_TALKIE);
        if (participantCount <= 1 && !sessionHolder.isInLargeGroup()) {
            contactDetailsButton.setEnabled(false);
        } else {
            enableContactDetailButton();
        }
    }

    public AppCompatImageButton getSpeakerButton() {
        return speakerButton;
    }

    /**
     * The option is loaded from the context before the button is updated, so the button reflects
     * the freshly loaded selection rather than a stale one.
     */
    public void refreshAudioOutputOption() {
        LOGGER.i(Pair.create("VoipAmbientListeningView", "refreshAudioOutputOption"), VOIP_TAG_CALL,
            "audioOutputOption = ");
        AudioOutputManager audioOutputManager = AudioOutputManager.INSTANCE;
        audioOutputManager.loadAudioOutputOption(getContext());

        audioOutputManager.updateSpeakerButton(speakerButton);
    }

    public AppCompatImageButton getVideoStreamingButton() {
        return videoStreamingButton;
    }

    public VoipViewDelegate getVoipViewDelegate() {
        return voipViewDelegate;
    }

    /**
     * Reads the walkie-talkie action mode from preferences, falling back to the AppConstants
     * default. Mode 2 returns the toggle-mode text and any other value returns the standard text.
     */
    @NonNull
    public String getUserTalkInfo() {
        int walkieTalkieActionMode = DialogHelper.getPreferences(getContext())
            .getInt("setting_walkie_talkie_action_mode", AppConstants.DEFAULT_WALKIE_TALKIE_ACTION_MODE);
        if (walkieTalkieActionMode == 2) {
            return getContext().getString(R.string.voip_walkie_talkie_user_talk_in_toggle_mode);
        } else {
            return getContext().getString(R.string.voip_walkie_talkie_user_talk);
        }
    }

    /**
     * The group-deny check comes first, so a denied group shows the deny text whatever the action
     * mode; otherwise mode 2 picks the toggle-mode hint.
     */
    @NonNull
    public String getPttButtonInfo() {
        int walkieTalkieActionMode = DialogHelper.getPreferences(getContext())
            .getInt("setting_walkie_talkie_action_mode", AppConstants.DEFAULT_WALKIE_TALKIE_ACTION_MODE);
        if (isGroupDenyTransmission()) {
            LOGGER.d(Pair.create("VoipAmbientListeningView", "getPttButtonInfo"), VOIP_TAG_WALKIE_TALKIE, "the Group is Denied to Transmit");
            return getContext().getString(R.string.voip_walkie_talkie_channel_deny);
        } else if (walkieTalkieActionMode == 2) {
            return getContext().getString(R.string.voip_walkie_talkie_push_button_info_in_toggle_mode);
        } else {
            return getContext().getString(R.string.voip_walkie_talkie_push_button_info);
        }
    }

    /**
     * Returns true only for a prearranged group call whose group contact is marked
     * deny-transmission. It returns false when no call is found, the call is not prearranged, or
     * no contact matches the group id.
     */
    public boolean isGroupDenyTransmission() {
        STWVCall call = STWCallManager.getInstance().getCallWithID(currentSessionId);
        if (call != null && call.isPrearrangedGroupCall()) {
            // String.replace removes every occurrence of the prefix, not just a leading one, and
            // the remainder is used as the group id for the contact lookup.
            String sessionID = call.getSessionID().replace("prearranged:", "");
            ContactItem groupContact = STWContactManager.getInstance().getContactByGroupId(getContext(), sessionID);
            return groupContact != null && groupContact.isGroupDenyTransmission();
        }
        return false;
    }
}
