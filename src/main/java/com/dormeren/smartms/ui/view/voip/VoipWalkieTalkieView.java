/*
 * Drives the push-to-talk call screen. The layout is inflated once, and each menu button gets a
 * listener object that receives this view. After that, call events update an info text line, a
 * horizontal participant strip, a blurred background image and the button states. Session data
 * comes from STWPTTCall objects and from STWCallManager lookups keyed by currentSessionId, which
 * is null until setCurrentSessionID runs; that call is therefore needed before the lookups, the
 * delegate's session and the participant adapter can work. The adapter is only created for groups
 * that are not large, so nearly every strip update first checks it for null. setViewSessionEnded
 * shows an end message, disables controls and schedules the hosting activity to finish two seconds
 * later.
 */
package com.dormeren.smartms.ui.view.voip;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.call.FloorGrantedPercentProgressObserver;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.VoipParticipantList;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.activity.BaseVoipActivity;
import com.dormeren.smartms.ui.activity.WalkieTalkieActivity.WalkieTalkieCallListener;
import com.dormeren.smartms.ui.view.AnimatedVoiceVolumeDots;
import com.teamontherun.R;

import app.client.core.data.model.ParticipantGroups;
import app.client.core.lib.framework.android.dialog.DialogHelper;
import app.config5.AppConstants;
import app.client.core.ui.adapter.ConferenceParticipantAdapter;
import app.media.AudioOutputManager;
import app.client.core.ui.view.voip.AcceptAnimationListener;
import app.client.core.ui.view.voip.AddContactClickListener;
import app.callbacks.BackClickListener;
import app.client.core.ui.view.voip.BusyAcceptClickListener;
import app.client.core.ui.view.voip.CallingRejectClickListener;
import app.client.core.ui.view.voip.ContactDetailsClickListener;
import app.client.core.ui.view.voip.GeolocClickListener;
import app.client.core.ui.view.voip.GoToConversationClickListener;
import app.client.core.ui.view.voip.IncomingRejectClickListener;
import app.client.core.ui.view.voip.SpeakerClickListener;
import app.client.core.ui.view.voip.VideoStreamingClickListener;
import app.client.core.ui.view.voip.delegate.VoipViewDelegate;
import app.client.core.util.BitmapTransformer;
import app.util.VoipCallUtil;
import app.client.core.util.CameraPreviewAnimation;
import app.client.core.util.ConferenceCallUtils;
import app.util.ContactUtil;
import app.util.ViewHelper;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implementing FloorGrantedPercentProgressObserver lets setViewIncall register this view with the
 * PTT session, so floor-timer events arrive here; onPocFloorTimerGrantedStopped resets the info
 * text and clears the talker highlight, and onTick does nothing.
 */
public class VoipWalkieTalkieView extends RelativeLayout implements FloorGrantedPercentProgressObserver {

    public AppCompatImageView blurredImageBackground;
    public RecyclerView contactsView;
    public VoipWalkieTalkieInfoTextView infoTextView;
    public PushButtonView pushButton;
    /**
     * Stays null for large-group sessions and until setCurrentSessionID builds it, so every method
     * that touches it checks for null first and silently skips the strip update when it is
     * missing.
     */
    public ConferenceParticipantAdapter participantAdapter;
    public AnimatedVoiceVolumeDots voiceVolumeDots;
    public AppCompatImageButton addContactButton;
    public AppCompatImageButton acceptButton;
    public AppCompatImageButton rejectButton;
    public NetworkQualityIndicatorView networkQualityIndicator;
    public AppCompatImageButton videoStreamingButton;
    /**
     * Created in the constructor before any session is known and re-pointed by
     * setCurrentSessionID; the enable-button helpers ask it which features are on, so their
     * results depend on that session having been set.
     */
    public VoipViewDelegate voipViewDelegate;
    /**
     * Non-null means a delayed close of the activity is already scheduled; setViewSessionEnded
     * returns at once while it is set, so repeated end events do not schedule a second finish.
     */
    public Handler actionIdleHandler = null;
    public AppCompatImageButton speakerButton;
    public AppCompatImageButton backButton;
    public AppCompatImageButton contactDetailsButton;
    public AppCompatImageButton goToConversationButton;
    public AppCompatImageButton geolocButton;
    /**
     * Only called from the accept button's click handler, where it is cast to
     * WalkieTalkieCallListener, so whatever is stored here must be of that type or the click
     * throws a ClassCastException.
     */
    public CallAcceptedListener callAcceptedListener = null;
    /**
     * When true, the default and contact backgrounds are not applied, so the emergency color set
     * by setIsEmergencyCall stays visible behind the image view.
     */
    public boolean emergency;
    /**
     * Key used for every STWCallManager.getCallWithID lookup in this view; while it is null, the
     * lookups feed isGroupDenied, updateVideoStreamingButton and getCallWithID with no session id.
     */
    public String currentSessionId;

    /**
     * Delegates to the two-argument constructor with no attributes, which in turn passes a zero
     * style, so all creation paths run the same setup below.
     */
    public VoipWalkieTalkieView(@NonNull Context context) {
        this(context, null);
    }

    public VoipWalkieTalkieView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the whole view hierarchy and wires every static button listener once; the
     * call-dependent accept and reject listeners are attached later by setViewCalling and
     * setViewIncall.
     */
    public VoipWalkieTalkieView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);

        // Inflating with this view as the root attaches the layout's children directly, which is
        // why the findViewById calls below can resolve every child immediately.
        inflate(getContext(), R.layout.view_voip_walkie_talkie, this);

        blurredImageBackground = findViewById(R.id.walkie_talkie_blurred_image_background);

        contactsView = findViewById(R.id.voip_contacts_view);
        // The strip scrolls horizontally and must keep a LinearLayoutManager, because
        // scrollToParticipant casts the layout manager to that type to scroll with an offset.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        contactsView.setLayoutManager(layoutManager);

        pushButton = findViewById(R.id.walkie_talkie_push_button);
        infoTextView = findViewById(R.id.walkie_talkie_info_text_view);
        rejectButton = findViewById(R.id.walkie_talkie_reject_btn);
        acceptButton = findViewById(R.id.walkie_talkie_accept_btn);
        addContactButton = findViewById(R.id.walkie_talkie_add_contact_btn);
        speakerButton = findViewById(R.id.walkie_talkie_speaker_btn);
        backButton = findViewById(R.id.walkie_talkie_back_btn);
        geolocButton = findViewById(R.id.walkie_talkie_geoloc_btn);
        goToConversationButton = findViewById(R.id.walkie_talkie_go_to_conversation_btn);
        contactDetailsButton = findViewById(R.id.walkie_talkie_contact_details_btn);
        networkQualityIndicator = findViewById(R.id.walkie_talkie_network_quality_indicator);
        videoStreamingButton = findViewById(R.id.walkie_talkie_video_streaming_button);
        voiceVolumeDots = findViewById(R.id.voice_volume_animated_dots);
        STWLoggerHelper.LOGGER.i(
                new Pair<>(VoipWalkieTalkieView.class.getSimpleName(), "initView"), "VOIP|VOIP_Walkie_Talkie",
                "Display Walkie talkie screen");
        // currentSessionId is still null at this point, so the delegate starts without a session
        // and receives the real one through setSessionId in setCurrentSessionID.
        voipViewDelegate = new VoipViewDelegate(getContext(), currentSessionId);
        // These initial states are computed before any session exists; setCurrentSessionID and the
        // session event methods call the same helpers again once call data is available.
        updateVideoStreamingButton();
        enableAddContactButton();
        enableContactDetailButton();
        enableGeolocationButton();
        enableGoToConversationButton();
        // Each listener is given this view, so the click handlers can reach the public fields and
        // the delegate instead of holding their own state.
        ContactDetailsClickListener contactDetailsClickListener = new ContactDetailsClickListener(this);
        contactDetailsButton.setOnClickListener(contactDetailsClickListener);
        BackClickListener backClickListener = new BackClickListener(this);
        backButton.setOnClickListener(backClickListener);
        GeolocClickListener geolocClickListener = new GeolocClickListener(this);
        geolocButton.setOnClickListener(geolocClickListener);
        GoToConversationClickListener goToConversationClickListener = new GoToConversationClickListener(this);
        goToConversationButton.setOnClickListener(goToConversationClickListener);
        AddContactClickListener addContactClickListener = new AddContactClickListener(this);
        addContactButton.setOnClickListener(addContactClickListener);
        VideoStreamingClickListener videoStreamingClickListener = new VideoStreamingClickListener(this);
        videoStreamingButton.setOnClickListener(videoStreamingClickListener);
        SpeakerClickListener speakerClickListener = new SpeakerClickListener(this);
        speakerButton.setOnClickListener(speakerClickListener);
    }

    /**
     * Computes the pixel offset that puts a strip item one fifth of the screen wide in the
     * horizontal center: half the width minus half the item. For a width of 1080, the item is 216,
     * and the offset is 540 - 108 = 432.
     */
    private int getOffset() {
        Pair<Integer, Integer> dimensionsPair = ViewHelper.getScreenSize(getContext());
        int widthPx = dimensionsPair.first / 5;

        int offset = (dimensionsPair.first / 2) - (widthPx / 2);
        return offset;
    }

    /**
     * Forwards a resumed participant to the strip; when no adapter exists (large group or no
     * session yet), the event leaves no trace in the strip.
     */
    private void setContactViewContainerParticipantResumed(PhoneItem participantPhoneItem) {
        if (participantAdapter != null) {
            participantAdapter.setParticipantResumed(participantPhoneItem);
        }
    }

    /**
     * Replaces the background image with a blurred copy of the contact's picture. A picture is
     * only requested when the contact has a photo URI. Any path that ends without a bitmap falls
     * back to the default image, which itself is skipped during an emergency.
     */
    private void setContactImageAsBlurredBackground(ContactItem contactItem) {
        if (contactItem == null) {
            STWLoggerHelper.LOGGER.d(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setContactImageAsBlurredBackground"),
                    "VOIP|VOIP_Call",
                    "contactItem is null not setContactImageAsBlurredBackground ");
            return;
        }

        Bitmap contactBitmap = null;
        if (!StringUtils.isEmpty(contactItem.getPhotoUri())) {
            DefaultContactIconResources defaultIcons = ContactUtil.getDefaultIconResources(getContext());
            contactBitmap = STWContactManager.getInstance().getContactPictureBitmap(getContext(), contactItem, defaultIcons);
        }

        // The photo URI is passed to the blur call along with the bitmap; with no bitmap, the else
        // branch below keeps the screen from showing a stale previous contact.
        if (contactBitmap != null) {
            Bitmap blurredBitmap = BitmapTransformer.getInstance().blur(getContext(), contactBitmap,
                    3, contactItem.getPhotoUri());
            BitmapDrawable drawable = new BitmapDrawable(getResources(), blurredBitmap);
            blurredImageBackground.setImageDrawable(drawable);
        } else {
            setDefaultBlurredBackground();
        }
    }

    /**
     * Chooses the background from the adapter's current contents. If the strip holds exactly one
     * number and exactly one attending participant, that contact's blurred picture is used and the
     * push button gets the guest or regular listening shape. If the strip holds any other count,
     * including no adapter (size stays -1), the default image is used. If there is one number but
     * no single attending participant, nothing changes.
     */
    public final void refreshBlurredBackground() {
        int size = -1;
        if (participantAdapter != null && participantAdapter.getParticipantNumbers() != null) {
            size = participantAdapter.getParticipantNumbers().size();
        }

        if (size == 1) {
            int attendingParticipantSize = -1;
            PhoneItem attendingParticipant = null;
            if (participantAdapter != null) {
                if (participantAdapter.participantGroups != null && participantAdapter.participantGroups.getAttendingParticipants() != null) {
                    attendingParticipantSize = participantAdapter.participantGroups.getAttendingParticipants().size();
                }
            }

            STWLoggerHelper.LOGGER.d(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "checkBackground"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "size value : " + attendingParticipantSize);


            // Reached only with one number in the strip; if that entry is invited, on hold or
            // reconnecting rather than attending, the size is not 1 and the background is left as
            // it was.
            if (attendingParticipantSize == 1) {
                if (participantAdapter != null) {
                    // Safe to read without a null check on participantGroups because
                    // attendingParticipantSize can only be 1 when the groups and their attending
                    // set were non-null above.
                    attendingParticipant = participantAdapter.participantGroups.getAttendingParticipants().iterator().next();
                }
                if (attendingParticipant != null) {
                    ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), attendingParticipant);
                    // Both the picture and the push-button shape are skipped during an emergency
                    // and when the phone item has no matching contact.
                    if (contactItem != null && !emergency) {
                        setContactImageAsBlurredBackground(contactItem);
                        if (contactItem.isGuest())
                            pushButton.setPushButtonListeningBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_oval_push_button_selected_guest));
                        else
                            pushButton.setPushButtonListeningBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_oval_push_button_selected));
                    }
                }
            }
        } else {
            setDefaultBlurredBackground();
        }
    }

    /**
     * Checks the session flags in a fixed priority: on hold first, then this client reconnecting,
     * then every participant reconnecting. A session that is none of these leaves the screen
     * untouched.
     */
    public final void handleCallHoldOrReconnect(STWPTTCall pttCallSession) {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "checkOnHoldOrReconnecting"),
                "VOIP|VOIP_Call",
                " check session on hold or reconnecting ");
        if (pttCallSession.isSessionOnHold()) {
            setSessionOnHold(pttCallSession);
        } else if (pttCallSession.isReconnecting()) {
            setSessionReconnecting(pttCallSession);
        } else if (pttCallSession.isAllParticipantReconnecting()) {
            // When all participants are reconnecting, the message line is cleared; the emergency
            // title is kept only for emergency calls so that label does not disappear.
            if (pttCallSession.isEmergencyCall()) {
                setTextMessageInfo(
                        getResources().getString(R.string.emergency_call_session_title),
                        "",
                        0);
            } else {
                setTextMessageInfo(
                        "",
                        "",
                        0);
            }
        }
    }

    /**
     * Shows the video-streaming button only when the call manager allows sharing, and otherwise
     * hides it entirely and stops. When visible, it is enabled if the current call has at least
     * one participant from getParticipantByState(5) (the state the rest of this view uses for
     * attending) or is a large group. For example, 0 attending in a normal group disables it,
     * while 0 attending in a large group enables it. setVideoStreamingEnabled may still force it
     * off.
     */
    public void updateVideoStreamingButton() {
        boolean isVideoStreamingEnabled = STWCallManager.getInstance().isShareVideoStreamingAllowed(getContext());
        STWLoggerHelper.LOGGER.d(new Pair<String, String>("VoipWalkieTalkieView", "checkVideoStreamingButtonVisibility"),
                "MESSAGE",
                "Video streaming is enabled:" + isVideoStreamingEnabled);
        videoStreamingButton.setVisibility(isVideoStreamingEnabled ? View.VISIBLE : View.GONE);
        if (!isVideoStreamingEnabled) {
            return;
        }

        int attendingCount = 0;
        boolean isLargeGroup = false;
        // Returns null before a session is set or after the call is gone, in which case
        // attendingCount stays 0, isLargeGroup stays false, and the button ends up disabled.
        STWVCall call = STWCallManager.getInstance().getCallWithID(currentSessionId);
        if (call != null) {
            isLargeGroup = call.isInLargeGroup();
            ArrayList<PhoneItem> participants = call.getParticipantByState(5);
            attendingCount = participants != null ? participants.size() : 0;
        }

        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setSessionOnHold"),
                "VOIP|VOIP_Channel",
                " attendingCount = " + attendingCount);
        setVideoStreamingEnabled(attendingCount > 0 || isLargeGroup);
    }

    /**
     * Enables the add-contact button when the delegate reports feature 4 as enabled; called again
     * after most participant events so the button follows the session's current state.
     */
    public void enableAddContactButton() {
        boolean isAddContactEnabled = voipViewDelegate.isFeatureEnabled(4);
        STWLoggerHelper.LOGGER.d(new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "enableAddContactButton"),
                "MESSAGE",
                "Add contact to session is enabled :" + isAddContactEnabled);
        addContactButton.setEnabled(isAddContactEnabled);
    }

    /**
     * Mirrors the delegate's contact-details setting onto the button;
     * updateContactDetailButtonState can override this with a forced disable for a one-person
     * call.
     */
    public void enableContactDetailButton() {
        boolean isContactDetailsEnabled = voipViewDelegate.isContactDetailsEnabled();
        STWLoggerHelper.LOGGER.d(new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "enableContactDetailButton"),
                "MESSAGE",
                "Show contact details is enabled :" + isContactDetailsEnabled);
        contactDetailsButton.setEnabled(isContactDetailsEnabled);
    }

    public AppCompatImageButton getAcceptImageButton() {
        return acceptButton;
    }

    public AppCompatImageButton getAddContactButton() {
        return addContactButton;
    }

    /**
     * Looks up the live call for the current session each time it is called rather than caching
     * it, so click handlers always act on whatever call the manager holds now, which may be null.
     */
    public STWVCall getCallWithID() {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "getCallWithID"),
                "VOIP|VOIP_Walkie_Talkie",
                "mCurrentSessionID : " + currentSessionId);
        return STWCallManager.getInstance().getCallWithID(currentSessionId);
    }

    /**
     * The only writer besides setViewSessionEnded; passing null, as the delayed finish does, lets
     * a later session end be handled again.
     */
    public void setHandlerActionIdle(Handler handlerActionIdle) {
        actionIdleHandler = handlerActionIdle;
    }

    /**
     * Builds the idle hint under the push button. A channel denied for transmission takes
     * precedence over the action-mode preference. Otherwise the stored action mode picks the text:
     * mode 2 gives the toggle-mode text, and any other value, including the default, gives the
     * regular push text.
     */
    @NonNull
    public String getPttButtonInfo() {
        int actionMode = DialogHelper
                .getPreferences(getContext())
                .getInt("setting_walkie_talkie_action_mode", AppConstants.DEFAULT_WALKIE_TALKIE_ACTION_MODE);
        if (isGroupDenied()) {
            STWLoggerHelper.LOGGER.d(
                    new Pair<>(VoipWalkieTalkieView.class.getSimpleName(), "getPttButtonInfo"),
                    "VOIP|VOIP_Walkie_Talkie", "the Group is Denied to Transmit");
            return getContext().getString(R.string.voip_walkie_talkie_channel_deny);
        } else if (actionMode == 2)
            return getContext().getString(R.string.voip_walkie_talkie_push_button_info_in_toggle_mode);
        else
            return getContext().getString(R.string.voip_walkie_talkie_push_button_info);
    }

    public AppCompatImageButton getSpeakerButton() {
        return speakerButton;
    }

    /**
     * Text shown while this user holds the floor; it reads the same action-mode preference as
     * getPttButtonInfo, so mode 2 selects the toggle-mode wording and any other value the regular
     * wording.
     */
    @NonNull
    public String getUserTalkInfo() {
        int actionMode = DialogHelper
                .getPreferences(getContext())
                .getInt("setting_walkie_talkie_action_mode", AppConstants.DEFAULT_WALKIE_TALKIE_ACTION_MODE);
        if (actionMode == 2)
            return getContext().getString(R.string.voip_walkie_talkie_user_talk_in_toggle_mode);
        else
            return getContext().getString(R.string.voip_walkie_talkie_user_talk);
    }

    public AppCompatImageButton getVideoStreamingButton() {
        return videoStreamingButton;
    }

    public VoipViewDelegate getVoipViewDelegate() {
        return voipViewDelegate;
    }

    /**
     * Unlike the other helpers, this changes visibility rather than the enabled state: the button
     * is shown only when the geolocation manager reports this user as a dispatcher, and it is
     * removed from layout otherwise.
     */
    public void enableGeolocationButton() {
        boolean isGeolocationRecipient = STWGeolocationManager.getInstance().isDispatcher(getContext());
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "enableGeolocationButtonState"),
                "MESSAGE",
                "Geolocation Recipients is enabled :" + isGeolocationRecipient);
        geolocButton.setVisibility(isGeolocationRecipient ? VISIBLE : GONE);
    }

    public void enableGoToConversationButton() {
        boolean enabled = voipViewDelegate.isConversationEnabled();
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "enableGoToConversationButton"),
                "MESSAGE",
                "conversation button state :" + enabled);
        goToConversationButton.setEnabled(enabled);
    }

    /**
     * Can only lower the requested value, never raise it. A true request becomes false when any
     * live-stream call exists or the prearranged channel denies transmission; a false request
     * always stays false. For example, true with no live stream and no denial enables the button,
     * and true with a live stream disables it.
     */
    public void setVideoStreamingEnabled(boolean cellularAudioMessageEnabled) {
        boolean liveStreamCall = STWCallManager.getInstance().containsLiveStreamCall();
        boolean isGroupDenied = isGroupDenied();
        if (cellularAudioMessageEnabled && (liveStreamCall || isGroupDenied)) {
            cellularAudioMessageEnabled = false;
        }
        videoStreamingButton.setEnabled(cellularAudioMessageEnabled);
    }

    /**
     * Flattens the participant categories into one list of strings in a fixed order: attending,
     * invited, on hold, reconnecting, and then the three string lists as given. PhoneItems
     * contribute their international number, and duplicates are kept. For example, attending [A],
     * invited [B] and not-reachable ["C"] give [A, B, C]. Every argument is iterated or added, so
     * none may be null.
     */
    public final ArrayList<String> buildParticipantNumbers(@NonNull List<PhoneItem> attendingPhoneList, @NonNull List<PhoneItem> invitedPhoneList,
                                                           @NonNull List<PhoneItem> onHoldPhoneList, @NonNull List<PhoneItem> participantsForReconnect,
                                                           @NonNull List<String> invitedNotReachableParticipants, @NonNull List<String> participantsRefusedForPolicyReason,
                                                           @NonNull List<String> invitedNotReachablePrioritizationPolicy) {

        ArrayList<String> participantNumbers = new ArrayList<>();
        ArrayList<String> attendingNumbers = new ArrayList<>();
        for (PhoneItem attendingItem : attendingPhoneList) {
            attendingNumbers.add(attendingItem.getInternationalNumber());
        }
        ArrayList<String> invitedNumbers = new ArrayList<>();
        for (PhoneItem invitedItem : invitedPhoneList) {
            invitedNumbers.add(invitedItem.getInternationalNumber());
        }
        ArrayList<String> onHoldNumbers = new ArrayList<>();
        for (PhoneItem onHoldItem : onHoldPhoneList) {
            onHoldNumbers.add(onHoldItem.getInternationalNumber());
        }

        ArrayList<String> reconnectedNumbers = new ArrayList<>();
        for (PhoneItem invitedItem : participantsForReconnect) {
            reconnectedNumbers.add(invitedItem.getInternationalNumber());
        }

        // This order is the order the adapter receives through updateParticipants, so attending
        // numbers come first in the strip and scrollToParticipant's indexOf finds them before any
        // repeated entry in a later category.
        participantNumbers.addAll(attendingNumbers);
        participantNumbers.addAll(invitedNumbers);
        participantNumbers.addAll(onHoldNumbers);
        participantNumbers.addAll(reconnectedNumbers);
        participantNumbers.addAll(invitedNotReachableParticipants);
        participantNumbers.addAll(participantsRefusedForPolicyReason);
        participantNumbers.addAll(invitedNotReachablePrioritizationPolicy);

        return participantNumbers;
    }

    /**
     * Attaches the active accept handler. It accepts the current call, notifies the accepted
     * listener and animates the reject button using the two buttons' widths. setViewCalling
     * replaces it with a busy handler when another call must block the accept.
     */
    public final void setAcceptClickListener() {
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                STWLoggerHelper.LOGGER.d(
                        new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "initAcceptIncomingCallEvent"),
                        "VOIP|VOIP_Walkie_Talkie",
                        "Accept Button is pressed");
                // Looks the call up again by session id at click time, so a call that ended while
                // ringing reaches acceptCall as null.
                STWCallManager.getInstance().acceptCall(getContext(), getCallWithID(), null);
                if (callAcceptedListener != null) {
                    ((WalkieTalkieCallListener) callAcceptedListener).onCallAccepted();
                }
                // The animation is sized from the rendered button widths: the left margin is the
                // reject width, and the maximum translation is both widths plus 15 pixels. Two
                // 120-pixel buttons give a margin of 120 and a maximum of 255.
                int rejectImageButtonLeftMargin = rejectButton.getWidth();
                int rejectImageButtonRightMargin = acceptButton.getWidth();
                int maxTranslateValue = rejectButton.getWidth() + rejectImageButtonRightMargin + 15;

                final Animation cameraPreviewAnimation = new CameraPreviewAnimation(acceptButton, rejectImageButtonLeftMargin, maxTranslateValue);
                cameraPreviewAnimation.setDuration(700);
                rejectButton.startAnimation(cameraPreviewAnimation);

                // AcceptAnimationListener receives this view, so work after the animation goes
                // through the view's public state.
                cameraPreviewAnimation.setAnimationListener(new AcceptAnimationListener(VoipWalkieTalkieView.this));
            }
        });
    }

    /**
     * Only prearranged group calls can be denied. The channel id is the session id with the
     * "prearranged:" prefix removed, for example "prearranged:abc" becomes "abc". The answer comes
     * from the matching group contact's flag. No call, a non-prearranged call or no matching
     * contact all return false.
     */
    public boolean isGroupDenied() {
        STWVCall callWithID = STWCallManager.getInstance().getCallWithID(currentSessionId);
        if (callWithID != null && callWithID.isPrearrangedGroupCall()) {
            String channelId = callWithID.getSessionID().replace("prearranged:", "");
            ContactItem contactByGroupId = STWContactManager.getInstance().getContactByGroupId(getContext(), channelId);
            if (contactByGroupId != null)
                return contactByGroupId.isGroupDenyTransmission();
        }
        return false;
    }

    /**
     * The audio output is initialized before the speaker button is updated, so the button reflects
     * the freshly detected route.
     */
    public void refreshAudioOutputOption() {
        STWLoggerHelper.LOGGER.i(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "refreshAudioOutputOption"),
                "VOIP|VOIP_Call",
                "audioOutputOption = ");
        AudioOutputManager voipTimerRegistry = AudioOutputManager.VoipTimerRegistry;
        voipTimerRegistry.initAudioOutput(getContext());
        voipTimerRegistry.updateSpeakerButton(speakerButton);
    }

    /**
     * Scrolls the strip so the participant's item is centered by getOffset. The target position is
     * the number's index in the adapter's list plus one, so index 2 scrolls to position 3. A
     * number that is not found (indexOf gives -1) and a missing adapter both resolve to position
     * 0.
     */
    public final void scrollToParticipant(@NonNull PhoneItem participant) {
        final LinearLayoutManager layout = (LinearLayoutManager) contactsView.getLayoutManager();
        String participatNumber = participant.getInternationalNumber();
        int position = participantAdapter != null && participantAdapter.getParticipantNumbers() != null ? participantAdapter.getParticipantNumbers().indexOf(participatNumber) + 1 : 0;
        final int offset = getOffset();
        final int y = position;

        if (layout != null) {
            // Posting defers the scroll to the view's message queue, so it runs after any adapter
            // change made just before this call, such as addParticipant in
            // setNewParticipantJoined.
            contactsView.post(new Runnable() {
                @Override
                public void run() {
                    layout.scrollToPositionWithOffset(y, offset);
                }
            });
        }

    }

    /**
     * Shows the default background image except during an emergency, where the image is left alone
     * so the emergency color set on the same view is not covered.
     */
    public final void setDefaultBlurredBackground() {
        if (!emergency) {
            STWLoggerHelper.LOGGER.d(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setBackgroundDefaultBlurredImage"),
                    "VOIP|VOIP_Call",
                    "set default image blurred..");
            Drawable backgroundDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.voip_default_bg, null);
            blurredImageBackground.setImageDrawable(backgroundDrawable);
        }
    }

    /**
     * Forces the contact-details button off when the session has at most one participant and is
     * not a large group. For example, a count of 1 in a normal group disables it, while a count of
     * 1 in a large group or a count of 3 hands the decision back to the delegate through
     * enableContactDetailButton.
     */
    public final void updateContactDetailButtonState(STWPTTCall call) {
        int participantCount = call.getCountParticipantInSession();
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "updateContactDetailButtonState"),
                "VOIP|VOIP_Walkie_Talkie",
                "participantCount = " + participantCount);
        if ((participantCount <= 1) && (!call.isInLargeGroup())) {
            contactDetailsButton.setEnabled(false);
        } else {
            enableContactDetailButton();
        }
    }

    public void setCallAccepted(@NonNull CallAcceptedListener listener) {
        callAcceptedListener = listener;
    }

    /**
     * The background is refreshed before the participant is removed, so refreshBlurredBackground
     * sees the strip contents as they were before this removal.
     */
    public void setContactViewContainerParticipantLeft(@NonNull PhoneItem participantPhoneItem) {
        refreshBlurredBackground();
        if (participantAdapter != null) {
            participantAdapter.removeParticipant(participantPhoneItem);
        }
    }

    public void setContactViewContainerParticipantOnHold(@NonNull PhoneItem participantPhoneItem) {
        if (participantAdapter != null) {
            participantAdapter.setParticipantOnHold(participantPhoneItem);
        }
    }

    /**
     * Marks who is talking in the strip and updates the background. In a large group, the strip is
     * first replaced with only the talker, or with nothing when the talker is null. The adapter's
     * floor info is then cleared, the strip is scrolled to the talker, and the network indicator
     * is shown only while someone talks. The background changes only when more than one item is
     * shown or the group is large, and never in an emergency.
     */
    public void setContactViewContainerTalkingPhoneItem(@Nullable PhoneItem talkingPhoneItem) {
        boolean isLargeGroup = false;
        // isLargeGroup can only become true when a call was found, which is what makes the
        // STWPTTCall cast below safe to reach.
        STWVCall call = STWCallManager.getInstance().getCallWithID(currentSessionId);
        if (call != null) {
            isLargeGroup = call.isInLargeGroup();
        }

        if (isLargeGroup) {

            ArrayList<PhoneItem> participants = new ArrayList<>();
            if (talkingPhoneItem != null) {
                participants.add(talkingPhoneItem);
            }
            if (participantAdapter != null) {
                // The session must be a STWPTTCall for this cast to hold; the priorities map
                // travels with the single-entry list so the adapter keeps showing the talker's
                // priority.
                Map<String, Integer> priorities = ((STWPTTCall) call).getWTPrioritiesMap();
                ArrayList<String> participantNumbers = buildParticipantNumbers(participants, new ArrayList<PhoneItem>(), new ArrayList<PhoneItem>(),
                        new ArrayList<PhoneItem>(), new ArrayList<String>(), new ArrayList<String>(),
                        new ArrayList<String>());

                ParticipantGroups participantGroups = new ParticipantGroups(participants, new ArrayList<PhoneItem>(), new ArrayList<PhoneItem>(), new ArrayList<PhoneItem>(),
                        new ArrayList<PhoneItem>(), new ArrayList<PhoneItem>(), new ArrayList<PhoneItem>());
                participantAdapter.updateParticipants(participantNumbers, participantGroups, priorities);
            }
        }

        // Setting the talker also drops both floor-info strings, so any text set earlier by
        // setLastFloorInfo is not shown next to the new talker.
        if (participantAdapter != null) {
            participantAdapter.talkingPhoneItem = talkingPhoneItem;
            participantAdapter.secondaryFloorInfo = null;
            participantAdapter.primaryFloorInfo = null;
            participantAdapter.notifyDataSetChanged();
        }

        if (talkingPhoneItem != null) {
            scrollToParticipant(talkingPhoneItem);
        }

        // getItemCount is -1 when no adapter exists, which counts as at most one participant and
        // returns early below unless the group is large.
        int participantCount = participantAdapter != null ? participantAdapter.getItemCount() : -1;
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setContactViewContainerTalkingPhoneItem"),
                "VOIP|VOIP_Walkie_Talkie",
                "participantCount value : " + participantCount);
        if (talkingPhoneItem == null) {
            STWLoggerHelper.LOGGER.d(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setContactViewContainerTalkingPhoneItem"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "talkingPhoneItem value : null");
            networkQualityIndicator.setVisibility(View.INVISIBLE);
        } else {
            networkQualityIndicator.setVisibility(VISIBLE);
        }

        // A one-person normal call keeps the background chosen by updateParticipants or
        // refreshBlurredBackground instead of switching per talker.
        if ((participantCount <= 1) && (!isLargeGroup)) {
            return;
        }

        if (!emergency) {
            // With no one talking, the default image is set directly rather than through
            // setDefaultBlurredBackground; the emergency check is already done one level up.
            if (talkingPhoneItem == null) {
                STWLoggerHelper.LOGGER.d(
                        new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setContactViewContainerTalkingPhoneItem"),
                        "VOIP|VOIP_Walkie_Talkie",
                        "talkingPhoneItem value : null");
                Drawable backgroundDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.voip_default_bg, null);
                blurredImageBackground.setImageDrawable(backgroundDrawable);
            } else {
                // A talker with no matching contact still gets the regular listening shape, and
                // setContactImageAsBlurredBackground leaves the background unchanged because it
                // returns early on a null contact.
                ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), talkingPhoneItem);
                setContactImageAsBlurredBackground(contactItem);
                if (contactItem != null && contactItem.isGuest())
                    pushButton.setPushButtonListeningBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_oval_push_button_selected_guest));
                else
                    pushButton.setPushButtonListeningBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_oval_push_button_selected));
            }
        }
    }

    /**
     * Binds the view to a session. It stores the id and hands it to the delegate, creates the
     * strip adapter once when the group is not large, passes the id to the push button, and
     * refreshes button states that depend on the session. A second call with an existing adapter
     * keeps that adapter and its contents.
     */
    public void setCurrentSessionID(@NonNull String localID) {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "initSession"),
                "VOIP|VOIP_Walkie_Talkie",
                "localID : " + localID);
        currentSessionId = localID;
        voipViewDelegate.setSessionId(currentSessionId);
        if (participantAdapter != null) {
            STWLoggerHelper.LOGGER.d(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "initAdapter"),
                    "VOIP|VOIP_Channel",
                    "The adapter is already initialized ");
        } else if (voipViewDelegate.isLargeGroup()) {
            STWLoggerHelper.LOGGER.d(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "initAdapter"),
                    "VOIP|VOIP_Channel",
                    "no need to initialize the adapter, this channel is a large group");
        } else {
            // Item width is one fifth of the first screen dimension in portrait and of the second
            // in landscape, doubled. For example, a first dimension of 1080 in portrait gives 216
            // * 2 = 432 pixels per item.
            Pair<Integer, Integer> dimensionsPair = ViewHelper.getScreenSize(getContext());
            int widthPx = getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? dimensionsPair.first / 5 : dimensionsPair.second / 5;
            widthPx = widthPx * 2;
            // The adapter starts empty; the participant lists are filled later by
            // updateParticipants and the event methods.
            participantAdapter = new ConferenceParticipantAdapter(
                    new ArrayList<String>(),
                    new ParticipantGroups(),
                    new HashMap<String, Integer>(),
                    widthPx,
                    contactsView.getHeight(),
                    2);
            contactsView.setAdapter(participantAdapter);
        }

        if (pushButton != null) {
            pushButton.setCurrentSessionID(currentSessionId);
        }

        // These helpers depend on the delegate's session, so they are recalculated here after
        // setSessionId; the constructor's earlier results had no session to go on.
        enableGeolocationButton();
        enableGoToConversationButton();
        enableContactDetailButton();

        AudioOutputManager.VoipTimerRegistry.updateSpeakerButton(speakerButton);
    }

    /**
     * The flag is stored before any background change, so setDefaultBlurredBackground in the else
     * branch sees the new value. Turning emergency on sets the emergency color but leaves any
     * current image drawable in place.
     */
    public void setIsEmergencyCall(boolean isEmergency) {
        emergency = isEmergency;
        if (isEmergency) {
            blurredImageBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.emergency_alert_call_bg_color));
        } else {
            setDefaultBlurredBackground();
        }
    }

    /**
     * Stores the latest floor texts on the adapter and redraws the strip; the holder index is not
     * used here, and nothing happens without an adapter.
     */
    public void setLastFloorInfo(@Nullable String primaryFloorInfo, @Nullable String secondaryFloorInfo, int holderIndex) {

        if (participantAdapter == null) return;
        participantAdapter.secondaryFloorInfo = secondaryFloorInfo;
        participantAdapter.primaryFloorInfo = primaryFloorInfo;
        participantAdapter.notifyDataSetChanged();
    }

    /**
     * Handles newly invited participants. A missing session or an empty or null list only logs and
     * returns. Otherwise the invitees are added to the strip and the message uses the plural or
     * singular text based on the count. The dots are then cleared and the background and
     * add-contact button refreshed.
     */
    public void setNewParticipantInvited(@Nullable STWPTTCall pttCallSession, @Nullable List<PhoneItem> participantsInvited) {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantInvited"),
                "VOIP|VOIP_Walkie_Talkie",
                "new participant invited ");
        if (pttCallSession == null) {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantInvited"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "sessionHolder is null ");
            return;
        } else if (participantsInvited == null || participantsInvited.isEmpty()) {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantInvited"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "participantsInvited is null");
            return;
        }
        if (participantAdapter != null) {
            participantAdapter.addParticipants(participantsInvited);
        }
        // Two or more invitees select the plural string; exactly one selects the singular string,
        // which still receives the count "1" as its format argument.
        if (participantsInvited.size() > 1) {
            setTextMessageInfo(
                    "",
                    getContext().getString(R.string.voip_walkie_talkie_contacts_invited, String.valueOf(participantsInvited.size())),
                    1);
        } else {
            setTextMessageInfo(
                    "",
                    getContext().getString(R.string.voip_walkie_talkie_one_contact_invited, String.valueOf(participantsInvited.size())),
                    1);
        }
        // Clearing the dots after setTextMessageInfo removes the waiting animation from the new
        // message, and the background refresh picks up a strip that may now have one or more
        // members.
        infoTextView.clearDots();
        refreshBlurredBackground();
        enableAddContactButton();
    }

    /**
     * Reports invitees that could not be reached, using the singular strings for exactly one and
     * the plural strings otherwise, each with the count as the format argument. The strip, the
     * background and the buttons are not changed.
     */
    public void setNewParticipantInvitedNotReachable(@Nullable STWPTTCall pttCallSession, @Nullable List<PhoneItem> participantsInvitedNotReachable) {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantInvitedNotReachable"),
                "VOIP|VOIP_Walkie_Talkie",
                "new participant invited not reachable");
        if (pttCallSession == null) {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantInvitedNotReachable"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "sessionHolder is null");
            return;
        } else if (participantsInvitedNotReachable == null || participantsInvitedNotReachable.isEmpty()) {
            STWLoggerHelper.LOGGER.d(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantInvitedNotReachable"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "participantsInvitedNotReachable is empty ");
            return;
        }

        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantInvitedNotReachable"),
                "VOIP|VOIP_Walkie_Talkie",
                "participantsInvitedNotReachable size = " + participantsInvitedNotReachable.size());
        if (participantsInvitedNotReachable.size() == 1) {
            setTextMessageInfo(
                    getContext().getString(R.string.voip_walkie_talkie_one_contact, String.valueOf(participantsInvitedNotReachable.size())),
                    getContext().getString(R.string.voip_walkie_talkie_one_contact_invited_not_allowed),
                    1
            );
        } else {
            setTextMessageInfo(
                    getContext().getString(R.string.voip_walkie_talkie_multiple_contacts, String.valueOf(participantsInvitedNotReachable.size())),
                    getContext().getString(R.string.voip_walkie_talkie_many_contacts_invited_not_allowed),
                    1);
        }
    }

    /**
     * Handles a participant joining. An empty reference only logs. A reference that resolves to a
     * phone item is added to the strip, scrolled to, and announced by contact display name, or by
     * display number when no contact matches. An unresolvable reference only logs, but the button
     * and background refresh below still run in both resolved and unresolved cases.
     */
    public void setNewParticipantJoined(@NonNull STWPTTCall pttCallSession, @Nullable String participant) {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantJoined"),
                "VOIP|VOIP_Walkie_Talkie",
                "new participant joined the session");
        if (StringUtils.isEmpty(participant)) {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantJoined"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "participant is null");
            return;
        }

        // Converts the raw participant string to a PhoneItem; a null result means no name or strip
        // entry can be produced, so only the later refreshes run.
        PhoneItem phoneItem = VoipCallUtil.getPhoneItem(getContext(), participant);
        if (phoneItem != null) {
            if (participantAdapter != null) {
                participantAdapter.addParticipant(phoneItem);
                scrollToParticipant(phoneItem);
            }

            ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);
            String contactName = phoneItem.getDisplayNumber();
            if (contactItem != null) {
                contactName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem);
            }
            setTextMessageInfo(
                    contactName,
                    getContext().getString(R.string.voip_walkie_talkie_invited_contact_join_conversation),
                    1);
        } else {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantJoined"),
                    "VOIP|VOIP_Channel",
                    "participant phone item is null");
        }
        // Called even when the reference could not be resolved, since the session's own
        // participant count may still have changed.
        updateContactDetailButtonState(pttCallSession);
        refreshBlurredBackground();
        enableAddContactButton();
    }

    /**
     * Handles a participant leaving. The departure is announced only when the adapter actually
     * removed the participant, so with no adapter, or an entry that was not in the strip, no
     * message is shown. Unlike setNewParticipantJoined, an unresolvable reference returns before
     * the background and button refreshes.
     */
    public void setNewParticipantLeft(@NonNull STWPTTCall pttCallSession, @Nullable String participantReference) {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantLeft"),
                "VOIP|VOIP_Walkie_Talkie",
                "new participant left the session");
        if (StringUtils.isEmpty(participantReference)) {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantLeft"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "participant is null");
            return;
        }

        PhoneItem phoneItem = VoipCallUtil.getPhoneItem(getContext(), participantReference);
        if (phoneItem != null) {
            boolean removed = false;
            if (participantAdapter != null) {
                removed = participantAdapter.removeParticipant(phoneItem);
            }
            // removed stays false without an adapter, so large groups never show the left message
            // through this path.
            if (removed) {
                ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);
                String contactName = phoneItem.getDisplayNumber();
                if (contactItem != null) {
                    contactName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem);
                }
                setTextMessageInfo(
                        contactName,
                        getContext().getString(R.string.voip_walkie_talkie_contact_leave_conversation),
                        1);
            }
        } else {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantLeft"),
                    "VOIP|VOIP_Channel",
                    "participant phone item is null");
            return;
        }
        refreshBlurredBackground();
        updateContactDetailButtonState(pttCallSession);
        enableAddContactButton();
    }

    /**
     * Announces that a participant was put on hold and marks them in the strip. A null session or
     * empty reference returns early. An unresolvable reference logs but still reaches
     * stopDotsAnimation, so the waiting dots end in every case past the guards.
     */
    public void setNewParticipantOnHold(@Nullable STWPTTCall pttCallSession, @Nullable String participantItem) {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantOnHold"),
                "VOIP|VOIP_Walkie_Talkie",
                " received session on hold ");
        if (pttCallSession == null) {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantOnHold"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "sessionHolder is null");
            return;
        } else if (StringUtils.isEmpty(participantItem)) {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantOnHold"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "participant is null");
            return;
        }
        PhoneItem phoneItem = VoipCallUtil.getPhoneItem(getContext(), participantItem);
        if (phoneItem != null) {
            setTextMessageInfo(
                    STWContactManager.getInstance().getDisplayName(getContext(), phoneItem),
                    getContext().getString(R.string.voip_status_walkie_talkie_on_hold),
                    1);
            setContactViewContainerParticipantOnHold(phoneItem);
        } else {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantOnHold"),
                    "VOIP|VOIP_Channel",
                    "participant phone item is null");
        }
        stopDotsAnimation();
    }

    /**
     * Handles a participant refusing or failing to join. The participant is removed from the
     * strip, and the reason code is mapped to a status that selects the message. The
     * contact-details button, background and add-contact button are then refreshed. An empty
     * reference or an unresolvable phone item returns before any of this.
     */
    public void setNewParticipantRefused(@NonNull STWPTTCall pttCallSession, @Nullable String participantReference, int reason) {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantRefused"),
                "VOIP|VOIP_Walkie_Talkie",
                "new participant left the session");
        if (StringUtils.isEmpty(participantReference)) {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantRefused"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "participant is null");
            return;
        }

        PhoneItem phoneItem = VoipCallUtil.getPhoneItem(getContext(), participantReference);
        if (phoneItem == null) {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantRefused"),
                    "VOIP|VOIP_Channel",
                    "participant phone item is null");
            return;
        }

        if (participantAdapter != null) {
            participantAdapter.removeParticipant(phoneItem);
        }

        String contactName = STWContactManager.getInstance().getDisplayName(getContext(), phoneItem);
        // maps the refusal reason code to a session status (3 declined, 4 busy, 2 no answer)
        int status = reason == 1 ?
                1 :
                reason == 17 ?
                        4
                        :
                        reason == 16 ?
                                3
                                :
                                reason == 9 ?
                                        2
                                        :
                                        reason == 7 ?
                                                8
                                                :
                                                reason == 18 ?
                                                        6
                                                        : reason == 19 ?
                                                                7 : 9;

        // Traced through the mapping, reason 17 yields status 4 and the busy text, and reason 16
        // yields 3 and the declined text. A code outside the mapped set, such as 12, yields 9, and
        // it shows the not-available text along with statuses 1, 6, 7 and 8.
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantRefused"),
                "VOIP|VOIP_Walkie_Talkie",
                "reason value : " + status);
        if (status == 3) {
            STWLoggerHelper.LOGGER.d(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantRefused"),
                    "VOIP|VOIP_Walkie_Talkie",
                    " Status VoipSessionItem : DECLINED ");
            setTextMessageInfo(
                    contactName,
                    getContext().getString(R.string.voip_status_contact_declined),
                    1);
        } else if (status == 4) {
            STWLoggerHelper.LOGGER.d(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantRefused"),
                    "VOIP|VOIP_Walkie_Talkie",
                    " Status VoipSessionItem : BUSY");
            setTextMessageInfo(
                    contactName,
                    getContext().getString(R.string.voip_status_contact_busy), 1);
        } else if (status == 2) {
            STWLoggerHelper.LOGGER.d(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantRefused"),
                    "VOIP|VOIP_Walkie_Talkie",
                    " Status VoipSessionItem : UNANSWERING");
            setTextMessageInfo(
                    contactName,
                    getContext().getString(R.string.voip_status_no_answer),
                    1);
        } else {
            setTextMessageInfo(
                    contactName,
                    getContext().getString(R.string.voip_status_contact_not_available),
                    1
                    );
        }
        updateContactDetailButtonState(pttCallSession);
        refreshBlurredBackground();
        enableAddContactButton();
    }

    /**
     * Announces that a held participant is back and updates their strip entry. A null session or
     * empty reference returns early, and an unresolvable reference only logs.
     */
    public void setNewParticipantResumed(@Nullable STWPTTCall pttCallSession, @Nullable String participantItem) {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantResumed"),
                "VOIP|VOIP_Walkie_Talkie",
                " received session on hold ");
        if (pttCallSession == null) {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantResumed"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "sessionHolder is null");
            return;
        } else if (StringUtils.isEmpty(participantItem)) {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantResumed"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "participant is null");
            return;
        }
        PhoneItem phoneItem = VoipCallUtil.getPhoneItem(getContext(), participantItem);
        if (phoneItem != null) {
            setTextMessageInfo(
                    STWContactManager.getInstance().getDisplayName(getContext(), phoneItem),
                    getContext().getString(R.string.joned_call),
                    1);
            setContactViewContainerParticipantResumed(phoneItem);
        } else {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setNewParticipantResumed"),
                    "VOIP|VOIP_Channel",
                    "participant phone item is null");
        }
    }

    /**
     * Single place where the push button's state is changed, so each state change is logged with
     * its numeric value.
     */
    public void setPushButtonState(int state) {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setPushButtonState"),
                "VOIP|VOIP_Walkie_Talkie",
                "push button state value : " + state);
        pushButton.setPushButtonState(state);
    }

    /**
     * Called through the observer registered in setViewIncall when the floor timer stops. It
     * restores the idle push hint, with the emergency title for emergency sessions. It then clears
     * the talker, which also hides the network indicator, and hides the indicator explicitly.
     */
    @Override
    public void onPocFloorTimerGrantedStopped() {
        if (voipViewDelegate.isEmergencyVoipSession()) {
            setTextMessageInfo(
                    getResources().getString(R.string.emergency_call_session_title),
                    getPttButtonInfo(),
                    0);
        } else
            setTextMessageInfo(
                    "",
                    getPttButtonInfo(),
                    0);
        setContactViewContainerTalkingPhoneItem((PhoneItem) null);
        setQosIndicatorVisibility(View.INVISIBLE);
    }

    @Override
    public void onTick(int progress) {
    }

    /**
     * Used by the floor callbacks to show or hide the network indicator; visibility is one of the
     * View visibility constants.
     */
    public void setQosIndicatorVisibility(int visibility) {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setQosIndicatorVisibility"),
                "VOIP|VOIP_Walkie_Talkie",
                "visibility value : " + visibility);
        networkQualityIndicator.setVisibility(visibility);
    }

    /**
     * Marks the session as connected: the waiting dots are cleared, the network indicator is
     * shown, the detail and add-contact buttons are re-evaluated, and the push button and message
     * are derived from the session's floor state. A null session only logs.
     */
    public void setSessionConnected(@Nullable STWPTTCall pttCallSession) {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setSessionConnected"),
                "VOIP|VOIP_Walkie_Talkie",
                "session connected ");
        if (pttCallSession == null) {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setSessionConnected"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "sessionHolder is null ");
            return;
        }
        infoTextView.clearDots();
        networkQualityIndicator.setVisibility(VISIBLE);
        enableContactDetailButton();
        enableAddContactButton();

        updatePttButtonState(pttCallSession);
    }

    /**
     * Shows the on-hold state. The strip is first rebuilt from the session, which sets its own
     * info text. The push button state is then applied, and the on-hold message replaces that
     * text. The talker is cleared and the dots are stopped. The add-contact button is re-evaluated
     * only when this user is the one on hold.
     */
    public void setSessionOnHold(@Nullable STWPTTCall pttCallSession) {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setSessionOnHold"),
                "VOIP|VOIP_Walkie_Talkie",
                " received session on hold ");
        if (pttCallSession == null) {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setSessionOnHold"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "sessionHolder is null");
            return;
        }

        // Runs before setTextMessageInfo so that the info text updateParticipants may set is
        // overwritten by the on-hold message.
        updateParticipants(pttCallSession);

        setPushButtonState(pttCallSession.getPushButtonState());
        setTextMessageInfo("", getContext().getString(R.string.voip_status_walkie_talkie_on_hold), 0);
        setContactViewContainerTalkingPhoneItem((PhoneItem) null);
        stopDotsAnimation();

        if (pttCallSession.iAmOnHold()) {
            enableAddContactButton();
        }
    }

    /**
     * Puts the screen into its reconnecting state. The floor info is reset, reconnecting dots are
     * shown, the indicator is hidden, video streaming is forced off and the push button gets state
     * 8. The strip is then rebuilt from the session's VoipParticipantList rather than from
     * getParticipantByState.
     */
    public void setSessionReconnecting(@Nullable STWPTTCall pttCallSession) {
        if (pttCallSession == null) {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setSessionReconnecting"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "sessionHolder is null ");
            return;
        }

        // Clears any floor holder text first so the strip does not keep showing a talker while the
        // connection is down.
        if (participantAdapter != null) {
            participantAdapter.resetFloorInfo(null, null);
        }
        infoTextView.showReconnectingDots();
        networkQualityIndicator.setVisibility(View.INVISIBLE);
        enableAddContactButton();
        setVideoStreamingEnabled(false);
        setPushButtonState(8);

        VoipParticipantList participantList = pttCallSession.getVoipParticipantList();
        ArrayList<PhoneItem> participantsInvitedPhoneList = participantList.getVoipInvitedParticipant();
        ArrayList<PhoneItem> participantsAttendingPhoneList = participantList.getVoipAttendingParticipant();
        ArrayList<PhoneItem> participantsForReconnectPhoneList = participantList.getVoipAttendingForReconnectParticipant();
        ArrayList<PhoneItem> participantsOnholdPhoneList = participantList.getVoipOnHoldParticipant();
        Map<String, Integer> priorities = pttCallSession.getWTPrioritiesMap();
        // The unreachable and policy-refused categories are left empty here, so after a reconnect
        // the strip only lists attending, invited, on-hold and reconnecting participants.
        ArrayList<String> participantNotReachable = new ArrayList<>();
        ArrayList<String> participantUnavailableForPolicyReason = new ArrayList<>();
        ArrayList<String> participantUnavailableForPrioritizationPolicyReason = new ArrayList<>();

        if (participantAdapter != null) {
            ArrayList<String> participantNumbers = buildParticipantNumbers(participantsAttendingPhoneList, participantsInvitedPhoneList, participantsOnholdPhoneList, participantsForReconnectPhoneList, participantNotReachable
                    , participantUnavailableForPolicyReason, participantUnavailableForPrioritizationPolicyReason);

            ParticipantGroups participantGroups = new ParticipantGroups(participantsAttendingPhoneList, participantsInvitedPhoneList, participantsOnholdPhoneList,
                    participantsForReconnectPhoneList, new ArrayList<PhoneItem>(), new ArrayList<PhoneItem>(), new ArrayList<PhoneItem>());

            participantAdapter.updateParticipants(participantNumbers, participantGroups, priorities);
        }
        enableContactDetailButton();
    }

    /**
     * Restores the in-call display after a hold. The strip and push button are rebuilt from the
     * session, and the idle push hint is shown. The emergency title is kept for emergency calls
     * and cleared otherwise.
     */
    public void setSessionResumed(@Nullable STWPTTCall pttCallSession) {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setSessionResumed"),
                "VOIP|VOIP_Walkie_Talkie",
                " received session resume ");
        if (pttCallSession == null) {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setSessionResumed"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "sessionHolder is null");
            return;
        }

        updateParticipants(pttCallSession);
        updatePttButtonState(pttCallSession);
        enableAddContactButton();
        if (pttCallSession.isEmergencyCall()) {
            setTextMessageInfo(
                    getResources().getString(R.string.emergency_call_session_title),
                    getPttButtonInfo(),
                    0);
        } else
            setTextMessageInfo(
                    "",
                    getPttButtonInfo(),
                    0);
    }

    /**
     * All message updates go through here into the info text view; by the calls in this view, type
     * 1 is passed for participant event notices and 0 for session status and push hints.
     */
    public void setTextMessageInfo(@Nullable String participantName,
                                   @NonNull String message,
                                   int type) {
        infoTextView.setInfos(participantName, message, type);
    }

    /**
     * Sets up the ringing state. An incoming session shows accept and reject buttons with the
     * speaker disabled and picks the accept behavior from other ongoing calls. An outgoing session
     * hides accept, enables the speaker, sets up the reject button and derives the push button
     * from the session. Video streaming is always forced off first, and a null session only logs.
     */
    public void setViewCalling(@Nullable STWPTTCall pttCallSession) {

        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setViewCalling"),
                "VOIP|VOIP_Walkie_Talkie",
                "setViewCalling ");
        if (pttCallSession == null) {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setViewCalling"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "sessionHolder is null ");
            return;
        }

        setVideoStreamingEnabled(false);

        // Incoming branch: both buttons become visible and the waiting dots start, while the
        // reject handler is attached the same way whichever accept handler is chosen below.
        if (!pttCallSession.isSessionOutgoing()) {
            if (pttCallSession.isEmergencyCall()) {
                setTextMessageInfo(
                        getResources().getString(R.string.emergency_call_session_title),
                        getContext().getString(R.string.voip_status_incoming_walkie_talkie),
                        0);
            } else {
                setTextMessageInfo(
                        null,
                        getContext().getString(R.string.voip_status_incoming_walkie_talkie),
                        0);
            }
            if (infoTextView != null) {
                infoTextView.dotsView.setVisibility(VISIBLE);
                infoTextView.dotsView.start();
            }
            rejectButton.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.VISIBLE);
            speakerButton.setEnabled(false);
            boolean existOngoingCellularCall = STWCallManager.getInstance().existOngoingCellularCall();
            boolean existOngoingConferenceCall = ConferenceCallUtils.isOngoingConferenceCall();
            STWLoggerHelper.LOGGER.d(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setViewCalling"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "existOngoingCellularCall = " + existOngoingCellularCall + ", existOngoingConferenceCall = "
                            + existOngoingConferenceCall);

            // The busy check applies only to call status 1. An ongoing conference call blocks the
            // accept unless this call is an emergency, and an ongoing cellular call always blocks
            // it. Blocked accepts are drawn at half opacity and get the busy click handler; any
            // other status keeps the normal accept.
            if ((pttCallSession.getCallStatus() == 1)) {
                if (existOngoingConferenceCall) {
                    STWLoggerHelper.LOGGER.d(
                            new Pair<>(VoipWalkieTalkieView.class.getSimpleName(), "setViewCalling"),
                            "VOIP|VOIP_Walkie_Talkie",
                            " isEmergency = " + pttCallSession.isEmergencyCall());
                    if (pttCallSession.isEmergencyCall()) {
                        acceptButton.setAlpha(1.0f);
                        setAcceptClickListener();
                    } else {
                        acceptButton.setAlpha(0.5f);
                        acceptButton.setOnClickListener(new BusyAcceptClickListener(this));
                    }
                } else if (existOngoingCellularCall) {
                    acceptButton.setAlpha(0.5f);
                    acceptButton.setOnClickListener(new BusyAcceptClickListener(this));
                } else {
                    acceptButton.setAlpha(1.0f);
                    setAcceptClickListener();
                }
            } else {
                acceptButton.setAlpha(1.0f);
                setAcceptClickListener();
            }
            rejectButton.setOnClickListener(new IncomingRejectClickListener(this));
        } else {
            // Outgoing branch: there is nothing to accept, so only the reject button stays, now
            // wired to cancel the outgoing call.
            if (pttCallSession.isEmergencyCall()) {
                setTextMessageInfo(
                        getResources().getString(R.string.emergency_call_session_title),
                        getContext().getString(R.string.voip_status_calling_walkie_talkie),
                        0);
            } else {
                setTextMessageInfo(
                        null,
                        getContext().getString(R.string.voip_status_calling_walkie_talkie),
                        0);
            }
            if (infoTextView != null) {
                infoTextView.dotsView.setVisibility(VISIBLE);
                infoTextView.dotsView.start();
            }
            acceptButton.setVisibility(View.GONE);
            speakerButton.setEnabled(true);

            rejectButton.setVisibility(View.VISIBLE);
            rejectButton.setEnabled(true);
            enableGoToConversationButton();
            rejectButton.setOnClickListener(new CallingRejectClickListener(this));
            updatePttButtonState(pttCallSession);
        }
    }

    /**
     * Switches the screen to an active call. It hides accept, enables the speaker, back, reject
     * and menu buttons, stops the dots and requests video streaming. It then makes reject stop the
     * call, registers for floor progress callbacks and rebuilds the strip and push button.
     */
    public void setViewIncall(@NonNull STWPTTCall pttCallSession) {
        acceptButton.setVisibility(View.GONE);
        speakerButton.setEnabled(true);

        rejectButton.setVisibility(View.VISIBLE);
        backButton.setEnabled(true);
        rejectButton.setEnabled(true);
        enableAddContactButton();
        enableGoToConversationButton();
        enableGeolocationButton();

        stopDotsAnimation();

        // The true request still passes through setVideoStreamingEnabled, so a live-stream call or
        // a denied channel keeps the button disabled.
        setVideoStreamingEnabled(true);

        // This replaces whatever reject handler setViewCalling attached, so once in call the
        // button stops the call instead of rejecting or cancelling it.
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                STWLoggerHelper.LOGGER.d(new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setViewIncall"),
                        "VOIP|VOIP_Call",
                        "Stop Call Button is pressed (STATUS_INCALL)");
                STWCallManager.getInstance().stopCall(getContext(), getCallWithID());
            }
        });

        // After this registration, onPocFloorTimerGrantedStopped and onTick on this view are
        // driven by the session's floor timer.
        pttCallSession.registerForFloorGrantedPercentProgressListener(this);

        updateParticipants(pttCallSession);

        updatePttButtonState(pttCallSession);

        AudioOutputManager.VoipTimerRegistry.updateSpeakerButton(speakerButton);
    }

    /**
     * Applies the session's push button state and, only when the call status is 3, rewrites the
     * message from the floor state. Three cases are handled. When no one talks, it shows the push
     * hint. When this user talks, it shows the user-talk or supervisory text, clears the strip
     * talker and shows the indicator. When another user talks, it shows that user's name with the
     * talk or supervisory text and highlights them for owner types 1 and 3.
     */
    public final void updatePttButtonState(STWPTTCall pttCallSession) {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "displayPTTButtonState"),
                "VOIP|VOIP_Walkie_Talkie",
                "handlePTTEvents called  ");

        int pushButtonState = pttCallSession.getPushButtonState();
        boolean iAmTalking = pttCallSession.iAmTalking();
        boolean isPocTalking = pttCallSession.isPocTalking();
        // The owner pair is fetched twice and cast each time; its first element is the owner
        // reference later resolved to a phone item, and its second is the owner type checked
        // below.
        String floorOwnerURN = ((Pair<String, Integer>) pttCallSession.getFloorOwnerNameAndType()).first;
        int userType = (int) ((Pair<String, Integer>) pttCallSession.getFloorOwnerNameAndType()).second;
        PhoneItem userTalkingPhoneItem = VoipCallUtil.getPhoneItem(getContext(), floorOwnerURN);
        String floorOwnerName = pttCallSession.getUpdatedFloorOwner();
        boolean isHigherPriorityLevelSpeaking = pttCallSession.isSupervisoryRevokeFloor();
        int callStatus = pttCallSession.getCallStatus();
        setPushButtonState(pushButtonState);

        if (callStatus == 3) {

            if (!isPocTalking) {
                if (pttCallSession.isEmergencyCall()) {
                    setTextMessageInfo(
                            getResources().getString(R.string.emergency_call_session_title),
                            getPttButtonInfo(),
                            0);
                } else {
                    setTextMessageInfo(
                            "",
                            getPttButtonInfo(),
                            0);
                }
            } else if (iAmTalking) {
                if (isHigherPriorityLevelSpeaking) {
                    setTextMessageInfo(
                            null,
                            getContext().getString(R.string.wt_supervisory_higher_level_taked_floor),
                            0);
                } else {
                    setTextMessageInfo(
                            null,
                            getUserTalkInfo(),
                            0);
                }
                // Push button state 4 overrides the message set just above with the pending text,
                // so this check must stay after the talk-info branch.
                if (pushButtonState == 4)
                    setTextMessageInfo(
                            "",
                            getContext().getString(R.string.voip_walkie_talkie_push_button_pending_state),
                            0);
                // Passing null hides the network indicator, so the explicit visibility change on
                // the next line must come after it to keep the indicator shown while this user
                // talks.
                setContactViewContainerTalkingPhoneItem(null);
                setQosIndicatorVisibility(VISIBLE);
            } else {
                // The updated floor owner name is preferred; an empty one falls back to the
                // session's name for the owner reference, so the message always starts with some
                // form of the owner's name.
                if (StringUtils.isEmpty(floorOwnerName)) {
                    floorOwnerName = pttCallSession.getCurrentParticipantName(floorOwnerURN);
                }
                // Owner types other than 1 and 3 still produce the talk message but leave the
                // previous strip highlight and background unchanged.
                if (userType == 1 || userType == 3) {
                    setContactViewContainerTalkingPhoneItem(userTalkingPhoneItem);
                }

                if (isHigherPriorityLevelSpeaking) {
                    setTextMessageInfo(null,
                            floorOwnerName + " "
                                    + getContext().getString(R.string.wt_supervisory_higher_level_has_taken_floor),
                            0);
                } else {
                    setTextMessageInfo(
                            null,
                            floorOwnerName + " "
                                    + getContext().getString(R.string.voip_walkie_talkie_other_user_talk),
                            0);
                }
            }
        }
    }

    /**
     * Rebuilds the participant display from the session's state lists 3, 5, 6 and 7, passed as
     * invited, attending, on-hold and reconnecting. A call with exactly one invited or attending
     * member shows that member's picture and the session's participant names. For other calls, the
     * names, or a count text when they are empty, are shown only while the call status is not 3.
     * The strip and the two button states are then refreshed.
     */
    public final void updateParticipants(STWPTTCall pttCallSession) {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "updateParticipant"),
                "VOIP|VOIP_Walkie_Talkie",
                "updating participants");
        ArrayList<PhoneItem> invitedPhoneList = pttCallSession.getParticipantByState(3);
        ArrayList<PhoneItem> attendingPhoneList = pttCallSession.getParticipantByState(5);
        ArrayList<PhoneItem> onHoldPhoneList = pttCallSession.getParticipantByState(6);
        ArrayList<PhoneItem> attendingForReconnectPhoneList = pttCallSession.getParticipantByState(7);

        if (invitedPhoneList != null) {
            STWLoggerHelper.LOGGER.d(
                    Pair.create(VoipWalkieTalkieView.class.getSimpleName(), "updateParticipant"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "invitedPhoneList : size " + invitedPhoneList.size()
            );
        }

        if (attendingPhoneList != null) {
            STWLoggerHelper.LOGGER.d(
                    Pair.create(VoipWalkieTalkieView.class.getSimpleName(), "updateParticipant"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "attendingPhoneList : size : " + attendingPhoneList.size()
            );
        }

        if (onHoldPhoneList != null) {
            STWLoggerHelper.LOGGER.d(
                    Pair.create(VoipWalkieTalkieView.class.getSimpleName(), "updateParticipant"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "onHoldPhoneList : size : " + onHoldPhoneList.size()
            );
        }

        if (attendingForReconnectPhoneList != null) {
            STWLoggerHelper.LOGGER.d(
                    Pair.create(VoipWalkieTalkieView.class.getSimpleName(), "updateParticipant"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "attendingForReconnectParticipant : size : " + attendingForReconnectPhoneList.size()
            );
        }

        ParticipantGroups participantGroups = new ParticipantGroups(attendingPhoneList, invitedPhoneList, onHoldPhoneList, attendingForReconnectPhoneList, new ArrayList<PhoneItem>(),
                new ArrayList<PhoneItem>(), new ArrayList<PhoneItem>());
        // Requires both lists to be non-null. For example, 1 invited and 0 attending counts as
        // single, 1 attending and 1 invited does not, and a null list always makes it false.
        boolean singleParticipant = invitedPhoneList != null && attendingPhoneList != null
                && attendingPhoneList.size() + invitedPhoneList.size() == 1;
        if (singleParticipant) {
            // When the single member is invited, they are taken from the invited list; otherwise
            // the only entry must be in the attending list.
            PhoneItem attendingParticipant = invitedPhoneList.size() == 1 ? invitedPhoneList.get(0) : attendingPhoneList.get(0);
            // The picture is only tried for members linked to a system contact and never in an
            // emergency; otherwise the current background stays.
            if (!StringUtils.isEmpty(attendingParticipant.getSystemContactId()) && !pttCallSession.isEmergencyCall()) {
                ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), attendingParticipant);
                setContactImageAsBlurredBackground(contactItem);
                if (contactItem != null && contactItem.isGuest())
                {
                    pushButton.setPushButtonListeningBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_oval_push_button_selected_guest));
                } else {
                    pushButton.setPushButtonListeningBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_oval_push_button_selected));
                }
            }
            String contactInfo = pttCallSession.getParticipantNames();
            infoTextView.setInfos(contactInfo, "", 0);
        } else {
            int callStatus = pttCallSession
                    .getCallStatus();
            STWLoggerHelper.LOGGER.d(
                    new Pair<>(VoipWalkieTalkieView.class.getSimpleName(), "updateParticipant"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "stackCallStatus value : " + callStatus);
            // Status 3 is skipped because updatePttButtonState owns the message line for that
            // status; other statuses show who is on the call.
            if (callStatus != 3) {
                String contactInfo = pttCallSession.getParticipantNames();

                if (StringUtils.isEmpty(contactInfo)) {
                    STWLoggerHelper.LOGGER.d(
                            new Pair<>(VoipWalkieTalkieView.class.getSimpleName(), "updateParticipant"),
                            "VOIP|VOIP_Walkie_Talkie",
                            "participantNames : empty");
                    // The count covers only invited and attending members. For example, 2 invited
                    // and 3 attending give "5" in the plural text, while a total of 0 leaves the
                    // info empty.
                    int numberParticipant = 0;
                    if (invitedPhoneList != null) {
                        numberParticipant += invitedPhoneList.size();
                    }
                    if (attendingPhoneList != null) {
                        numberParticipant += attendingPhoneList.size();
                    }
                    STWLoggerHelper.LOGGER.d(
                            new Pair<>(VoipWalkieTalkieView.class.getSimpleName(), "updateParticipant"),
                            "VOIP|VOIP_Walkie_Talkie",
                            "numberParticipant value : " + numberParticipant);
                    if (numberParticipant > 0) {
                        contactInfo = getContext().getString(R.string.voip_walkie_talkie_multiple_contacts, String.valueOf(numberParticipant));
                    }
                }

                infoTextView.setInfos(contactInfo, null, 0);
            }
        }
        // buildParticipantNumbers iterates each of the four lists, so with an adapter present, the
        // session must return non-null lists for all four states.
        if (participantAdapter != null) {
            Map<String, Integer> priorities = pttCallSession.getWTPrioritiesMap();
            ArrayList<String> participantNumbers = buildParticipantNumbers(attendingPhoneList, invitedPhoneList, onHoldPhoneList, attendingForReconnectPhoneList, new ArrayList<String>(),
                    new ArrayList<String>(), new ArrayList<String>());
            participantAdapter.updateParticipants(participantNumbers, participantGroups, priorities);
        }

        updateContactDetailButtonState(pttCallSession);
        enableAddContactButton();
    }

    /**
     * Shows why the session ended and schedules the activity to close. It returns at once when a
     * close is already pending or the session is null. Otherwise it clears the dots, sets push
     * state 8, picks a message by reason code, disables every control and posts the finish.
     */
    public void setViewSessionEnded(
            @Nullable STWPTTCall pttCallSession,
            int reason) {
        STWLoggerHelper.LOGGER.d(
                new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setViewSessionEnded"),
                "VOIP|VOIP_Walkie_Talkie",
                "reason value : " + reason);
        // Makes the method run once per close: a second end event during the two-second wait
        // leaves the first message and timer in place.
        if (actionIdleHandler != null) {
            return;
        }
        if (pttCallSession == null) {
            STWLoggerHelper.LOGGER.w(
                    new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setViewSessionEnded"),
                    "VOIP|VOIP_Walkie_Talkie",
                    "sessionHolder is null ");
            return;
        }
        infoTextView.clearDots();
        setPushButtonState(8);
        stopDotsAnimation();
        switch (reason) {
            // Reason -2 only logs, so the message line keeps whatever text was shown before the
            // session ended.
            case -2:
                STWLoggerHelper.LOGGER.d(
                        new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setViewSessionEnded"),
                        "VOIP|VOIP_Walkie_Talkie",
                        " Voip Status : OUTGOING_CALL_UNAUTHORIZED_DU_TO_NO_NETWORK ");
                break;
            case -1:
            case 1:
            case 5:
                setTextMessageInfo(
                        "",
                        getContext().getString(R.string.voip_walkie_talkie_ended),
                        0
                );
                break;
            case 2:
                STWLoggerHelper.LOGGER.d(
                        new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setViewSessionEnded"),
                        "VOIP|VOIP_Walkie_Talkie",
                        " Voip Status : UNANSWERING ");
                setTextMessageInfo("", getContext().getString(R.string.voip_status_no_answer), 0);
                break;
            case 3:
                STWLoggerHelper.LOGGER.d(
                        new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setViewSessionEnded"),
                        "VOIP|VOIP_Walkie_Talkie",
                        " Voip Status : DECLINED");
                setTextMessageInfo("", getContext().getString(R.string.voip_walkie_talkie_ended), 0);
                break;
            case 4:
                STWLoggerHelper.LOGGER.d(
                        new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setViewSessionEnded"),
                        "VOIP|VOIP_Walkie_Talkie",
                        " Voip Status : BUSY ");
                setTextMessageInfo("", getContext().getString(R.string.voip_status_contact_busy), 0);
                break;
            // Case 6 has no break, so after its own log line it continues into case 7's log and
            // message selection.
            case 6:
                STWLoggerHelper.LOGGER.d(
                        new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setViewSessionEnded"),
                        "VOIP|VOIP_Walkie_Talkie",
                        " Voip Status : FEATURE_NOT_ALLOWED ");
            case 7:
                STWLoggerHelper.LOGGER.d(
                        new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setViewSessionEnded"),
                        "VOIP|VOIP_Walkie_Talkie",
                        " Voip Status : CUG_DENIED ");
                // The strip's invited count picks the text: more than one invited number shows the
                // plural text with that count, and anything else, including no adapter, shows the
                // singular text with "1".
                if (participantAdapter != null && participantAdapter.getInvitedNumbers() != null &&
                        participantAdapter.getInvitedNumbers().size() > 1) {
                    setTextMessageInfo(
                            getContext().getString(R.string.voip_walkie_talkie_multiple_contacts, String.valueOf(participantAdapter.getInvitedNumbers().size())),
                            getContext().getString(R.string.voip_walkie_talkie_many_contacts_invited_not_allowed),
                            0
                    );
                } else {
                    setTextMessageInfo(
                            getContext().getString(R.string.voip_walkie_talkie_one_contact, "1"),
                            getContext().getString(R.string.voip_walkie_talkie_one_contact_invited_not_allowed),
                            0
                    );
                }
                break;
            case 8:
                STWLoggerHelper.LOGGER.d(
                        new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setViewSessionEnded"),
                        "VOIP|VOIP_Walkie_Talkie",
                        " Voip Status : NO_NETWORK ");
                setTextMessageInfo("", getContext().getString(R.string.voip_walkie_talkie_ended) + getContext().getString(R.string.voip_call_status_no_network), 0);
                break;
            case 9:
                setTextMessageInfo(
                        "",
                        getContext().getString(R.string.voip_walkie_talkie_ended),
                        0
                );
                break;
            case 11:
                STWLoggerHelper.LOGGER.d(
                        new Pair<String, String>(VoipWalkieTalkieView.class.getSimpleName(), "setViewSessionEnded"),
                        "VOIP|VOIP_Walkie_Talkie",
                        " Voip Status : UNKNOWN_SESSION_ID ");
                setTextMessageInfo("", getContext().getString(R.string.late_call_entry_ptt_call_has_ended), 0);
                break;
            // Any unlisted reason, for example 10, clears both parts of the message line.
            default:
                setTextMessageInfo("", "", 0);
        }

        // Runs for every reason, including -2, so no button can start a new action during the
        // closing delay.
        disableControls();
        // Always true at this point because of the early return above. The Handler binds to the
        // calling thread's looper, and the runnable requires the view's context to be a
        // BaseVoipActivity. It clears the field after finishing so a later end can schedule again.
        if (actionIdleHandler == null) {
            actionIdleHandler = new Handler();
            actionIdleHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((BaseVoipActivity) getContext()).finish();
                    setHandlerActionIdle(null);
                }
            }, TimeUnit.SECONDS.toMillis(2));
        }
    }

    /**
     * Turns off every interactive control at once. The menu container, accept, reject, back,
     * add-contact, go-to-conversation and contact-details buttons are disabled, along with video
     * streaming, and the dots are stopped. The speaker and geolocation buttons are not changed.
     */
    public void disableControls() {
        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.walkie_talkie_menu_container);
        menuLayout.setEnabled(false);
        acceptButton.setEnabled(false);
        rejectButton.setEnabled(false);
        backButton.setEnabled(false);
        addContactButton.setEnabled(false);
        goToConversationButton.setEnabled(false);
        contactDetailsButton.setEnabled(false);
        setVideoStreamingEnabled(false);
        stopDotsAnimation();
    }

    /**
     * Both levels are null-checked, so this can be called from any state; it stops the dots and
     * removes them from layout.
     */
    public void stopDotsAnimation() {
        if (infoTextView != null) {
            if (infoTextView.dotsView != null) {
                infoTextView.dotsView.stop();
                infoTextView.dotsView.setVisibility(GONE);
            }
        }
    }

    /**
     * Declares no methods; setAcceptClickListener casts the stored instance to
     * WalkieTalkieCallListener to call onCallAccepted, so implementations passed to
     * setCallAccepted need that type.
     */
    public interface CallAcceptedListener {

    }

}
