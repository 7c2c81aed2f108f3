/*
 * Drives the screen of one video call: it inflates the call layout, wires the control buttons, and
 * switches between calling, incoming, in-call, on-hold, reconnecting, transferred, forwarded and
 * ended presentations as its state methods are called. Each state method reads an STWFreeCall,
 * toggles visibility, enablement and click listeners, and attaches the camera surfaces to the
 * call. The flags sessionOnHold, sessionTransferring and callEnded are shared with onTick, which
 * the call timer drives after refreshTimerListener registers this view, and decide whether elapsed
 * time may replace the status text. handlerActionIdle orders the delayed forwarded and ended
 * transitions, and setCurrentSessionID must run before any lookup through getCallWithID.
 */
package com.dormeren.smartms.ui.view.voip;

import app.media.RecipientUtil;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.call.VoIPTimerObserver;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.network.voip.STWFreeCall;
import com.dormeren.smartms.lib.core.network.voip.STWSurfaceView;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.activity.BaseVoipActivity;
import com.dormeren.smartms.call.features.videocall.activity.VideoCallActivity;
import com.dormeren.smartms.ui.activity.VoipSearchActivity;
import com.dormeren.smartms.ui.view.AnimatedTheeDotsView;
import com.dormeren.smartms.ui.view.AutoReconnectView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.videostreaming.FloatingCameraPreview;
import com.teamontherun.R;

import app.shared.common.logic.feature.media.data.DialogHelper;
import app.media.AudioOutputManager;
import app.shared.common.ui.view.voip.delegate.VoipViewDelegate;
import app.shared.common.ui.view.voip.AcceptBlockedClickListener;
import app.callbacks.BackClickListener;
import app.shared.common.ui.view.voip.BlurredBackgroundClickListener;
import app.geolocation.map.GeolocationClickListener;
import app.shared.common.ui.view.voip.GoToConversationClickListener;
import app.shared.common.ui.view.voip.IncomingRejectClickListener;
import app.shared.common.ui.view.voip.MuteClickListener;
import app.shared.common.ui.view.voip.OutgoingRejectClickListener;
import app.shared.common.ui.view.voip.SpeakerClickListener;
import videostreaming2.SwitchCameraClickListener;
import app.shared.common.util.BitmapTransformer;
import app.util.VoipCallUtil;
import app.shared.common.util.ConferenceCallUtils;
import app.client.core.util.ContactIconUtils;
import app.util.ContactUtil;
import app.shared.common.util.PermissionUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Custom view {@link RelativeLayout} displaying a video call.
 */
public class VoipVideoCallView extends RelativeLayout implements VoIPTimerObserver {

    public STWSurfaceView wideCameraPreview;
    public AppCompatImageButton muteButton;
    public AppCompatImageButton speakerButton;
    public AppCompatImageButton rejectCallButton;
    public AppCompatImageButton acceptCallButton;
    public AppCompatImageButton switchCameraButton;
    public LinearLayout buttonsContainer;
    public LinearLayout switchCameraContainer;
    public RelativeLayout statusAndNameContainer;
    public CircleImageView incomingContactImage;
    public CustomFontTextView messageCall;
    public AppCompatImageButton backButton;
    public ImageButton geolocationButton;
    public AppCompatImageButton goToConversationButton;
    public CustomFontTextView nameContact;
    public CustomFontTextView incomingNameContact;
    public AnimatedTheeDotsView callingDotsView;
    public View lineView;
    public AppCompatImageView blurredBackground;
    public RelativeLayout incomingViewContainer;
    public CustomFontTextView forwardedView;
    /**
     * Read once, when the instance is created and before the constructor body runs, so the
     * switch-camera rules below use the camera count at that moment; every check that shows the
     * container requires more than one camera.
     */
    public int numberOfCameras = Camera.getNumberOfCameras();
    /**
     * Optional accept callback; when set, initAcceptIncomingCallEvent casts it to
     * VideoCallActivity.VideoCallAcceptedListener, so any listener passed to setCallAccepted must
     * be of that type.
     */
    public CallAcceptedListener callAcceptedListener = null;
    /**
     * Null until setCurrentSessionID is called; getCallWithID, the transfer search intent and the
     * floating preview all use this value, so those return or send null before it is set.
     */
    public String currentSessionId;
    public NetworkQualityIndicatorView networkQualityIndicator;
    public AutoReconnectView autoReconnectView;
    /**
     * Non-null only while a delayed forwarded or ended transition is pending; setViewCallForwarded
     * and setViewSessionEnded test it to drop or replace overlapping transitions, and each posted
     * runnable resets it to null when it runs.
     */
    public Handler handlerActionIdle = null;
    /**
     * Guards hideControlsAnimated so the slide-out animation is applied once instead of pushing
     * the controls further on each call.
     */
    public boolean controlsHidden = false;
    /**
     * Set by setSessionOnHold and cleared by setSessionResume; while true, onTick keeps the
     * on-hold text instead of writing the elapsed time.
     */
    public boolean sessionOnHold = false;
    /**
     * Becomes true in setViewSessionEnded; onTick then stops updating the status text, so the end
     * message stays until the activity finishes.
     */
    public boolean callEnded = false;
    /**
     * While true, onTick hides the quality indicator and leaves the transfer or calling text in
     * place rather than showing elapsed time.
     */
    public boolean sessionTransferring = false;
    public VoipViewDelegate voipViewDelegate;
    /**
     * Holds the pending fullscreen timer from scheduleFullscreen; replaced on each call so only
     * the latest five-second countdown can hide the controls.
     */
    public Handler handlerFullscreenDelayed;
    /**
     * Created lazily on the first scheduleFullscreen call and reused afterwards, so every posted
     * timer runs the same hide-and-reset action.
     */
    public Runnable fullscreenRunnable;
    /**
     * Built on first successful overlay-permission check in displayFloatingCameraPreview and
     * reused for later in-call transitions; getFloatingCameraDisplay returns null until then.
     */
    public FloatingCameraPreview floatingCameraPreview;
    /**
     * Kept so displayFloatingCameraPreview does not open a second permission dialog while one is
     * showing, and so onDetachedFromWindow can dismiss it.
     */
    public AlertDialog overlayPermissionDialog;

    public VoipVideoCallView(@NonNull Context context) {
        this(context, null);
    }

    public VoipVideoCallView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Inflates the call layout into this view, binds every child view, and sets the starting
     * state: reconnect banner and quality indicator hidden, mute, speaker and go-to-conversation
     * disabled until a call state enables them. Accept and reject listeners are not set here
     * because they depend on the call direction and status.
     */
    public VoipVideoCallView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_voip_video_call, this);
        wideCameraPreview = findViewById(R.id.wide_camera_preview_surface_view);
        blurredBackground = findViewById(R.id.video_blurred_image_background);
        statusAndNameContainer = findViewById(R.id.video_call_view_status_and_name_container);
        buttonsContainer = findViewById(R.id.video_call_view_buttons_container);
        switchCameraButton = findViewById(R.id.switch_camera_btn);
        switchCameraContainer = findViewById(R.id.switch_camera_container);
        messageCall = findViewById(R.id.message_call);
        callingDotsView = findViewById(R.id.voip_call_calling_three_dots_animated);
        nameContact = findViewById(R.id.name_contact);
        speakerButton = findViewById(R.id.speaker_btn);
        muteButton = findViewById(R.id.mute_btn);
        backButton = findViewById(R.id.back_btn);
        goToConversationButton = findViewById(R.id.go_to_conversation_btn);
        geolocationButton = findViewById(R.id.voip_geolocation_image_button);
        incomingViewContainer = findViewById(R.id.incoming_view_container);
        incomingContactImage = findViewById(R.id.incoming_image_contact_call);
        incomingNameContact = findViewById(R.id.incoming_name_contact);
        acceptCallButton = findViewById(R.id.accept_call_btn);
        rejectCallButton = findViewById(R.id.reject_call_btn);
        lineView = findViewById(R.id.line);
        autoReconnectView = findViewById(R.id.voip_autoreconnect_container);
        autoReconnectView.setVisibility(GONE);
        networkQualityIndicator = findViewById(R.id.voip_call_network_quality_indicator);
        networkQualityIndicator.setVisibility(GONE);
        // Only the exact value 1 hides the container here; with no camera it keeps its layout
        // visibility until setSwitchCameraVisible or setSessionConnected apply their more-than-one
        // rule.
        if (numberOfCameras == 1) {
            switchCameraContainer.setVisibility(GONE);
        }
        forwardedView = findViewById(R.id.view_voip_call_forwarded);
        // currentSessionId is still null at this point, which is why setCurrentSessionID later
        // pushes the real id into the delegate as well.
        voipViewDelegate = new VoipViewDelegate(getContext(), currentSessionId);
        disableMuteButton();
        disableSpeakerButton();
        goToConversationButton.setEnabled(false);

        // Each click listener receives this view, so the listener classes act on the view's public
        // fields and methods rather than on state of their own.
        speakerButton.setOnClickListener(new SpeakerClickListener(this));

        backButton.setOnClickListener(new BackClickListener(this));

        geolocationButton.setOnClickListener(new GeolocationClickListener(this));

        goToConversationButton.setOnClickListener(new GoToConversationClickListener(this));

        switchCameraButton.setOnClickListener(new SwitchCameraClickListener(this));

        muteButton.setOnClickListener(new MuteClickListener(this));
    }

    /**
     * Slides the status row up by its own height, the button row down by its height plus 150
     * pixels, and the switch-camera row up by the status row height, so all three leave the
     * visible area. Called from the fullscreen timer set in scheduleFullscreen.
     */
    public void hideControlsAnimated() {
        if (!controlsHidden) {
            statusAndNameContainer.animate().translationY(-statusAndNameContainer.getHeight());
            buttonsContainer.animate().translationY(buttonsContainer.getHeight() + 150);
            switchCameraContainer.animate().translationY(-statusAndNameContainer.getHeight());
            controlsHidden = true;
        }

    }

    /**
     * Answers whether the accept button may be turned into a transfer button. A call without a
     * transferor always allows it; otherwise the transferor string is parsed, the contacts
     * matching the parsed number are collected, and ContactIconUtils decides from that set.
     */
    public final boolean canTransferCall(@Nullable STWVCall sessionHolder) {
        STWLoggerHelper.LOGGER.w(Pair.create("VoipVideoCallView", "canTransferCall"), "CUSTOM_VIEW", "");

        String callTransferor = sessionHolder.getCallTransferor();
        if (StringUtils.isEmpty(callTransferor)) {
            return true;
        }

        Pair<String, String> removedInternationalPrefixPair = RecipientUtil.parseRecipient(callTransferor);
        // Stays null when parseRecipient returns null, and the null number is then passed on to
        // the contact lookup.
        String finalCallTransferor = null;
        if (removedInternationalPrefixPair != null) {
            finalCallTransferor = removedInternationalPrefixPair.first;
        }

        Set<ContactItem> contactItemList = ContactIconUtils.getContactsForNumber(getContext(), finalCallTransferor);
        return ContactIconUtils.canTransferToContacts(getContext(), contactItemList);
    }

    /**
     * Swaps between the incoming panel and the plain name label; only one of the two is visible
     * after either branch.
     */
    public final void showIncomingView(boolean show) {
        if (show) {
            incomingViewContainer.setVisibility(VISIBLE);
            nameContact.setVisibility(GONE);
        } else {
            incomingViewContainer.setVisibility(GONE);
            nameContact.setVisibility(VISIBLE);
        }
    }

    public void setSwitchCameraVisible(boolean visible) {
        // Requests to show are honoured only with at least two cameras, so a device with one
        // camera or none always gets GONE.
        if (visible && numberOfCameras > 1) {
            switchCameraContainer.setVisibility(VISIBLE);
        } else {
            switchCameraContainer.setVisibility(GONE);
        }
    }

    public void setWideCameraVisible(boolean visible) {
        if (visible) {
            wideCameraPreview.setVisibility(VISIBLE);
        } else {
            wideCameraPreview.setVisibility(GONE);
        }
    }

    /**
     * Checks in a fixed precedence: hold wins over the call's own reconnecting state, which wins
     * over all participants reconnecting; when none applies the view is left unchanged.
     */
    public void checkOnHoldOrReconnecting(STWFreeCall freeCall) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "checkOnHoldOrReconnecting"), "VOIP|VOIP_VideoCall", " check session on hold or reconnecting ");
        if (freeCall.isSessionOnHold()) {
            setSessionOnHold(freeCall);
        } else if (freeCall.isReconnecting()) {
            setSessionReconnecting(freeCall);
        } else if (freeCall.isAllParticipantReconnecting()) {
            displayUserTryToReconnectMessage();
        }
    }

    public void disableMuteButton() {
        muteButton.setEnabled(false);
    }

    /**
     * Updates UI to display userTryToReconnect message.
     */
    public void displayUserTryToReconnectMessage() {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "displayUserTryToReconnectMessage"), "VOIP|VOIP_VideoCall", "user try to reconnect value ");
        autoReconnectView.setVisibility(VISIBLE);
        autoReconnectView.setAutoReconnexionLabels(getResources().getString(R.string.voip_call_user_is_try_to_connect), null);
        autoReconnectView.setVisibilityImageLoading(true);
        // INVISIBLE rather than GONE keeps the row's space, so the surrounding layout does not
        // shift while the banner is shown.
        switchCameraContainer.setVisibility(INVISIBLE);
    }

    public void enableGeolocationButtonState() {
        // The geolocation button is shown only when the geolocation manager reports this context
        // as a dispatcher; otherwise it is removed from layout with GONE.
        boolean dispatcher = STWGeolocationManager.getInstance().isDispatcher(getContext());
        STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "enableGeolocationButtonState"), "MESSAGE", "Geolocation Recipients is enabled :" + dispatcher);
        geolocationButton.setVisibility(dispatcher ? VISIBLE : GONE);
    }

    public void enableGoToConversationButton() {
        goToConversationButton.setEnabled(true);
    }

    /**
     * After enabling, the selected state is re-read from the delegate so the button matches the
     * real mute state, which may have changed while the button was disabled.
     */
    public void enableMuteButton() {
        muteButton.setEnabled(true);
        setSelectedMuteButton(voipViewDelegate.isMuted());
    }

    /**
     * Mirrors the system speakerphone route from AudioManager into the button's selected state
     * before enabling it, so the icon reflects the current audio route.
     */
    public void enableSpeakerButton() {
        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        boolean mAudioRouteSpeakerPhoneOn = mAudioManager.isSpeakerphoneOn();
        speakerButton.setSelected(mAudioRouteSpeakerPhoneOn);
        speakerButton.setEnabled(true);
    }

    public AppCompatImageButton getAcceptCallButton() {
        return acceptCallButton;
    }

    /**
     * Installs a listener that reads the call status at click time, not at registration. Statuses
     * 1 and 2 accept the call through the call manager, notify callAcceptedListener if set, and
     * clear the reject listener; status 3 opens the transfer search screen; any other status or a
     * missing call leaves the click without effect.
     */
    public final void initAcceptIncomingCallEvent() {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                STWLoggerHelper.LOGGER.i(Pair.create("VoipVideoCallView", "initAcceptIncomingCallEvent"), "VOIP|VOIP_VideoCall", "click on accept call button");
                if ((getCallWithID() != null) && (getCallWithID().getCallStatus() == 1 || getCallWithID().getCallStatus() == 2)) {
                    STWCallManager.getInstance().acceptCall(getContext(), getCallWithID(), null);
                    if (callAcceptedListener != null) {
                        ((VideoCallActivity.VideoCallAcceptedListener) callAcceptedListener).callAccepted();
                    }
                    // Clearing the reject listener after accepting means a reject tap does nothing
                    // until a later state method such as setViewIncall installs the stop-call
                    // listener.
                    getRejectCallButton().setOnClickListener(null);
                } else if ((getCallWithID() != null) && (getCallWithID().getCallStatus() == 3)) {
                    STWLoggerHelper.LOGGER.i(Pair.create("VoipVideoCallView", "initAcceptIncomingCallEvent"), "THREAD", "transfer call is pressed, start VOIPSearchActivity");
                    startVoipSearchActivity();
                }
            }
        };
        acceptCallButton.setOnClickListener(listener);
    }

    /**
     * Opens the search screen to pick the participant the current call is transferred to.
     */
    private void startVoipSearchActivity() {
        // The call is looked up again rather than passed in, so the search screen reflects the
        // session that is current at click time.
        STWVCall sessionHolder = getCallWithID();
        if (sessionHolder == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipVideoCallView", "startVoipSearchActivity"), "CUSTOM_VIEW", " sessionHolder is null ");
            return;
        }

        // Participants in the waiting, ringing, alerting and attending lists are merged in a
        // HashSet, so an entry present in more than one list appears once, according to PhoneItem
        // equality; the resulting list order follows the set, not the state order.
        Set<PhoneItem> participants = new HashSet<>();
        ArrayList<PhoneItem> waitingParticipant = sessionHolder.getParticipantByState(5);
        if (DialogHelper.isNotEmpty(waitingParticipant)) {
            participants.addAll(waitingParticipant);
        }
        ArrayList<PhoneItem> ringingParticipant = sessionHolder.getParticipantByState(6);
        if (DialogHelper.isNotEmpty(ringingParticipant)) {
            participants.addAll(ringingParticipant);
        }
        ArrayList<PhoneItem> alertingParticipant = sessionHolder.getParticipantByState(7);
        if (DialogHelper.isNotEmpty(alertingParticipant)) {
            participants.addAll(alertingParticipant);
        }
        ArrayList<PhoneItem> attendingParticipant = sessionHolder.getParticipantByState(3);
        if (DialogHelper.isNotEmpty(attendingParticipant)) {
            participants.addAll(attendingParticipant);
        }

        ArrayList<PhoneItem> participantList = new ArrayList<>(participants);
        // The group list is always sent empty; only the participant list, call type and session id
        // carry data to the search screen.
        ArrayList<Parcelable> groupList = new ArrayList<>();
        Intent intent = new Intent(getContext(), VoipSearchActivity.class);
        intent.putExtra("contact_select_mode", 24);
        intent.putExtra("call_type", sessionHolder.getCurrentCallType());
        intent.putParcelableArrayListExtra("data_voip_participant_list", participantList);
        intent.putParcelableArrayListExtra("data_voip_group_in_thread_list", groupList);
        intent.putExtra("session_id", currentSessionId);
        getContext().startActivity(intent);
    }

    public AppCompatImageButton getMuteButton() {
        return muteButton;
    }

    /**
     * @return number of cameras available on the device
     */
    public int getNumberOfCameras() {
        return numberOfCameras;
    }

    public AppCompatImageButton getRejectCallButton() {
        return rejectCallButton;
    }

    /**
     * Every call logs and performs a fresh lookup by currentSessionId, so callers that invoke it
     * several times may see different results if the manager's registry changes between calls.
     */
    public STWVCall getCallWithID() {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "getCallWithID"), "VOIP|VOIP_VideoCall", "mCurrentSessionID : " + currentSessionId);
        return STWCallManager.getInstance().getCallWithID(currentSessionId);
    }

    public AppCompatImageButton getSpeakerButton() {
        return speakerButton;
    }

    public LinearLayout getSwitchCameraContainer() {
        return switchCameraContainer;
    }

    public AutoReconnectView getVoipAutoreconnectContainer() {
        return autoReconnectView;
    }

    public VoipViewDelegate getVoipViewDelegate() {
        return voipViewDelegate;
    }

    @Nullable
    public STWSurfaceView getWideCameraPreview() {
        return wideCameraPreview;
    }

    public void disableSpeakerButton() {
        speakerButton.setEnabled(false);
    }

    /**
     * Asks for the overlay permission through the current activity and, when pair.first reports it
     * granted, shows the floating preview and hands its surface to the listener. While a dialog
     * from an earlier call is still showing, the whole call is skipped, so the listener is not
     * invoked then; it is also not invoked when permission is missing.
     */
    public void displayFloatingCameraPreview(@NonNull FloatingCameraPreview.OnPreviewDisplayListener onPreviewDisplayListener) {
        if (overlayPermissionDialog == null || !overlayPermissionDialog.isShowing()) {
            Pair<Boolean, AlertDialog> pair = PermissionUtils.showOverlayPermissionDialog(MainApplication.getInstance().getCurrentActivity(),
                    R.string.video_streaming_overlay_permission_title,
                    R.string.video_streaming_overlay_permission_body,
                    640);

            // The returned dialog is stored even when permission is already granted, so the next
            // call can tell whether a dialog is on screen.
            overlayPermissionDialog = pair.second;
            STWLoggerHelper.LOGGER.d(
                    Pair.create("VoipVideoCallView", "displayFloatingCameraPreview"),
                    "APPLICATION",
                    "showOverlayPermissionDialog : isPermissionEnabled = " + pair.first);

            if (pair.first) {
                // The preview is created once per view and reused, so later state changes re-show
                // the same floating window.
                if (floatingCameraPreview == null) {
                    floatingCameraPreview = new FloatingCameraPreview(currentSessionId, true, false);
                }
                floatingCameraPreview.setViewVisibility(VISIBLE, onPreviewDisplayListener);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Dismissing here ties the dialog's lifetime to this view; the reference is cleared so a
        // later attach starts with no dialog recorded.
        if (overlayPermissionDialog != null) {
            overlayPermissionDialog.dismiss();
            overlayPermissionDialog = null;
        }
        super.onDetachedFromWindow();

    }

    @Override
    public void onTick(@NonNull String displayValue) {
        if (sessionOnHold || sessionTransferring) {
            statusAndNameContainer.bringToFront();
            buttonsContainer.bringToFront();
            networkQualityIndicator.setVisibility(View.GONE);
        } else {
            // Handle update time UI for Active session
            if (!callEnded) {
                // Making the quality indicator visible here is what allows onCheckQos to update
                // it, since that method ignores a non-visible indicator.
                lineView.setVisibility(INVISIBLE);
                networkQualityIndicator.setVisibility(View.VISIBLE);
                hideCallingDots();
                setMessageCallText(displayValue, ContextCompat.getDrawable(getContext(), R.drawable.ic_call_accept));
            }
        }
    }

    @Override
    public void onCallTimeStart() {
        // Clears any previous status text while keeping the accept icon, so the row shows only the
        // icon until the first tick supplies a time.
        hideCallingDots();
        setMessageCallText("", ContextCompat.getDrawable(getContext(), R.drawable.ic_call_accept));
    }

    @Override
    public void onCallTimeStop() {
        networkQualityIndicator.setVisibility(View.GONE);
    }

    /**
     * Removes and then re-adds this view as the call's timer observer; a null call leaves
     * registration untouched. setViewIncall and setViewTransferredCall call it on every transition
     * into an active or transferred state.
     */
    public final void refreshTimerListener(STWFreeCall freeCall) {
        if (freeCall != null) {
            freeCall.unregisterForVoipCallTimerListener(this);
        }

        if (freeCall != null) {
            freeCall.registerForVoipCallTimerListener(this);
        }
    }

    /**
     * Half opacity accompanies the disabled state so the button looks inactive; enabling restores
     * full opacity.
     */
    public final void setAcceptButtonEnabled(boolean enable) {
        if (enable) {
            acceptCallButton.setEnabled(true);
            acceptCallButton.setAlpha(1.0f);
        } else {
            acceptCallButton.setEnabled(false);
            acceptCallButton.setAlpha(0.5f);
        }
    }

    /**
     * Only forwards the call's QoS value when the indicator is present and visible, so calls made
     * during hold, transfer or after the timer stopped have no visible effect.
     */
    public void onCheckQos(@NonNull STWVCall sessionHolder) {
        if (networkQualityIndicator != null && networkQualityIndicator.getVisibility() == View.VISIBLE) {
            int qosIndicatorValue = sessionHolder.getQosIndicator();
            STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "onCheckQos"), "VOIP|VOIP_VideoCall", "qosIndicator value : " + qosIndicatorValue);
            networkQualityIndicator.setQualityIndicator(qosIndicatorValue);
        }
    }

    public final void hideCallingDots() {
        if (callingDotsView != null) {
            callingDotsView.stopDotsAnimation();
            callingDotsView.setVisibility(GONE);
        }
    }

    public void setCallAccepted(@NonNull CallAcceptedListener callAcceptedListener) {
        this.callAcceptedListener = callAcceptedListener;
    }

    /**
     * Besides storing the id, this pushes it into the delegate and refreshes the geolocation and
     * speaker controls, so it must run before any method that looks the call up by id.
     */
    public void setCurrentSessionID(@NonNull String currentSessionID) {
        currentSessionId = currentSessionID;
        voipViewDelegate.setCurrentSessionId(currentSessionID);
        enableGeolocationButtonState();
        AudioOutputManager.INSTANCE.updateSpeakerButton(speakerButton);
        STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setCurrentSessionID"), "VOIP|VOIP_VideoCall", "localID : " + currentSessionID);

    }

    public void setHandlerActionIdle(Handler handlerActionIdle) {
        this.handlerActionIdle = handlerActionIdle;
    }

    public void setHandlerFullscreenDelayed(Handler handlerFullscreenDelayed) {
        this.handlerFullscreenDelayed = handlerFullscreenDelayed;
    }

    public void setMessageCallText(@Nullable String text, @Nullable Drawable drawable) {
        messageCall.setText(text);
        messageCall.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setSelectedMuteButton(boolean selected) {
        muteButton.setSelected(selected);
    }

    /**
     * Reverses setSessionReconnecting: hides the reconnect banner and re-enables speaker, mute and
     * accept. The holder is cast to STWFreeCall, so a non-null holder of another type fails with
     * ClassCastException. The local camera goes to the floating preview, which is null if the
     * preview was never created, and the remote video to the wide surface.
     */
    public void setSessionConnected(@Nullable STWVCall sessionHolder) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setSessionConnected"), "VOIP|VOIP_VideoCall", "session is connected");
        if (sessionHolder == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipVideoCallView", "onSessionReconnected"), "VOIP|VOIP_VideoCall", " could not handle action with a null session holder");
            return;
        }

        autoReconnectView.setVisibility(GONE);
        speakerButton.setEnabled(true);
        muteButton.setEnabled(true);
        setAcceptButtonEnabled(true);
        // The switch camera control is only offered when more than one camera exists
        if (numberOfCameras > 1) {
            switchCameraContainer.setVisibility(VISIBLE);
        } else {
            switchCameraContainer.setVisibility(GONE);
        }
        STWFreeCall freeCall = ((STWFreeCall) sessionHolder);
        freeCall.setPreviewDisplay(getFloatingCameraDisplay());
        // The wide surface is made visible before being handed to the call as its display.
        setWideCameraVisible(true);
        freeCall.setDisplay(getWideCameraPreview());
    }

    /**
     * Replaces the status text with the on-hold label, stops the dots and disables mute and
     * speaker; the accept button is disabled only when visible, since a hidden one is already
     * unreachable. Setting sessionOnHold last makes later ticks keep this text.
     */
    public void setSessionOnHold(@Nullable STWFreeCall freeCall) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setSessionOnHold"), "VOIP|VOIP_VideoCall", " received session on hold ");
        if (freeCall == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipVideoCallView", "setSessionOnHold"), "VOIP|VOIP_VideoCall", "sessionHolder is null");
            return;
        }

        networkQualityIndicator.setVisibility(View.GONE);
        String onHoldStatus = getContext().getString(R.string.voip_status_call_on_hold);
        setMessageCallText(onHoldStatus, null);
        hideCallingDots();

        disableMuteButton();
        disableSpeakerButton();

        if (acceptCallButton.getVisibility() == View.VISIBLE) {
            acceptCallButton.setEnabled(false);
        }
        sessionOnHold = true;
    }

    /**
     * Shows the connection-error banner with a spinner and disables speaker, mute, the
     * switch-camera row and accept until setSessionConnected restores them.
     */
    public void setSessionReconnecting(@Nullable STWVCall sessionHolder) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setSessionReconnecting"), "VOIP|VOIP_VideoCall", "session is reconnecting");
        if (sessionHolder == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipVideoCallView", "setSessionReconnecting"), "VOIP|VOIP_VideoCall", " could not handle action with a null session holder");
            return;
        }

        autoReconnectView.setVisibility(View.VISIBLE);
        autoReconnectView.setAutoReconnexionLabels(getResources().getString(R.string.voip_channel_internet_connection_error),
                getResources().getString(R.string.voip_channel_reconnecting_message));

        autoReconnectView.setVisibilityImageLoading(true);
        speakerButton.setEnabled(false);
        muteButton.setEnabled(false);
        switchCameraContainer.setVisibility(INVISIBLE);
        setAcceptButtonEnabled(false);

    }

    /**
     * Leaves hold. An outgoing call with status 5 is sent to setSessionTransferred instead, which
     * keeps mute and speaker disabled and sets sessionTransferring; otherwise speaker and mute are
     * re-enabled with their current states and a visible accept button is enabled again.
     */
    public void setSessionResume(@Nullable STWFreeCall freeCall) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setSessionResume"), "VOIP|VOIP_VideoCall", " received session resume ");
        if (freeCall == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipVideoCallView", "setSessionResume"), "VOIP|VOIP_VideoCall", "sessionHolder is null");
            return;
        }

        sessionOnHold = false;
        if (freeCall.isSessionOutgoing() && freeCall.getCallStatus() == 5) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setSessionResume"), "VOIP|VOIP_VideoCall", "The outgoing sessionHolder is still in transfer state");
            setSessionTransferred(freeCall);
            return;
        }

        enableSpeakerButton();
        enableMuteButton();
        if (acceptCallButton.getVisibility() == View.VISIBLE) {
            acceptCallButton.setEnabled(true);
        }
        sessionOnHold = false;
    }

    /**
     * Updates the view to show that the session is transferred.
     */
    public void setSessionTransferred(@Nullable STWFreeCall freeCall) {
        // Writes the in-transfer text, hides the quality indicator and dots, disables mute and
        // speaker, and sets sessionTransferring so onTick keeps this text until a later state
        // clears the flag.
        STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setSessionTransferred"), "VOIP|VOIP_Call", " Ongoing session is transferred");
        if (freeCall == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipVideoCallView", "setSessionTransferred"), "VOIP|VOIP_Call", "sessionHolder is null");
            return;
        }

        networkQualityIndicator.setVisibility(View.GONE);
        setMessageCallText(getContext().getString(R.string.voip_call_transfer_session_in_transfer), null);
        hideCallingDots();

        disableMuteButton();
        disableSpeakerButton();
        sessionTransferring = true;
    }

    public void setSessionTransferring(boolean sessionTransferring) {
        this.sessionTransferring = sessionTransferring;
    }

    public void setSpeakerButtonStateNotSelected() {
        speakerButton.setSelected(false);
    }

    /**
     * Shows why a forwarded call was not answered, then after one second
     * (TimeUnit.SECONDS.toMillis(1) gives 1000 ms) refreshes the participant and redraws the
     * calling view. Returns at once while any delayed transition is pending, so a second forward
     * event inside that second, or one arriving after an end has been scheduled, is dropped.
     */
    public void setViewCallForwarded(final int reason, @Nullable final STWFreeCall sessionHolder) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setViewCallForwarded"), "VOIP|VOIP_Call", "reason : " + reason);

        if (handlerActionIdle != null) {
            return;
        }

        hideCallingDots();
        // Reason 2 shows no answer, 3 declined and 4 busy, matching the log labels; any other
        // reason blanks the status text.
        switch (reason) {
            case 2:
                STWLoggerHelper.LOGGER.d(
                        Pair.create("VoipVideoCallView", "setViewCallForwarded"),
                        "VOIP|VOIP_Call",
                        "updateUI => reason : UNANSWERING");
                setMessageCallText(getContext().getString(R.string.voip_status_no_answer), null);
                break;

            case 3:
                STWLoggerHelper.LOGGER.d(
                        Pair.create("VoipVideoCallView", "setViewSessionEnded"),
                        "VOIP|VOIP_Call",
                        "updateUI => reason : DECLINED");
                setMessageCallText(getContext().getString(R.string.voip_status_contact_declined), null);
                break;

            case 4:
                STWLoggerHelper.LOGGER.d(
                        Pair.create("VoipVideoCallView", "setViewCallForwarded"),
                        "VOIP|VOIP_Call",
                        "updateUI ==> reason : BUSY");
                setMessageCallText(getContext().getString(R.string.voip_status_contact_busy), null);
                break;

            default:
                STWLoggerHelper.LOGGER.d(
                        Pair.create("VoipVideoCallView", "setViewCallForwarded"),
                        "VOIP|VOIP_Call",
                        "updateUI reason : others");
                setMessageCallText("", null);
                break;
        }
        if (handlerActionIdle == null) {
            handlerActionIdle = new Handler();
            // The delayed steps run in order: participant name and picture, calling layout, hold
            // or reconnect overlays on top of it, calling dots, then clearing the transfer flag
            // and the handler so later forward or end events are accepted again.
            handlerActionIdle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    STWLoggerHelper.LOGGER.d(
                            Pair.create("VoipVideoCallView", "setViewCallForwarded"),
                            "VOIP|VOIP_Call",
                            "Session is forwarded");
                    updateTransferredParticipant(sessionHolder);
                    setViewCalling(sessionHolder);
                    checkOnHoldOrReconnecting(sessionHolder);
                    showCallingDots();
                    setSessionTransferring(false);
                    setHandlerActionIdle(null);
                }
            }, TimeUnit.SECONDS.toMillis(1));
        }
    }

    /**
     * Updates the UI to show that the session is calling.
     */
    public void setViewCalling(@Nullable STWFreeCall freeCall) {
        // Draws the ringing phase. Outgoing calls show the calling text, a forwarded label when a
        // transferor exists, only the reject button with the outgoing reject listener, and send
        // the local camera to the wide surface since no remote video exists yet. Incoming calls
        // show the incoming panel with accept and reject.
        STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setViewCalling"), "VOIP|VOIP_VideoCall", " call to calling state");
        if (freeCall == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipVideoCallView", "setViewCalling"), "VOIP|VOIP_VideoCall", " sessionHolder is null");
            return;
        }

        String callTransferor = freeCall.getCallTransferor();

        if (freeCall.isSessionOutgoing()) {
            showCallingDots();
            if (!StringUtils.isEmpty(callTransferor)) {
                forwardedView.setVisibility(VISIBLE);
                forwardedView.setText(getContext().getString(R.string.voip_call_forward_call_is_forwarded));
            }
            setMessageCallText(getContext().getString(R.string.voip_status_calling), null);
            acceptCallButton.setVisibility(GONE);
            rejectCallButton.setVisibility(VISIBLE);
            rejectCallButton.setEnabled(true);

            OutgoingRejectClickListener listener = new OutgoingRejectClickListener(this);
            rejectCallButton.setOnClickListener(listener);

            enableGoToConversationButton();
            enableSpeakerButton();
            enableMuteButton();
            setWideCameraVisible(true);
            freeCall.setPreviewDisplay(getWideCameraPreview());
        } else {
            showCallingDots();
            // With a transferor whose number matches no contact, neither branch writes text, so
            // the status row keeps whatever it showed before.
            if (StringUtils.isEmpty(callTransferor)) {
                setMessageCallText(getResources().getString(R.string.voip_status_incoming_call), null);
            } else {
                PhoneItem phoneItem = VoipCallUtil.getPhoneItem(getContext(), callTransferor);
                ContactItem contact =
                        STWContactManager.getInstance().getSingleContactByPhoneItem(MainApplication.getContext(), phoneItem);

                if (contact != null) {
                    String displayName = STWContactManager.getInstance().getDisplayNameForContactItem(MainApplication.getContext(), contact);
                    setMessageCallText(getResources().getString(R.string.voip_call_transfer_incoming_transferred_call, displayName), null);
                }
            }
            acceptCallButton.setVisibility(VISIBLE);
            rejectCallButton.setVisibility(VISIBLE);

            boolean existOngoingCellularCall = STWCallManager.getInstance().existOngoingCellularCall();
            boolean existOngoingConferenceCall = ConferenceCallUtils.existOngoingConferenceCall();

            STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setViewCalling"), "VOIP|VOIP_Walkie_Talkie", "existOngoingCellularCall = " + existOngoingCellularCall + ", existOngoingConferenceCall = " + existOngoingConferenceCall);
            // Accepting is blocked only when the status is 1 and a cellular or conference call is
            // already in progress: the button is dimmed and given the blocked listener. In every
            // other case full opacity and the normal accept handler are restored, which also
            // undoes an earlier block.
            if (freeCall.getCallStatus() == 1 && (existOngoingCellularCall || existOngoingConferenceCall)) {
                acceptCallButton.setAlpha(.5f);
                AcceptBlockedClickListener listener = new AcceptBlockedClickListener(this);
                acceptCallButton.setOnClickListener(listener);
            } else {
                acceptCallButton.setAlpha(1f);
                initAcceptIncomingCallEvent();
            }
            IncomingRejectClickListener listener = new IncomingRejectClickListener(this);
            rejectCallButton.setOnClickListener(listener);
            showIncomingView(true);
        }
    }

    /**
     * Switches to the connected layout. The timer is registered first so ticks start updating the
     * status row, then the name comes from the transferred or the normal participant lookup
     * depending on whether a transferor exists. Controls are enabled, reject now stops the call,
     * the fullscreen timer is scheduled and both camera surfaces are attached.
     */
    public void setViewIncall(@NonNull final STWFreeCall freeCall) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setViewIncall"), "VOIP", "mCurrentSessionID : " + currentSessionId);
        refreshTimerListener(freeCall);

        if (!StringUtils.isEmpty(freeCall.getCallTransferor())) {
            updateTransferredParticipant(freeCall);
        } else {
            updateParticipant(freeCall);
        }
        // Accept is hidden by default here and re-shown below only as a transfer button, when the
        // call is incoming with status 3, transfer is enabled in the call manager and
        // canTransferCall agrees.
        acceptCallButton.setVisibility(GONE);
        rejectCallButton.setVisibility(VISIBLE);
        enableMuteButton();
        enableSpeakerButton();
        enableGoToConversationButton();
        enableGeolocationButtonState();
        backButton.setEnabled(true);
        sessionTransferring = false;

        if (!freeCall.isSessionOutgoing()
                && freeCall.getCallStatus() == 3
                && STWCallManager.getInstance().isCallTransferEnabled(getContext())
                && canTransferCall(freeCall)) {
            acceptCallButton.setVisibility(VISIBLE);
            acceptCallButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_button_respond_selector));
            acceptCallButton.setImageResource(R.drawable.voip_call_transfer_selector);
        }
        if (acceptCallButton.getVisibility() == View.VISIBLE) {
            acceptCallButton.setEnabled(true);
        }
        rejectCallButton.setEnabled(true);
        rejectCallButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                STWLoggerHelper.LOGGER.i(Pair.create("VoipVideoCallView", "setViewIncall"), "VOIP|VOIP_VideoCall", "Stop Call Button is pressed (STATUS_INCALL)");
                STWCallManager.getInstance().stopCall(getContext(), getCallWithID());
            }
        });

        onCheckQos(freeCall);
        AudioOutputManager.INSTANCE.updateSpeakerButton(speakerButton);
        blurredBackground.setClickable(true);
        blurredBackground.setOnClickListener(new BlurredBackgroundClickListener(this));
        scheduleFullscreen();
        showIncomingView(false);
        // The floating preview is only requested when the call is not on hold, so entering the
        // in-call state during hold shows the remote video without the local overlay.
        if (!freeCall.isSessionOnHold()) {
            displayFloatingCameraPreview(new FloatingCameraPreview.OnPreviewDisplayListener() {
                @Override
                public void onPreviewDisplay(STWSurfaceView previewDisplay) {
                    freeCall.setPreviewDisplay(previewDisplay);
                }
            });
        }
        setWideCameraVisible(true);
        setSwitchCameraVisible(true);
        freeCall.setDisplay(getWideCameraPreview());
        // Installed last so that a visible transfer button, whose click happens while the status
        // is 3, opens the transfer search instead of accepting.
        initAcceptIncomingCallEvent();
    }

    /**
     * Ends the call screen and closes the activity after two seconds. A transition still pending
     * while callEnded is false, such as a forwarded refresh, is cancelled so the end wins; once an
     * end is scheduled, callEnded is true and the handler non-null, so repeated end events return
     * without changing the message.
     */
    public void setViewSessionEnded(int reason) {
        if (handlerActionIdle != null && !callEnded) {
            handlerActionIdle.removeCallbacksAndMessages(null);
            handlerActionIdle = null;
        }
        if (handlerActionIdle != null) {
            return;
        }
        callEnded = true;
        autoReconnectView.setVisibility(GONE);
        hideCallingDots();
        // The message depends on the reason: 3 declined, 4 busy, 2 no answer, 8 the ended text
        // joined directly to the no-network text, 6 and 7 the not-allowed text, and -1, 1, 5 and 9
        // the plain ended text; any other value blanks the row.
        switch (reason) {
            case 3:
                STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setViewSessionEnded"), "VOIP|VOIP_VideoCall", "updateUI => VOIP_CALL_STATUS_IDLE with reason : DECLINED");
                setMessageCallText(getContext().getString(R.string.video_call_declined), null);
                break;

            case 4:
                STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setViewSessionEnded"), "VOIP|VOIP_VideoCall", "updateUI => VOIP_CALL_STATUS_IDLE with reason : BUSY");
                setMessageCallText(getContext().getString(R.string.voip_status_contact_busy), null);
                break;

            case 2:
                STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setViewSessionEnded"), "VOIP|VOIP_VideoCall", "updateUI => VOIP_CALL_STATUS_IDLE with reason : UNANSWERING");
                setMessageCallText(getContext().getString(R.string.voip_status_no_answer), null);
                break;

            case 8:
                STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setViewSessionEnded"), "VOIP|VOIP_VideoCall", "updateUI => VOIP_CALL_STATUS_IDLE with reason : NO_NETWORK");
                setMessageCallText(getContext().getString(R.string.video_call_ended) + getContext().getString(R.string.voip_call_status_no_network), null);
                break;

            case 6:
            case 7:
                STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setViewSessionEnded"), "VOIP|VOIP_VideoCall", "updateUI => VOIP_CALL_STATUS_IDLE with reason : CUG_DENIED");
                setMessageCallText(getContext().getString(R.string.voip_call_one_contact_invited_not_allowed), null);
                break;
            case -1:
            case 1:
            case 5:
            case 9:
                setMessageCallText(getContext().getString(R.string.video_call_ended), null);
                break;
            default:
                STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setViewSessionEnded"), "VOIP|VOIP_VideoCall", "updateUI => VOIP_CALL_STATUS_IDLE with reason : others");
                setMessageCallText("", null);
                break;
        }

        // All interactive controls are disabled so nothing can act on the call during the
        // two-second delay before the activity closes.
        acceptCallButton.setEnabled(false);
        rejectCallButton.setEnabled(false);
        backButton.setEnabled(false);
        muteButton.setEnabled(false);
        speakerButton.setEnabled(false);
        goToConversationButton.setEnabled(false);
        hideCallingDots();

        if (handlerActionIdle == null) {
            handlerActionIdle = new Handler();
            // The view's context is cast to BaseVoipActivity to finish it, so the view must be
            // hosted directly by such an activity; TimeUnit.SECONDS.toMillis(2) gives a 2000 ms
            // delay.
            handlerActionIdle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((BaseVoipActivity) getContext()).finish();
                    setHandlerActionIdle(null);
                }
            }, TimeUnit.SECONDS.toMillis(2));
        }
    }

    /**
     * Updates the UI to set that a call is transferred.
     *
     * @param freeCall which represents the transferred call.
     */
    public void setViewTransferredCall(@Nullable STWFreeCall freeCall) {
        // Updates the screen after a transfer. When the call is incoming and the account's own
        // number equals the transferor's international number, status 5 decides between the
        // calling presentation and no transfer flag by the invited count, while status 3 may offer
        // the transfer button if exactly one participant attends. Other incoming calls just clear
        // the flag; outgoing calls with status 5 show the in-transfer state.
        STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setViewTransferredcall"), "VOIP", "mCurrentSessionID : " + currentSessionId);

        if (freeCall == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipVideoCallView", "setViewTransferredcall"), "VOIP", "sessionHolder is null");
            return;
        }

        // An empty account number never matches, which sends an incoming call into the branch that
        // clears sessionTransferring.
        String currentUserInternationalNumber = STWAccountManager.getInstance().getAccountPhoneNumber(getContext());
        PhoneItem callTransferorPhone = VoipCallUtil.getPhoneItem(getContext(), freeCall.getCallTransferor());
        if (callTransferorPhone == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipVideoCallView", "setViewTransferredcall"), "VOIP", "callTransferor phoneItem is null");
            return;
        }

        acceptCallButton.setVisibility(GONE);
        forwardedView.setVisibility(GONE);
        if (!freeCall.isSessionOutgoing()) {
            if (!StringUtils.isEmpty(currentUserInternationalNumber) && currentUserInternationalNumber.equals(callTransferorPhone.getInternationalNumber())) {
                if (freeCall.getCallStatus() == 5) {
                    // Example: incoming, own number matches, status 5, one invited participant:
                    // the dots start, the text reads calling, and sessionTransferring becomes true
                    // so ticks keep that text; with two invited participants the flag is cleared
                    // and ticks show the elapsed time.
                    if (freeCall.getInvitedParticipantsCount() == 1) {
                        showCallingDots();
                        setMessageCallText(getContext().getString(R.string.voip_status_calling), null);
                        sessionTransferring = true;
                    } else {
                        sessionTransferring = false;
                    }
                    refreshTimerListener(freeCall);
                } else if (freeCall.getCallStatus() == 3) {
                    sessionTransferring = false;

                    if (freeCall.getAttendingParticipants().length == 1) {
                        if (STWCallManager.getInstance().isCallTransferEnabled(getContext()) && canTransferCall(freeCall)) {
                            acceptCallButton.setVisibility(VISIBLE);
                            acceptCallButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_button_respond_selector));
                            acceptCallButton.setImageResource(R.drawable.voip_call_transfer_selector);
                        }
                    }
                }
            } else {
                sessionTransferring = false;
                refreshTimerListener(freeCall);
            }
        } else {
            if (freeCall.getCallStatus() == 5) {
                setSessionTransferred(freeCall);
                refreshTimerListener(freeCall);
            } else if (freeCall.getCallStatus() == 3) {
                sessionTransferring = false;
            }
        }
        // The participant shown is taken after the branch above, so name and picture follow the
        // current participant lists or, if these are all empty, the transferor.
        updateTransferredParticipant(freeCall);

        rejectCallButton.setVisibility(VISIBLE);
        enableMuteButton();
        enableSpeakerButton();
        enableGoToConversationButton();
        enableGeolocationButtonState();

        backButton.setEnabled(true);
        rejectCallButton.setEnabled(true);
        rejectCallButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                STWLoggerHelper.LOGGER.i(Pair.create("VoipVideoCallView", "setViewTransferredcall"), "VOIP|VOIP_Call", "Stop Call Button is pressed (STATUS_INCALL)");
                STWCallManager.getInstance().stopCall(getContext(), getCallWithID());
            }
        });

        onCheckQos(freeCall);
        AudioOutputManager.INSTANCE.updateSpeakerButton(speakerButton);
        blurredBackground.setClickable(true);
        blurredBackground.setOnClickListener(new BlurredBackgroundClickListener(this));
        scheduleFullscreen();
        showIncomingView(false);

        // Unlike setViewIncall, the floating preview is requested regardless of hold; hold is
        // applied afterwards.
        displayFloatingCameraPreview(new FloatingCameraPreview.OnPreviewDisplayListener() {
            @Override
            public void onPreviewDisplay(STWSurfaceView previewDisplay) {
                freeCall.setPreviewDisplay(previewDisplay);
            }
        });
        setWideCameraVisible(true);
        setSwitchCameraVisible(true);
        freeCall.setDisplay(getWideCameraPreview());

        // The hold state is copied from the call and, when set, setSessionOnHold runs after mute
        // and speaker were enabled above, so hold ends up overriding them.
        sessionOnHold = freeCall.isSessionOnHold();
        STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "setViewTransferredcall"), "VOIP|VOIP_Call", "isSessionOnHold : " + sessionOnHold);
        if (sessionOnHold) {
            setSessionOnHold(freeCall);
        }
    }

    /**
     * Schedules the controllers (action bar and call view toolbox) to disappear after 5 seconds,
     * only when the current call has status 3.
     */
    public void scheduleFullscreen() {
        // The view's context is cast to VideoCallActivity to read its call id, so this requires
        // that host; the lookup uses that id rather than currentSessionId.
        final STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID(((VideoCallActivity) getContext()).callId);
        boolean transferredIncomingSession =
                (sessionHolder != null && sessionHolder.getCallStatus() == 3);
        if (!transferredIncomingSession) {
            return;
        }

        if (fullscreenRunnable == null) {
            fullscreenRunnable = new Runnable() {
                @Override
                public void run() {
                    hideControlsAnimated();
                    setHandlerFullscreenDelayed(null);
                }
            };
        }
        // Cancelling the old handler's messages restarts the countdown: a call at 0 s and another
        // at 3 s hide the controls at 8 s, not at 5 s.
        if (handlerFullscreenDelayed != null) {
            handlerFullscreenDelayed.removeCallbacksAndMessages(null);
            handlerFullscreenDelayed = null;
        }
        handlerFullscreenDelayed = new Handler();
        handlerFullscreenDelayed.postDelayed(fullscreenRunnable, TimeUnit.SECONDS.toMillis(5));
    }

    /**
     * Makes the dots visible before starting their animation; hideCallingDots undoes both.
     */
    public void showCallingDots() {
        callingDotsView.setVisibility(VISIBLE);
        callingDotsView.startDotsAnimation();
    }

    /**
     * Updates that the session has a participant.
     */
    public void updateParticipant(@Nullable STWFreeCall freeCall) {
        // For an incoming call the caller is shown; for an outgoing call the first entry of the
        // first non-empty list among attending, waiting, ringing and alerting. Example: outgoing
        // with no attending or waiting and two ringing entries shows the first ringing one. If no
        // number is found, the method returns without touching the labels.
        boolean isOutgoing = freeCall.isSessionOutgoing();
        STWLoggerHelper.LOGGER.d(Pair.create("VoipVideoCallView", "updateParticipant"), "VOIP|VOIP_VideoCall", "update participant for free call session with isOutgoing = " + isOutgoing);

        PhoneItem phoneItem = null;

        ArrayList<PhoneItem> attendingParticipant = freeCall.getParticipantByState(3);
        ArrayList<PhoneItem> waitingParticipant = freeCall.getParticipantByState(5);
        ArrayList<PhoneItem> ringingParticipant = freeCall.getParticipantByState(6);
        ArrayList<PhoneItem> alertingParticipant = freeCall.getParticipantByState(7);

        if (!isOutgoing) {
            phoneItem = freeCall.getCallerPhoneItem();
        } else {
            // Case of outgoing call
            if (attendingParticipant != null && !attendingParticipant.isEmpty()) {
                phoneItem = attendingParticipant.get(0);
            } else if (waitingParticipant != null && !waitingParticipant.isEmpty()) {
                phoneItem = waitingParticipant.get(0);
            } else if (ringingParticipant != null && !ringingParticipant.isEmpty()) {
                phoneItem = ringingParticipant.get(0);
            } else if (alertingParticipant != null && !alertingParticipant.isEmpty()) {
                phoneItem = alertingParticipant.get(0);
            }
        }

        if (phoneItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipVideoCallView", "updateContactData"), "VOIP|VOIP_VideoCall", "phoneItem value : null");
            return;
        }

        ContactItem contact = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);

        String displayName;
        if (contact != null) {
            displayName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contact);
        } else {
            displayName = phoneItem.getDisplayNumber();
            incomingContactImage.setImageResource(R.drawable.contact_generic_man_4);
        }

        nameContact.setText(displayName);
        incomingNameContact.setText(displayName);

        String phoneItemContactId = phoneItem.getSystemContactId();
        // Pictures are loaded only when the phone item carries a system contact id and a contact
        // was found; the boolean passed to loadContactPicture follows
        // DialogHelper.shouldLoadContactPicture.
        if (!StringUtils.isEmpty(phoneItemContactId)) {
            DefaultContactIconResources defaultPictures = ContactUtil.getDefaultIconResources(getContext());
            if (contact != null) {
                if (DialogHelper.shouldLoadContactPicture(getContext())) {
                    STWContactManager.getInstance().loadContactPicture(getContext(), true,
                            incomingContactImage, contact, defaultPictures);
                } else {
                    STWContactManager.getInstance().loadContactPicture(getContext(), false,
                            incomingContactImage, contact, defaultPictures);
                }
            }

            // The blurred background is replaced only when the contact has a photo URI and a
            // bitmap is returned; otherwise the previous background stays.
            if (contact != null && StringUtils.isEmpty(contact.getPhotoUri()) == false) {
                Bitmap contactPictureBitmap = STWContactManager.getInstance().getContactPictureBitmap(getContext(), contact, defaultPictures);
                if (contactPictureBitmap != null) {
                    Bitmap finalImage = BitmapTransformer.getInstance().applyBlur(getContext(), contactPictureBitmap, 3, contact.getPhotoUri());
                    Drawable drawable = new BitmapDrawable(getResources(), finalImage);
                    blurredBackground.setImageDrawable(drawable);
                }
            }
        }

        // Checks if the participant is in the UserTryToReconnectParties list
        ArrayList<PhoneItem> phoneItemList = voipViewDelegate.getUserTryToReconnectParticipants();
        // A participant already marked as trying to reconnect gets the reconnect banner
        // immediately, since the name change may come after that event.
        if (phoneItemList != null && phoneItemList.contains(phoneItem)) {
            displayUserTryToReconnectMessage();
        }
    }

    /**
     * Update that the session has a transferred participant.
     */
    public void updateTransferredParticipant(@Nullable STWFreeCall freeCall) {
        // Shows the participant of a transferred call. Unlike updateParticipant, the direction is
        // ignored: the first non-empty list among attending, waiting, ringing and alerting
        // supplies the number, falling back to the transferor when all are empty. Naming,
        // pictures, blur and the reconnect check then follow the same steps as updateParticipant.
        if (freeCall == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipVideoCallView", "updateTransferredParticipant"), "VOIP|VOIP_Call", "could not update participant with null sessionHolder");
            return;
        }

        PhoneItem phoneItem = null;

        ArrayList<PhoneItem> attendingParticipant = freeCall.getParticipantByState(3);
        ArrayList<PhoneItem> waitingParticipant = freeCall.getParticipantByState(5);
        ArrayList<PhoneItem> ringingParticipant = freeCall.getParticipantByState(6);
        ArrayList<PhoneItem> alertingParticipant = freeCall.getParticipantByState(7);
        if (attendingParticipant != null && !attendingParticipant.isEmpty()) {
            phoneItem = attendingParticipant.get(0);
        } else if (waitingParticipant != null && !waitingParticipant.isEmpty()) {
            phoneItem = waitingParticipant.get(0);
        } else if (ringingParticipant != null && !ringingParticipant.isEmpty()) {
            phoneItem = ringingParticipant.get(0);
        } else if (alertingParticipant != null && !alertingParticipant.isEmpty()) {
            phoneItem = alertingParticipant.get(0);
        }

        if (phoneItem == null) {
            String callTransferor = freeCall.getCallTransferor();
            phoneItem = VoipCallUtil.getPhoneItem(getContext(), callTransferor);
        }

        if (phoneItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipVideoCallView", "updateTransferredParticipant"),
                    "VOIP|VOIP_VideoCall", "phoneItem value : null");
            return;
        }

        ContactItem contact = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);

        String displayName;
        if (contact != null) {
            displayName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contact);
        } else {
            displayName = phoneItem.getDisplayNumber();
            incomingContactImage.setImageResource(R.drawable.contact_generic_man_4);
        }

        nameContact.setText(displayName);
        incomingNameContact.setText(displayName);

        String phoneItemContactId = phoneItem.getSystemContactId();
        if (!StringUtils.isEmpty(phoneItemContactId)) {
            DefaultContactIconResources defaultPictures = ContactUtil.getDefaultIconResources(getContext());
            if (contact != null) {
                if (DialogHelper.shouldLoadContactPicture(getContext())) {
                    STWContactManager.getInstance().loadContactPicture(getContext(), true,
                            incomingContactImage, contact, defaultPictures);
                } else {
                    STWContactManager.getInstance().loadContactPicture(getContext(), false,
                            incomingContactImage, contact, defaultPictures);
                }
            }

            if (contact != null && StringUtils.isEmpty(contact.getPhotoUri()) == false) {
                Bitmap contactPictureBitmap = STWContactManager.getInstance().getContactPictureBitmap(getContext(), contact, defaultPictures);
                if (contactPictureBitmap != null) {
                    Bitmap finalImage = BitmapTransformer.getInstance().applyBlur(getContext(), contactPictureBitmap, 3, contact.getPhotoUri());
                    Drawable drawable = new BitmapDrawable(getResources(), finalImage);
                    blurredBackground.setImageDrawable(drawable);
                }
            }
        }

        // Checks if the participant is in the UserTryToReconnectParties list.
        ArrayList<PhoneItem> phoneItemList = voipViewDelegate.getUserTryToReconnectParticipants();
        if (phoneItemList != null && phoneItemList.contains(phoneItem)) {
            displayUserTryToReconnectMessage();
        }
    }


    /**
     * Returns null until displayFloatingCameraPreview has created the preview, in which case
     * setSessionConnected hands the call a null preview surface.
     */
    private STWSurfaceView getFloatingCameraDisplay() {
        return floatingCameraPreview != null ? floatingCameraPreview.getPreviewDisplay() : null;
    }

    /**
     * Carries no methods; initAcceptIncomingCallEvent casts the stored instance to
     * VideoCallActivity.VideoCallAcceptedListener before notifying it.
     */
    public interface CallAcceptedListener {
    }
}
