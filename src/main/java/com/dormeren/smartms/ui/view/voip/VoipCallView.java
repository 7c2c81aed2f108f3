/*
 * Drives the in-call screen for one voice session, whose id is held in sessionId and looked up
 * again in STWCallManager whenever state is needed. The constructor inflates the layout, binds
 * every child view and wires the click listeners. The host then calls setCurrentSessionID and
 * initSession, which branches on the session's call status into setViewCalling, setViewIncall,
 * setViewTransferredCall or setViewSessionEnded. Later session events arrive through the hold,
 * resume, transfer, forward and reconnect methods, and timer ticks arrive through the
 * VoIPTimerObserver callbacks. The flags sessionOnHold, sessionTransferring and sessionEnded
 * record what the UI last applied, and the other methods check them before redrawing.
 * handlerActionIdle holds any pending delayed action, so at most one such action is queued at a
 * time.
 */
package com.dormeren.smartms.ui.view.voip;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.call.VoIPTimerObserver;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.network.voip.STWFreeCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.activity.BaseVoipActivity;
import com.dormeren.smartms.ui.activity.VoipSearchActivity;
import com.dormeren.smartms.ui.dialer.DialerKeyboardView;
import com.dormeren.smartms.ui.view.AnimatedTheeDotsView;
import com.dormeren.smartms.ui.view.AnimatedVoiceVolumeDots;
import com.dormeren.smartms.ui.view.AutoReconnectView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import app.client.core.lib.feature.shared.helper.DialogHelper;
import app.media.AudioOutputManager;
import app.client.core.ui.view.voip.AcceptCallBlockedListener;
import app.callbacks.BackClickListener;
import app.client.core.ui.view.voip.CancelCallClickListener;
import com.dormeren.smartms.messaging.util.ConversationClickListener;
import app.client.core.ui.view.voip.DialerClickListener;
import app.client.core.ui.view.voip.HoldClickListener;
import app.client.core.ui.view.voip.LayoutPostRunnable;
import app.client.core.ui.view.voip.MergeCallClickListener;
import app.client.core.ui.view.voip.MoreOptionsClickListener;
import app.client.core.ui.view.voip.MuteClickListener;
import app.client.core.ui.view.voip.RejectCallClickListener;
import app.client.core.ui.view.voip.SpeakerClickListener;
import app.client.core.ui.view.voip.SwapClickListener;
import app.client.core.ui.view.voip.delegate.VoipViewDelegate;
import app.client.core.util.BitmapTransformer;
import app.client.core.util.CallLauncher;
import app.util.VoipCallUtil;
import app.client.core.util.CameraPreviewAnimation;
import app.client.core.util.ConferenceCallUtils;
import app.util.ContactUtil;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Implements VoIPTimerObserver so a session can push call-time ticks once updateTimerListener has
 * registered it, and DialerKeyListener so keypad presses reach onDialerKey.
 */
@SuppressWarnings("WeakerAccess")
public class VoipCallView extends RelativeLayout implements VoIPTimerObserver, DialerKeyboardView.DialerKeyListener {
    /**
     * Non-null while a delayed runnable posted by setViewCallForwarded or setViewSessionEnded is
     * pending; both methods check it before posting, and each runnable resets it to null through
     * setHandlerActionIdle.
     */
    public Handler handlerActionIdle = null;
    /**
     * Hold state as last applied to the UI; displayAutoReconnectMessage compares it with the
     * session's live state to decide between setSessionOnHold and setSessionResumed, and onTick
     * hides the quality indicator while it is true.
     */
    public boolean sessionOnHold = false;
    /**
     * While true, onTick and onCallTimeStart leave the status text alone and setSessionOnHold
     * returns without changing the UI; set by setSessionTransferred and setViewTransferredCall,
     * and cleared by setViewIncall, the forward runnable and displayAutoReconnectMessage.
     */
    public boolean sessionTransferring = false;
    /**
     * Set by setViewSessionEnded; stops onTick from redrawing the timer and makes the pending
     * forward runnable skip its refresh.
     */
    public boolean sessionEnded = false;
    /**
     * Notified from the accept click after STWCallManager.acceptCall has been issued.
     */
    public CallAcceptedListener callAcceptedListener = null;
    public boolean dialerVisible = false;
    /**
     * Cached result of isSessionWithExternal, refreshed by updateExternalNumberView and
     * setViewTransferredCall; updateCallButtons, enableAcceptButtonIfReady and
     * isVideoStreamingAllowed read this cached value, so it has to be refreshed before they run.
     */
    public boolean sessionWithExternalNumber = false;
    public boolean mergeCallsStarted = false;
    public CustomFontTextView messageCallText;
    public AnimatedTheeDotsView threeDotsView;
    public CustomFontTextView nameContactText;
    public CustomFontTextView nameFirstContactText;
    public CustomFontTextView nameSecondContactText;
    /**
     * Dimmed to 0.4 alpha by updateViewOnHold while the current session is on hold.
     */
    public View firstContactContainer;
    public CustomFontTextView firstContactOnHoldText;
    public AppCompatImageButton speakerButton;
    public AppCompatImageButton muteButton;
    public AppCompatImageButton backButton;
    public AppCompatImageButton goToConversationButton;
    public AppCompatImageButton dialerButton;
    public LinearLayout dialerDtmfLayout;
    public EditText dialerPhoneNumberField;
    public DialerKeyboardView dialerKeyboard;
    public AppCompatImageButton acceptCallButton;
    public AppCompatImageButton mergeCallButton;
    public AppCompatImageButton rejectCallButton;
    /**
     * Picture shown in the single-contact layout; set to the generic picture when no contact
     * matches the remote phone item.
     */
    public CircleImageView originalImageView;
    public CircleImageView firstImageView;
    public CircleImageView secondImageView;
    /**
     * Backdrop that shows a blurred copy of the contact photo; it is cleared when the contact has
     * no photo URI.
     */
    public AppCompatImageView blurredImageView;
    public AppCompatImageButton moreOptionsButton;
    public AppCompatImageButton holdButton;
    /**
     * The two reconnect banners are shown and hidden together, so whichever contact layout is
     * visible shows the message.
     */
    public AutoReconnectView autoReconnectContainer;
    public AutoReconnectView secondAutoReconnectContainer;
    /**
     * updateDoubleSessionDisplay shows exactly one of these two containers: the double one when a
     * second live call exists, otherwise the single one.
     */
    public LinearLayout singleContactContainer;
    public LinearLayout doubleContactContainer;
    public LinearLayout contactContainer;
    public AppCompatImageButton swapButton;
    public CustomFontTextView forwardedText;
    public AnimatedVoiceVolumeDots voiceVolumeDots;
    /**
     * Starts hidden; onTick shows it once the timer runs, and checkQos only updates it while it is
     * visible.
     */
    public NetworkQualityIndicatorView networkQualityIndicator;

    public SwapSessionListener swapSessionListener;
    /**
     * Key for every STWCallManager.getCallWithID lookup in this view; it stays null until
     * setCurrentSessionID is called.
     */
    public String sessionId;
    /**
     * Created in initEvent before any session id exists; setCurrentSessionID later passes the id
     * on to it.
     */
    public VoipViewDelegate viewDelegate;

    public VoipCallView(@NonNull Context context) {
        this(context, null);
    }

    public VoipCallView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every other constructor delegates here, so inflation, view binding and listener wiring
     * happen exactly once per instance.
     */
    public VoipCallView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this view as the root attaches the layout's children directly, which lets
        // the findViewById calls below resolve them.
        View.inflate(getContext(), R.layout.view_voip_call, this);

        messageCallText = findViewById(R.id.message_call);
        threeDotsView = findViewById(R.id.voip_call_calling_three_dots_animated);

        // contact
        nameContactText = findViewById(R.id.name_contact);

        // container contact
        nameFirstContactText = findViewById(R.id.name_first_contact);
        nameSecondContactText = findViewById(R.id.name_second_contact);
        firstContactContainer = findViewById(R.id.voip_first_contact_container);
        firstContactOnHoldText = findViewById(R.id.first_contact_on_hold);

        // buttons
        speakerButton = findViewById(R.id.speaker_btn);
        muteButton = findViewById(R.id.mute_btn);
        backButton = findViewById(R.id.back_btn);
        goToConversationButton = findViewById(R.id.go_to_conversation_btn);
        dialerButton = findViewById(R.id.voip_call_dialer_btn);
        dialerDtmfLayout = findViewById(R.id.voip_call_dialer_dtmf);
        dialerPhoneNumberField = findViewById(R.id.voip_call_dialer_phone_number);
        dialerPhoneNumberField.setHint("");
        dialerKeyboard = findViewById(R.id.voip_call_dialer_keyboard);
        acceptCallButton = findViewById(R.id.accept_call_btn);
        mergeCallButton = findViewById(R.id.merge_call_btn);
        rejectCallButton = findViewById(R.id.reject_call_btn);
        originalImageView = findViewById(R.id.original_image_contact_call);
        firstImageView = findViewById(R.id.first_image_contact_call);
        secondImageView = findViewById(R.id.second_image_contact_call);
        blurredImageView = findViewById(R.id.blurred_image_contact_call);
        moreOptionsButton = findViewById(R.id.voip_more_options_btn);
        holdButton = findViewById(R.id.voip_hold_call);
        autoReconnectContainer = findViewById(R.id.voip_autoreconnect_container);
        secondAutoReconnectContainer = findViewById(R.id.second_voip_autoreconnect_container);
        // Banners start hidden until displayAutoReconnectMessage or startUserTryToReconnectMessage
        // shows them.
        autoReconnectContainer.setVisibility(GONE);
        secondAutoReconnectContainer.setVisibility(GONE);
        singleContactContainer = findViewById(R.id.voip_single_contact_container);
        doubleContactContainer = findViewById(R.id.voip_double_contact_container);
        contactContainer = findViewById(R.id.voip_contact_container);
        swapButton = findViewById(R.id.view_voip_call_swap);
        forwardedText = findViewById(R.id.view_voip_call_forwarded);

        // Runs before any session id is assigned; setCurrentSessionID runs it again once the id is
        // known.
        updateCallButtons();

        voiceVolumeDots = findViewById(R.id.voice_volume_animated_dots);

        LinearLayout middleBackgroundLayout = findViewById(R.id.middle_background);
        // post() queues the runnable on the UI thread, so it runs after this constructor returns
        // and not while the views are still unmeasured.
        middleBackgroundLayout.post(new LayoutPostRunnable(this, middleBackgroundLayout));

        networkQualityIndicator = findViewById(R.id.voip_call_network_quality_indicator);
        // Hidden until the first onTick, so no quality value shows before the call timer starts.
        networkQualityIndicator.setVisibility(GONE);

        // Enable actions
        initEvent();
    }

    public interface CallAcceptedListener {
        void onCallAccepted();
    }

    public interface SwapSessionListener {
    }

    public void showSessionOnHoldToast(@Nullable STWVCall sessionHolder) {
        if (sessionHolder == null) {
            LOGGER.w(Pair.create("VoipCallView", "showToastSessionOnHold"), "VOIP|VOIP_Call", "sessionHolder is null");
            return;
        }
        if (!sessionHolder.isAllOtherParticipantsOnHold()) {
            return;
        }
        PhoneItem phoneItem = getPhoneItemFromCall(sessionHolder);
        ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);
        String displayName = null;
        if (contactItem != null) {
            displayName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem);
        } else if (phoneItem != null) {
            displayName = phoneItem.getDisplayNumber();
        }
        String text = getContext().getString(R.string.voip_status_call_on_hold_by) + ' ' + displayName;
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        LOGGER.w(Pair.create("VoipCallView", "showToastSessionOnHold"), "VOIP|VOIP_Call", text);
    }

    public void startThreeDotsAnimation() {
        threeDotsView.setVisibility(VISIBLE);
        threeDotsView.startDotsAnimation();
    }

    /**
     * Used to setup click actions on all buttons
     */
    @SuppressWarnings("SingleStatementInBlock")
    private void initEvent() {
        LOGGER.d(Pair.create("VoipCallView", "initEvent"), "VOIP|VOIP_Call", "init event");

        // sessionId is still null here because initEvent runs from the constructor; the delegate
        // receives the real id later through setCurrentSessionID.
        viewDelegate = new VoipViewDelegate(getContext(), sessionId);

        // Mute, speaker and conversation start disabled; setViewCalling, setViewIncall or
        // setViewTransferredCall enables them once the session state is known.
        disableMuteButton();
        disableSpeakerButton();
        goToConversationButton.setEnabled(false);

        // Each listener receives this view, so the click handling works through the public fields
        // and getters of this class.
        speakerButton.setOnClickListener(new SpeakerClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
        moreOptionsButton.setOnClickListener(new MoreOptionsClickListener(this));
        holdButton.setOnClickListener(new HoldClickListener(this));
        goToConversationButton.setOnClickListener(new ConversationClickListener(this));
        muteButton.setOnClickListener(new MuteClickListener(this));
        swapButton.setOnClickListener(new SwapClickListener(this));
        dialerButton.setOnClickListener(new DialerClickListener(this));
        // The dialer stays disabled until setViewIncall, setSessionResumed or
        // setViewTransferredCall enables it.
        dialerButton.setEnabled(false);
        dialerKeyboard.setDialerKeyListener(this);
        mergeCallButton.setOnClickListener(new MergeCallClickListener(this));
    }

    /**
     * Appends the key at the cursor, then queues a DTMF code on the current session. Digits 1 to 9
     * map to the same number, '0' keeps the initial 0, '*' maps to 16, '#' maps to 18 and any
     * other key maps to 24. For example, pressing '#' inserts '#' into the field and enqueues 18.
     */
    @Override
    public void onDialerKey(@NonNull String key) {
        LOGGER.d(Pair.create("VoipCallView", "onDialerKeyDown"), "CALL_OUT", "key = " + key);

        // The session is looked up again on every press, so a press after the session is gone
        // still edits the field but sends nothing.
        final STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID(sessionId);

        // getSelectionStart returns -1 when the field has no cursor; Math.max clamps that to 0, so
        // insert always gets a valid index.
        dialerPhoneNumberField.getText().insert(Math.max(dialerPhoneNumberField.getSelectionStart(), 0), key);

        if (sessionHolder != null && key != null) {
            int dtmfCode = 0;
            // The '0' branch is empty on purpose: dtmfCode keeps its initial 0.
            if (key.equals("0")) {
                // DTMF_0
            } else if (key.equals("1")) {
                dtmfCode = 1;
            } else if (key.equals("2")) {
                dtmfCode = 2;
            } else if (key.equals("3")) {
                dtmfCode = 3;
            } else if (key.equals("4")) {
                dtmfCode = 4;
            } else if (key.equals("5")) {
                dtmfCode = 5;
            } else if (key.equals("6")) {
                dtmfCode = 6;
            } else if (key.equals("7")) {
                dtmfCode = 7;
            } else if (key.equals("8")) {
                dtmfCode = 8;
            } else if (key.equals("9")) {
                dtmfCode = 9;
            } else if (key.equals("*")) {
                dtmfCode = 16;
            } else if (key.equals("#")) {
                dtmfCode = 18;
            } else {
                dtmfCode = 24;
            }

            sessionHolder.enqueueDtmf(dtmfCode);

        } else {
            LOGGER.w(Pair.create("VoipCallView", "onDialerKeyDown"), "CALL_OUT", "sessionHolder or key are null, is sessionHolder null ? " + (sessionHolder == null));
        }
    }

    /**
     * update view to display external contact name
     */
    public void updateExternalNumberView() {
        // The cached external flag is refreshed first, because both the branch below and
        // updateCallButtons read it.
        sessionWithExternalNumber = isSessionWithExternal(sessionId);
        LOGGER.d(Pair.create("VoipCallView", "setViewTransferredToExternalNumber"), "VOIP", "isTransferredToExternal : " + sessionWithExternalNumber);
        final STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID(sessionId);
        // Sessions with an external number, or of call type 5, show the dialer button. Any other
        // session closes the dialer panel, resets dialerVisible and restores the contact
        // container.
        if (sessionWithExternalNumber || (sessionHolder != null && sessionHolder.getCurrentCallType() == 5)) {
            dialerButton.setVisibility(VISIBLE);
        } else {
            contactContainer.setVisibility(VISIBLE);
            setDialerVisibility(GONE);
            setIsDialerVisible(false);
            dialerButton.setVisibility(GONE);
        }
        // Runs last so that the more-options and conversation buttons follow the refreshed
        // external flag.
        updateCallButtons();
    }

    /**
     * Splits the list by session id: the entry matching sessionId is the in-call session, and any
     * other entry is the background one, so with three or more calls the last non-matching entry
     * wins. For example, [A(current), B] shows A in the first container, B in the second and makes
     * swap visible, while [A] alone shows the single layout.
     */
    public void updateDoubleSessionDisplay(@NonNull List<STWVCall> sessionHolderList) {
        STWVCall backgroundSessionHolder = null;
        STWVCall incallSessionHolder = null;
        for (STWVCall sessionHolder : sessionHolderList) {
            if (sessionHolder.getSessionIdentifier().equals(sessionId)) {
                incallSessionHolder = sessionHolder;
            } else {
                backgroundSessionHolder = sessionHolder;
            }
        }
        if (backgroundSessionHolder != null && incallSessionHolder != null) {
            PhoneItem phoneItem = getPhoneItemFromCall(backgroundSessionHolder);
            PhoneItem phoneItem2 = getPhoneItemFromCall(incallSessionHolder);
            // Only the background item is checked here; if it is null the method returns and
            // leaves the current layout untouched. A null in-call item only makes
            // initSessionInContainer log and skip.
            if (phoneItem == null) {
                LOGGER.w(Pair.create("VoipCallView", "updateDoubleSessionDisplay"), "VOIP|VOIP_Call", "phoneItem value : " + null);
                return;
            }
            singleContactContainer.setVisibility(GONE);
            doubleContactContainer.setVisibility(VISIBLE);
            swapButton.setVisibility(VISIBLE);
            initSessionInContainer(phoneItem2, nameFirstContactText, firstImageView);
            initSessionInContainer(phoneItem, nameSecondContactText, secondImageView);
        } else {
            singleContactContainer.setVisibility(VISIBLE);
            doubleContactContainer.setVisibility(GONE);
            swapButton.setVisibility(GONE);
        }
    }

    /**
     * Resolves the remote phone item, shows the contact's display name, or else the raw display
     * number, in both name fields, then loads the picture and builds the blurred backdrop. A null
     * session produces a null phone item, so the method returns before it reaches sessionHolder
     * below.
     */
    public void updateContactData(@Nullable STWFreeCall sessionHolder) {
        PhoneItem phoneItem = getPhoneItemFromCall(sessionHolder);
        if (phoneItem == null) {
            LOGGER.w(Pair.create("VoipCallView", "updateContactData"), "VOIP|VOIP_Call", "phoneItem value : " + null);
            return;
        }
        ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);
        String displayName;
        if (contactItem != null) {
            displayName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem);
        } else {
            displayName = phoneItem.getDisplayNumber();
            // The generic picture is set only when no contact matches; with a contact,
            // loadContactPicture supplies the image further down.
            originalImageView.setImageResource(R.drawable.contact_generic_man_4);
        }
        nameContactText.setText(displayName);
        nameFirstContactText.setText(displayName);

        // update contact picture
        blurredImageView.setImageDrawable(null);
        // Pictures are loaded only when the phone item carries a system contact id; otherwise only
        // the name and the generic picture apply.
        if (!StringUtils.isEmpty(phoneItem.getSystemContactId())) {
            final DefaultContactIconResources iconResources = ContactUtil.getDefaultIconResources(getContext());
            if (contactItem != null) {
                STWContactManager.getInstance().loadContactPicture(getContext(), DialogHelper.getPictureLoader(getContext()), originalImageView, contactItem, iconResources);
            }

            // blurred image
            if (contactItem != null && !StringUtils.isEmpty(contactItem.getPhotoUri())) {

                final Bitmap contactBitmap = STWContactManager.getInstance().getContactPictureBitmap(getContext(), contactItem, iconResources);

                if (contactBitmap != null) {
                    // Blurs the decoded contact bitmap with the value 3 and the photo URI;
                    // wrapping the result in a BitmapDrawable with this view's resources gives it
                    // the screen density.
                    final Bitmap blurredBitmap = BitmapTransformer.getInstance().blur(getContext(), contactBitmap,
                            3, contactItem.getPhotoUri());

                    final BitmapDrawable blurredBitmapDrawable = new BitmapDrawable(getResources(), blurredBitmap);

                    blurredImageView.setImageDrawable(blurredBitmapDrawable);
                }
            }
        }

        // A remote party listed in participant state 7 triggers the reconnect banner.
        if (sessionHolder.getParticipantByState(7).contains(phoneItem)) {
            startUserTryToReconnectMessage();
        }
    }

    /**
     * Like updateContactData, except that it updates only the main name field, falls back to the
     * session's transferor address when no remote item is found, and finishes by recomputing the
     * single or double layout.
     */
    public void updateTransferredParticipant(@Nullable STWFreeCall sessionHolder) {
        if (sessionHolder == null) {
            LOGGER.w(Pair.create("VoipCallView", "updateTransferredParticipant"), "VOIP|VOIP_Call", "could not update participant with null sessionHolder");
            return;
        }

        LOGGER.d(Pair.create("VoipCallView", "updateTransferredParticipant"), "VOIP", "");
        PhoneItem phoneItem = getPhoneItemFromCall(sessionHolder);
        if (phoneItem == null) {
            // This fallback is reached only when getPhoneItemFromCall found nothing, for example
            // when the transferor string is empty.
            String transferCallTo = sessionHolder.getCallTransferor();
            phoneItem = VoipCallUtil.getPhoneItemFromAddress(getContext(), transferCallTo);
        }

        if (phoneItem == null) {
            LOGGER.w(Pair.create("VoipCallView", "updateTransferredParticipant"), "VOIP|VOIP_Call", "phoneItem value : " + null);
            return;
        }
        ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);
        String displayName;
        if (contactItem != null) {
            displayName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem);
        } else {
            displayName = phoneItem.getDisplayNumber();
            originalImageView.setImageResource(R.drawable.contact_generic_man_4);
        }
        nameContactText.setText(displayName);

        // update contact picture
        String contactSystemId = phoneItem.getSystemContactId();
        blurredImageView.setImageDrawable(null);
        if (!StringUtils.isEmpty(contactSystemId)) {
            final DefaultContactIconResources iconResources = ContactUtil.getDefaultIconResources(getContext());
            if (contactItem != null) {
                STWContactManager.getInstance().loadContactPicture(getContext(), DialogHelper.getPictureLoader(getContext()), originalImageView, contactItem, iconResources);
            }

            // blurred image
            if (contactItem != null && !StringUtils.isEmpty(contactItem.getPhotoUri())) {
                Bitmap contactBitmap = STWContactManager.getInstance().getContactPictureBitmap(getContext(), contactItem, iconResources);
                if (contactBitmap != null) {
                    Bitmap blurredBitmap = BitmapTransformer.getInstance().blur(getContext(), contactBitmap,
                            3, contactItem.getPhotoUri());
                    BitmapDrawable blurredBitmapDrawable = new BitmapDrawable(getResources(), blurredBitmap);
                    blurredImageView.setImageDrawable(blurredBitmapDrawable);
                }
            }
        }

        if (sessionHolder.getParticipantByState(7).contains(phoneItem)) {
            startUserTryToReconnectMessage();
        }

        // refresh the single/double session layout
        updateDoubleSessionDisplay(STWCallManager.getInstance().getAllLiveAudioCalls());
    }

    /**
     * Acts only for the current session. It dims the first contact and shows the on-hold label
     * while the session is on hold, and restores them otherwise. The hold button shows the resume
     * icon when iAmOnHold() is true, the hold icon when only isSessionOnHold() is true, and keeps
     * its icon in every other case.
     */
    public final void updateViewOnHold(@Nullable STWFreeCall sessionHolder) {
        if (sessionHolder.getSessionIdentifier().equals(sessionId)) {
            if (sessionHolder.isSessionOnHold()) {
                // disable interaction
                firstContactContainer.setAlpha(.4F);
                firstContactOnHoldText.setVisibility(VISIBLE);
            } else {
                firstContactContainer.setAlpha(1F);
                firstContactOnHoldText.setVisibility(GONE);
            }
            LOGGER.d(Pair.create("VoipCallView", "updateViewOnHold"), "VOIP|VOIP_Call", " iAmOnHold = " + sessionHolder.iAmOnHold());
            enableHoldButton();
            if (sessionHolder.iAmOnHold()) {
                holdButton.setImageResource(R.drawable.voip_resume_selector);
            } else if (sessionHolder.isSessionOnHold()) {
                holdButton.setImageResource(R.drawable.voip_hold_selector);
            }
            setStatusText(getContext().getString(R.string.voip_status_call_on_hold), null);
        } else {
            LOGGER.w(Pair.create("VoipCallView", "updateViewOnHold"), "VOIP|VOIP_Call", "Second session is onHold, not the current one");
        }
    }

    /**
     * Sessions with an external number cannot be transferred; otherwise the session's own
     * isCallTransferAllowed decides, which requires the session to be an STWFreeCall for the cast.
     */
    public final boolean canTransferCall(@Nullable STWVCall currentSession) {
        LOGGER.d(Pair.create("VoipCallView", "canTransferCall"), "CUSTOM_VIEW", "");
        if (isSessionWithExternal(sessionId)) {
            return false;
        }
        return ((STWFreeCall) currentSession).isCallTransferAllowed();
    }

    /**
     * Chooses at most one of more-options and conversation. Call type 5 hides both. A dispatcher
     * without an external number, or any session where video streaming is allowed, gets
     * more-options. A remaining internal session gets conversation, and an external one gets
     * neither. For example, a non-dispatcher on an internal call with video forbidden sees only
     * the conversation button.
     */
    public void updateCallButtons() {
        STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID(sessionId);
        if (sessionHolder != null && sessionHolder.getCurrentCallType() == 5) {
            moreOptionsButton.setVisibility(GONE);
            goToConversationButton.setVisibility(GONE);
            return;
        }
        boolean canShowMoreOptions = STWGeolocationManager.getInstance().isDispatcher(getContext()) && !sessionWithExternalNumber;

        //show more options button
        if (canShowMoreOptions || isVideoStreamingAllowed()) {
            moreOptionsButton.setVisibility(VISIBLE);
            goToConversationButton.setVisibility(GONE);
        }
        // show conversation button
        else {
            if (!sessionWithExternalNumber) {
                moreOptionsButton.setVisibility(GONE);
                goToConversationButton.setVisibility(VISIBLE);
            } else {
                moreOptionsButton.setVisibility(GONE);
                goToConversationButton.setVisibility(GONE);
            }
        }
    }

    /**
     * check if the session is received in onHold state, if yes hide accept button
     */
    public void checkOnHoldOrReconnecting(STWFreeCall currentSession) {
        LOGGER.d(Pair.create("VoipCallView", "checkOnHoldOrReconnecting"), "VOIP|VOIP_Call", " check session on hold or reconnecting");
        // The checks run in priority order (hold, then own reconnect, then all participants
        // reconnecting), so only the first matching state is shown.
        if (currentSession.isSessionOnHold()) {
            setSessionOnHold(currentSession);
        } else if (currentSession.isReconnecting()) {
            displayAutoReconnectMessage(true);
        } else if (currentSession.isAllParticipantReconnecting()) {
            startUserTryToReconnectMessage();
        }
    }

    public void disableHoldButton() {
        holdButton.setEnabled(false);
    }

    public void disableMuteButton() {
        muteButton.setEnabled(false);
    }

    public void disableSpeakerButton() {
        speakerButton.setEnabled(false);
    }

    /**
     * With true, shows both banners with the error and reconnecting labels and disables speaker,
     * mute, accept and hold. With false, hides the banners, brings the hold state back in line
     * with the session, re-enables controls and may restart the timer.
     */
    public void displayAutoReconnectMessage(boolean isReconnecting) {
        LOGGER.d(Pair.create("VoipCallView", "displayAutoReconnectMessage"), "VOIP|VOIP_Call", "isReconnecting value : " + isReconnecting);
        if (isReconnecting) {
            autoReconnectContainer.setVisibility(VISIBLE);
            secondAutoReconnectContainer.setVisibility(VISIBLE);
            autoReconnectContainer.setAutoReconnexionLabels(getResources().getString(R.string.voip_channel_internet_connection_error),
                    getResources().getString(R.string.voip_channel_reconnecting_message));
            secondAutoReconnectContainer.setAutoReconnexionLabels(getResources().getString(R.string.voip_channel_internet_connection_error),
                    getResources().getString(R.string.voip_channel_reconnecting_message));
            autoReconnectContainer.setVisibilityImageLoading(true);
            secondAutoReconnectContainer.setVisibilityImageLoading(true);
            speakerButton.setEnabled(false);
            muteButton.setEnabled(false);
            acceptCallButton.setEnabled(false);
            disableHoldButton();
        } else {
            autoReconnectContainer.setVisibility(GONE);
            secondAutoReconnectContainer.setVisibility(GONE);
            // The cast assumes the stored session is an STWFreeCall; a missing session stops the
            // method after the banners are hidden.
            STWFreeCall sessionHolder = (STWFreeCall) STWCallManager.getInstance().getCallWithID(sessionId);
            if (sessionHolder == null) {
                LOGGER.w(Pair.create("VoipCallView", "displayAutoReconnectMessage"), "VOIP|VOIP_Call", "sessionHolder is null");
                return;
            }
            // UI not on hold but session on hold applies hold; UI on hold but session not applies
            // resume; neither on hold re-enables speaker and mute; both on hold changes nothing.
            if (!sessionOnHold && sessionHolder.isSessionOnHold()) {
                setSessionOnHold(sessionHolder);
            } else if (sessionOnHold && !sessionHolder.isSessionOnHold()) {
                setSessionResumed(sessionHolder);
            } else if (!sessionOnHold) {
                speakerButton.setEnabled(true);
                enableMuteButton();
            }

            //number call enable after reconnect
            int partialParticipantCount = sessionHolder.getCountParticipantByState(5);

            // Sums the participants in states 5, 6 and 7. For example, with status 5, one
            // participant in state 5, none in 6 or 7 and two in total, 1 < 2, so transferring is
            // cleared and the timer is registered again.
            int countParticipantInSession = partialParticipantCount + sessionHolder.getCountParticipantByState(6)
                    + sessionHolder.getCountParticipantByState(7);

            int allParticipant = sessionHolder.getAllParticipantsCount();
            LOGGER.i(Pair.create("VoipCallView", "displayAutoReconnectMessage"), "VOIP|VOIP_Call", "countParticipantInSession = " + countParticipantInSession
                    + "allParticipant = " + allParticipant);

            if (sessionHolder.getCallStatus() == 5 && countParticipantInSession < allParticipant) {
                LOGGER.i(Pair.create("VoipCallView", "displayAutoReconnectMessage"), "VOIP|VOIP_Call", "init timer event");
                sessionTransferring = false;
                updateTimerListener(sessionHolder);
            }
        }
    }

    public AppCompatImageButton getAcceptCallButton() {
        return acceptCallButton;
    }

    /**
     * Looks the session up again on each call; the accept click handler calls it several times, so
     * each check sees the session's latest state.
     */
    public STWVCall getCallWithID() {
        LOGGER.d(Pair.create("VoipCallView", "getCallWithID"), "VOIP|VOIP_Call", "mCurrentSessionID : " + sessionId);
        return STWCallManager.getInstance().getCallWithID(sessionId);
    }

    public String getCurrentSessionID() {
        return this.sessionId;
    }

    public boolean getIsDialerVisible() {
        return this.dialerVisible;
    }

    public boolean getIsSessionWithExternalNumber() {
        return this.sessionWithExternalNumber;
    }

    public AppCompatImageButton getMuteButton() {
        return muteButton;
    }

    public CircleImageView getOriginalImageView() {
        return originalImageView;
    }

    public AppCompatImageButton getRejectCallButton() {
        return rejectCallButton;
    }

    public AppCompatImageButton getSpeakerButton() {
        return speakerButton;
    }

    public SwapSessionListener getSwapSessionListener() {
        return swapSessionListener;
    }

    public AutoReconnectView getVoipAutoreconnectContainer() {
        return autoReconnectContainer;
    }

    public AutoReconnectView getVoipAutoreconnectSecondContainer() {
        return secondAutoReconnectContainer;
    }

    public VoipViewDelegate getVoipViewDelegate() {
        return viewDelegate;
    }

    /**
     * start user message view
     */
    public void startUserTryToReconnectMessage() {
        // Uses the same two banners as displayAutoReconnectMessage, but with the user-reconnect
        // label and no second line, and fades all three contact pictures to 0.3 alpha.
        LOGGER.d(Pair.create("VoipCallView", "displayUserTryToReconnectMessage"), "VOIP|VOIP_Call", "user try to reconnect");
        autoReconnectContainer.setVisibility(VISIBLE);
        secondAutoReconnectContainer.setVisibility(VISIBLE);
        autoReconnectContainer.setAutoReconnexionLabels(getResources().getString(R.string.voip_call_user_is_try_to_connect), null);
        secondAutoReconnectContainer.setAutoReconnexionLabels(getResources().getString(R.string.voip_call_user_is_try_to_connect), null);
        autoReconnectContainer.setVisibilityImageLoading(true);
        secondAutoReconnectContainer.setVisibilityImageLoading(true);
        originalImageView.setAlpha(.3f);
        firstImageView.setAlpha(.3f);
        secondImageView.setAlpha(.3f);
    }

    // Method to slide the button's Image View horizontally
    public void animateAcceptCallButtonHide() {
        // The animation targets the accept button and moves it from the reject button's width to
        // reject width + accept width + 15 pixels over 700 ms, but it is started on the reject
        // button. For example, with reject 200 and accept 180 the end value is 395.
        final AppCompatImageButton acceptButton = acceptCallButton;
        int rejectButtonWidth = rejectCallButton.getWidth();
        int width = acceptCallButton.getWidth();

        // animation to accept button from current position to end of
        // reject button
        final CameraPreviewAnimation animation = new CameraPreviewAnimation(acceptButton, rejectButtonWidth,
                rejectCallButton.getWidth() + width + 15);
        animation.setDuration(700);
        rejectCallButton.startAnimation(animation);
        // set listener to update the position of button
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                getAcceptCallButton().setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getAcceptCallButton().setVisibility(GONE);
            }
        });
    }

    public void enableConversationButton() {
        goToConversationButton.setEnabled(true);
    }

    public void enableHoldButton() {
        holdButton.setEnabled(true);
    }

    /**
     * Re-applies the delegate's mute selection, so the icon matches the actual mute state after
     * the button was disabled.
     */
    public void enableMuteButton() {
        muteButton.setEnabled(true);
        setSelectedMuteButton(viewDelegate.isMuteSelected());
    }

    /**
     * Reads the system speakerphone state so the button shows the real audio route, then enables
     * the button.
     */
    public void refreshSpeakerState() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        //noinspection ConstantConditions
        boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        speakerButton.setSelected(isSpeakerphoneOn);
        speakerButton.setEnabled(true);
    }

    /**
     * Touches the accept button only when it is visible, and enables it unless the session has an
     * external number; it never disables the button.
     */
    public void enableAcceptButtonIfReady(@NonNull STWVCall sessionHolder) {
        if (acceptCallButton.getVisibility() == VISIBLE) {
            final boolean enableAcceptButton = !sessionWithExternalNumber;

            if (enableAcceptButton) {
                acceptCallButton.setEnabled(true);
            }
        }
    }

    /**
     * Unless a transfer is in progress, replaces the animated dots with the accept icon and an
     * empty text until the first tick arrives.
     */
    @Override
    public void onCallTimeStart() {
        if (!sessionTransferring) {
            hideThreeDots();
            Drawable acceptDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_call_accept);
            messageCallText.setText("");
            messageCallText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, acceptDrawable, null);
        }
    }

    @Override
    public void onCallTimeStop() {
        networkQualityIndicator.setVisibility(GONE);
    }

    /**
     * The argument is the formatted time text written into the status line. Hold or transfer hides
     * the quality indicator; an ended session leaves the screen untouched so the end message
     * stays.
     */
    @Override
    public void onTick(@NonNull String millisUntilFinished) {
        if (sessionOnHold || sessionTransferring) {
            networkQualityIndicator.setVisibility(GONE);
        } else if (!sessionEnded) {
            networkQualityIndicator.setVisibility(VISIBLE);
            hideThreeDots();
            Drawable acceptDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_call_accept);
            messageCallText.setText(millisUntilFinished);
            messageCallText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, acceptDrawable, null);
        }
    }

    /**
     * Used to get the phone item from the sessionHolder,
     * falling back to the call transferor when none is found
     */
    public final PhoneItem getPhoneItemFromCall(@Nullable STWVCall currentSession) {
        if (currentSession == null) {
            return null;
        }
        // The cast to STWFreeCall means this only works with that session type; when no remote
        // item is found and a transferor is set, the transferor address is resolved instead.
        PhoneItem phoneItem = CallLauncher.getRemotePhoneItem((STWFreeCall) currentSession);
        if (phoneItem == null && !StringUtils.isEmpty(currentSession.getCallTransferor())) {
            String transferCallTo = currentSession.getCallTransferor();
            phoneItem = VoipCallUtil.getPhoneItemFromAddress(getContext(), transferCallTo);
        }
        LOGGER.d(Pair.create("VoipCallView", "getPhoneItemFromCall"), "VOIP|VOIP_Call", "phoneItem = " + phoneItem);
        return phoneItem;
    }

    /**
     * function to call in case of incoming call, to setup onClick event
     * on AcceptButton
     */
    public final void initAcceptButtonListener() {
        View.OnClickListener acceptButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LOGGER.i(Pair.create("VoipCallView", "initAcceptIncomingCallEvent"), "VOIP|VOIP_Call", "click on accept call button");
                if (getCallWithID() != null && (getCallWithID().getCallStatus() == 1 || getCallWithID().getCallStatus() == 2)) {
                    STWCallManager.getInstance().acceptCall(getContext(), getCallWithID(), null);

                    if (callAcceptedListener != null) {
                        callAcceptedListener.onCallAccepted();
                    }

                    if (getRejectCallButton() != null) {
                        // After accepting, reject does nothing on click until setViewIncall
                        // installs its stop-call listener.
                        getRejectCallButton().setOnClickListener(null);
                    }
                } else if (getCallWithID() != null && getCallWithID().getCallStatus() == 3) {
                    LOGGER.i(Pair.create("VoipCallView", "initAcceptIncomingCallEvent"), "THREAD", "transfer call is pressed, start VOIPSearchActivity");
                    startVoipSearchActivity(getCallWithID());
                }
            }
        };

        acceptCallButton.setOnClickListener(acceptButtonListener);
    }

    /**
     * Initializes the UI for the given session
     */
    public void initSession(@Nullable STWFreeCall currentSession) {
        LOGGER.d(Pair.create("VoipCallView", "initSession"), "VOIP|VOIP_Call", " initialize session");
        // Dispatches on the call status. After any branch it refreshes the speaker icon, the
        // single or double layout and the external-number view.
        switch (currentSession.getCallStatus()) {
            case 1:
            case 2:
                // Without a transferor the remote party comes from updateContactData; with one, a
                // participant other than the transfer target is picked below.
                if (StringUtils.isEmpty(currentSession.getCallTransferor())) {
                    updateContactData(currentSession);
                } else {
                    String transferCallTo = currentSession.getCallTransferor();

                    PhoneItem transferCallToParticipant = VoipCallUtil.getPhoneItemFromAddress(getContext(), transferCallTo);

                    ArrayList<PhoneItem> invitedParticipants = currentSession.getParticipantByState(3);
                    ArrayList<PhoneItem> earlyMediaParticipants = currentSession.getParticipantByState(5);
                    ArrayList<PhoneItem> partialReconnectingParticipants = currentSession.getParticipantByState(6);
                    ArrayList<PhoneItem> normalAndActiveParticipants = currentSession.getParticipantByState(7);

                    // The transfer target is removed from each list, and the first non-empty list
                    // in the order 3, 5, 6, 7 supplies the participant, falling back to the target
                    // itself. For example, with state 3 holding [T] and state 5 holding [P],
                    // removing T empties state 3, so P is chosen.
                    invitedParticipants.remove(transferCallToParticipant);
                    earlyMediaParticipants.remove(transferCallToParticipant);
                    partialReconnectingParticipants.remove(transferCallToParticipant);
                    normalAndActiveParticipants.remove(transferCallToParticipant);

                    PhoneItem currentParticipant = null;

                    if (!invitedParticipants.isEmpty()) {
                        currentParticipant = invitedParticipants.get(0);
                    } else if (!earlyMediaParticipants.isEmpty()) {
                        currentParticipant = earlyMediaParticipants.get(0);
                    } else if (!partialReconnectingParticipants.isEmpty()) {
                        currentParticipant = partialReconnectingParticipants.get(0);
                    } else if (!normalAndActiveParticipants.isEmpty()) {
                        currentParticipant = normalAndActiveParticipants.get(0);
                    }

                    PhoneItem phoneItem = currentParticipant != null ? currentParticipant : transferCallToParticipant;

                    if (phoneItem == null) {
                        LOGGER.w(Pair.create("VoipCallView", "updateTransferredParticipantInRingingState"), "VOIP|VOIP_Call", "phoneItem value : " + null);
                    } else {
                        ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);
                        String displayName;
                        if (contactItem != null) {
                            displayName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem);
                        } else {
                            displayName = phoneItem.getDisplayNumber();
                            originalImageView.setImageResource(R.drawable.contact_generic_man_4);
                        }
                        nameContactText.setText(displayName);

                        // update contact picture
                        String contactSystemId = phoneItem.getSystemContactId();
                        if (!StringUtils.isEmpty(contactSystemId)) {
                            final DefaultContactIconResources iconResources = ContactUtil.getDefaultIconResources(getContext());
                            // Unlike updateContactData, this branch calls loadContactPicture even
                            // when contactItem is null.
                            STWContactManager.getInstance().loadContactPicture(getContext(), DialogHelper.getPictureLoader(getContext()), originalImageView, contactItem, iconResources);

                            // blurred image
                            if (contactItem != null && !StringUtils.isEmpty(contactItem.getPhotoUri())) {
                                Bitmap contactBitmap = STWContactManager.getInstance().getContactPictureBitmap(getContext(), contactItem, iconResources);
                                if (contactBitmap != null) {
                                    Bitmap blurredBitmap = BitmapTransformer.getInstance().blur(getContext(), contactBitmap,
                                            3, contactItem.getPhotoUri());

                                    BitmapDrawable blurredBitmapDrawable = new BitmapDrawable(getResources(), blurredBitmap);

                                    blurredImageView.setImageDrawable(blurredBitmapDrawable);
                                }
                            } else {
                                blurredImageView.setImageDrawable(null);
                            }
                        }

                        if (currentSession.getParticipantByState(7).contains(phoneItem)) {
                            startUserTryToReconnectMessage();
                        }
                    }
                }

                // Order matters: setViewCalling enables buttons that checkOnHoldOrReconnecting may
                // then disable for a held or reconnecting session.
                setViewCalling(currentSession);
                checkOnHoldOrReconnecting(currentSession);
                break;
            case 3:
                setViewIncall(currentSession);
                checkOnHoldOrReconnecting(currentSession);
                break;
            case 5:
                setViewTransferredCall(currentSession);
                break;
            case 4:
                // Status 4 is drawn with reason 9, which setViewSessionEnded groups with the plain
                // call-ended text.
                setViewSessionEnded(9);
                break;
            default:
                break;
        }
        AudioOutputManager.voipTimerRegistry.updateSpeakerButton(speakerButton);
        updateDoubleSessionDisplay(STWCallManager.getInstance().getAllLiveAudioCalls());
        updateExternalNumberView();
    }

    /**
     * Used to initialize the contact in the second container
     */
    public final void initSessionInContainer(PhoneItem phoneItem, TextView textView, CircleImageView imageView) {
        if (phoneItem == null) {
            LOGGER.w(Pair.create("VoipCallView", "initSessionInContainer"), "VOIP|VOIP_Call", "phoneItem value : " + null);
            return;
        }
        ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);
        String displayName;
        if (contactItem != null) {
            displayName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem);
        } else {
            displayName = phoneItem.getDisplayNumber();
            imageView.setImageResource(R.drawable.contact_generic_man_4);
        }
        textView.setText(displayName);
        String contactSystemId = phoneItem.getSystemContactId();
        if (!StringUtils.isEmpty(contactSystemId)) {
            final DefaultContactIconResources iconResources = ContactUtil.getDefaultIconResources(getContext());
            STWContactManager.getInstance().loadContactPicture(getContext(), DialogHelper.getPictureLoader(getContext()), imageView, contactItem, iconResources);
        }
    }

    public void setCallAccepted(@NonNull CallAcceptedListener listener) {
        this.callAcceptedListener = listener;
    }

    /**
     * Must run before the session-specific methods, since they all look the session up by this id;
     * the id is also passed to the delegate before the buttons and speaker icon are refreshed.
     */
    public void setCurrentSessionID(@NonNull String session) {
        this.sessionId = session;
        viewDelegate.setSessionId(session);

        updateCallButtons();

        AudioOutputManager.voipTimerRegistry.updateSpeakerButton(speakerButton);
    }

    public void setDialerButtonSelected(boolean selected) {
        dialerButton.setSelected(selected);
    }

    public void setDialerVisibility(int visibility) {
        dialerDtmfLayout.setVisibility(visibility);
    }

    public void setHandlerActionIdle(Handler handler) {
        this.handlerActionIdle = handler;
    }

    public void setIsDialerVisible(boolean isDialerVisible) {
        this.dialerVisible = isDialerVisible;
    }

    public void setIsSessionEnded(boolean isSessionEnded) {
        this.sessionEnded = isSessionEnded;
    }

    public void setIsSessionOnHold(boolean sessionOnHold) {
        this.sessionOnHold = sessionOnHold;
    }

    public void setIsSessionWithExternalNumber(boolean withExternalNumber) {
        this.sessionWithExternalNumber = withExternalNumber;
    }

    public void setLayoutVoipContactContainerVisibility(int visibility) {
        contactContainer.setVisibility(visibility);
    }

    public void setMergeCallsStarted(boolean started) {
        mergeCallsStarted = started;
    }

    public void setSelectedMuteButton(boolean selected) {
        muteButton.setSelected(selected);
    }

    /**
     * Updates the UI when the current session is put on hold.
     *
     * @param sessionHolder the session put on hold
     */
    public void setSessionOnHold(@Nullable STWFreeCall sessionHolder) {
        LOGGER.d(Pair.create("VoipCallView", "setSessionOnHold"), "VOIP|VOIP_Call", " received session on hold");
        if (sessionHolder == null) {
            LOGGER.w(Pair.create("VoipCallView", "setSessionOnHold"), "VOIP|VOIP_Call", "sessionHolder is null");
            return;
        }
        if (!sessionHolder.getSessionIdentifier().equals(sessionId)) {
            LOGGER.w(Pair.create("VoipCallView", "setSessionOnHold"), "VOIP|VOIP_Call", "Second session is onHold, not the current one");
            return;
        }
        if (!sessionHolder.isSessionOnHold()) {
            LOGGER.w(Pair.create("VoipCallView", "setSessionOnHold"), "VOIP|VOIP_Call", "Session is not on hold do not update the UI");
            return;
        }
        if (sessionTransferring) {
            LOGGER.w(Pair.create("VoipCallView", "setSessionOnHold"), "VOIP|VOIP_Call", "Call is in transfer do not update the UI");
            return;
        }

        updateViewOnHold(sessionHolder);

        // disable interaction
        networkQualityIndicator.setVisibility(GONE);
        hideThreeDots();

        disableMuteButton();
        disableSpeakerButton();

        if (acceptCallButton.getVisibility() == VISIBLE) {
            acceptCallButton.setEnabled(false);
        }

        // updateExternalNumberView may make the dialer button visible, so it is disabled right
        // after.
        updateExternalNumberView();
        dialerButton.setEnabled(false);
        sessionOnHold = true;
    }

    /**
     * The Callback function when the session resume from hold state
     *
     * @param sessionHolder the resumed session
     */
    public void setSessionResumed(@Nullable STWFreeCall sessionHolder) {
        LOGGER.d(Pair.create("VoipCallView", "setSessionResumed"), "VOIP|VOIP_Call", " received session resume");
        if (sessionHolder == null) {
            LOGGER.w(Pair.create("VoipCallView", "setSessionResumed"), "VOIP|VOIP_Call", "sessionHolder is null");
            return;
        }

        // The toast and updateViewOnHold run before the session-id check, so a background
        // session's resume can still show a toast; updateViewOnHold itself ignores sessions other
        // than the current one.
        showSessionOnHoldToast(sessionHolder);

        updateViewOnHold(sessionHolder);

        if (!sessionHolder.getSessionIdentifier().equals(sessionId)) {
            LOGGER.w(Pair.create("VoipCallView", "setSessionResumed"), "VOIP|VOIP_Call", "Session was not resumed this callback is for the background session not the current one");
            return;
        }
        if (sessionHolder.isSessionOnHold()) {
            LOGGER.w(Pair.create("VoipCallView", "setSessionResumed"), "VOIP|VOIP_Call", "Session is on hold");
            return;
        }
        // An outgoing session still at status 5 shows the transfer view instead of re-enabling
        // controls.
        if (sessionHolder.isSessionOutgoing() && sessionHolder.getCallStatus() == 5) {
            LOGGER.d(Pair.create("VoipCallView", "setSessionResumed"), "VOIP|VOIP_Call", "The outgoing sessionHolder is still in transfer state");
            setSessionTransferred(sessionHolder);
            return;
        }

        holdButton.setImageResource(R.drawable.voip_hold_selector);
        refreshSpeakerState();
        enableMuteButton();
        moreOptionsButton.setEnabled(true);
        enableAcceptButtonIfReady(sessionHolder);
        updateExternalNumberView();
        dialerButton.setEnabled(true);
        sessionOnHold = false;
    }

    /**
     * Updates the UI when the ongoing session is being transferred.
     *
     * @param sessionHolder the session being transferred
     */
    public void setSessionTransferred(@Nullable STWFreeCall sessionHolder) {
        LOGGER.d(Pair.create("VoipCallView", "setSessionTransferred"), "VOIP|VOIP_Call", " Ongoing session is transferred");
        if (sessionHolder == null) {
            LOGGER.w(Pair.create("VoipCallView", "setSessionTransferred"), "VOIP|VOIP_Call", "sessionHolder is null");
            return;
        }
        networkQualityIndicator.setVisibility(GONE);
        setStatusText(getContext().getString(R.string.voip_call_transfer_session_in_transfer), null);
        hideThreeDots();

        disableMuteButton();
        disableSpeakerButton();

        sessionTransferring = true;
    }

    public void setSessionTransferring(boolean isTransferring) {
        this.sessionTransferring = isTransferring;
    }

    public void setSwapSessionListener(@Nullable SwapSessionListener swapSessionListener) {
        this.swapSessionListener = swapSessionListener;
    }

    /**
     * Used to update view for forwarded call.
     */
    public void setViewCallForwarded(final int reason, @Nullable final STWFreeCall sessionHolder) {
        LOGGER.d(Pair.create("VoipCallView", "setViewCallForwarded"), "VOIP|VOIP_Call", "reason : " + reason);
        if (handlerActionIdle != null) {
            return;
        }
        hideThreeDots();
        switch (reason) {
            case 2:
                LOGGER.d(Pair.create("VoipCallView", "setViewCallForwarded"), "VOIP|VOIP_Call", "updateUI => reason : UNANSWERING");
                setStatusText(getContext().getString(R.string.voip_status_no_answer), null);
                break;

            case 3:
                LOGGER.d(Pair.create("VoipCallView", "setViewSessionEnded"), "VOIP|VOIP_Call", "updateUI => reason : DECLINED");
                setStatusText(getContext().getString(R.string.voip_status_contact_declined), null);
                break;

            case 4:
                LOGGER.d(Pair.create("VoipCallView", "setViewCallForwarded"), "VOIP|VOIP_Call", "updateUI ==> reason : BUSY");
                setStatusText(getContext().getString(R.string.voip_status_contact_busy), null);
                break;

            default:
                LOGGER.d(Pair.create("VoipCallView", "setViewCallForwarded"), "VOIP|VOIP_Call", "updateUI reason : others");
                messageCallText.setText("");
                messageCallText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
        if (handlerActionIdle == null) {
            handlerActionIdle = new Handler();
            handlerActionIdle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared before the refresh so that a later forward or end event can post
                    // again.
                    setHandlerActionIdle(null);
                    if (sessionEnded) {
                        return;
                    }
                    LOGGER.d(Pair.create("VoipCallView", "setViewCallForwarded"), "VOIP|VOIP_Call", "Session is forwarded");
                    updateTransferredParticipant(sessionHolder);
                    setViewCalling(sessionHolder);
                    checkOnHoldOrReconnecting(sessionHolder);
                    startThreeDotsAnimation();
                    // Clears the transfer flag, so the timer text can appear again on the next
                    // tick.
                    setSessionTransferring(false);
                }
            }, TimeUnit.SECONDS.toMillis(1));
        }
    }

    /**
     * Called on call state calling (outgoing or incoming).
     */
    public void setViewCalling(@Nullable STWFreeCall sessionHolder) {
        if (sessionHolder == null) {
            LOGGER.d(Pair.create("VoipCallView", "setViewCalling"), "VOIP|VOIP_Call", " SessionHolder is null  !!! ");
            return;
        }
        LOGGER.d(Pair.create("VoipCallView", "setViewCalling"), "VOIP|VOIP_Call", " call to calling state");
        String transferCallTo = sessionHolder.getCallTransferor();

        disableHoldButton();
        if (sessionHolder.isSessionOutgoing()) {
            startThreeDotsAnimation();

            // The forwarded label is shown only for an outgoing session with a transferor; nothing
            // in this method hides it again.
            if (!StringUtils.isEmpty(transferCallTo)) {
                forwardedText.setVisibility(VISIBLE);
                forwardedText.setText(getContext().getString(R.string.voip_call_forward_call_is_forwarded));
            }
            setStatusText(getContext().getString(R.string.voip_status_calling), null);
            acceptCallButton.setVisibility(GONE);
            rejectCallButton.setVisibility(VISIBLE);
            rejectCallButton.setEnabled(true);
            rejectCallButton.setOnClickListener(new CancelCallClickListener(this));
            enableConversationButton();
            refreshSpeakerState();
            enableMuteButton();
            moreOptionsButton.setEnabled(false);
            dialerButton.setEnabled(false);
        } else {
            startThreeDotsAnimation();

            if (StringUtils.isEmpty(transferCallTo)) {
                setStatusText(getContext().getString(R.string.voip_status_incoming_call), null);
            } else {
                PhoneItem callTransferTo = VoipCallUtil.getPhoneItemFromAddress(getContext(), transferCallTo);
                ContactItem transferredToContactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(MainApplication.getContext(), callTransferTo);
                // When the transfer source matches no contact, the status text keeps whatever it
                // showed before.
                if (transferredToContactItem != null) {
                    String err = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), transferredToContactItem);
                    setStatusText(getContext().getString(R.string.voip_call_transfer_incoming_transferred_call, err), null);
                }
            }
            acceptCallButton.setVisibility(VISIBLE);
            rejectCallButton.setVisibility(VISIBLE);
            boolean existOngoingCellularCall = STWCallManager.getInstance().existOngoingCellularCall();
            boolean existOngoingConferenceCall = ConferenceCallUtils.existOngoingConferenceCall();
            LOGGER.d(Pair.create("VoipCallView", "setViewCalling"), "VOIP|VOIP_Walkie_Talkie", "existOngoingCellularCall = " + existOngoingCellularCall + ", existOngoingConferenceCall = " + existOngoingConferenceCall);
            // Only status 1 can be blocked: an ongoing cellular or conference call greys the
            // accept button to half alpha and gives it the blocking listener; otherwise the normal
            // accept listener is installed.
            if (sessionHolder.getCallStatus() == 1 && (existOngoingCellularCall || existOngoingConferenceCall)) {
                acceptCallButton.setAlpha(0.5f);
                acceptCallButton.setOnClickListener(new AcceptCallBlockedListener(this));
            } else {
                acceptCallButton.setAlpha(1f);
                initAcceptButtonListener();
            }
            rejectCallButton.setOnClickListener(new RejectCallClickListener(this));
        }
    }

    /**
     * Called on call state in-call.
     */
    public void setViewIncall(@Nullable STWFreeCall sessionHolder) {
        LOGGER.d(Pair.create("VoipCallView", "setViewIncall"), "VOIP", "mCurrentSessionID : " + sessionId);
        // Computed before anything else so that the hold state can be applied at the end, after
        // the enables below.
        sessionOnHold = sessionHolder != null && sessionHolder.isSessionOnHold();
        updateTimerListener(sessionHolder);

        if (CallLauncher.isMergeCallEnabled()) {
            mergeCallButton.setVisibility(VISIBLE);
        } else {
            mergeCallButton.setVisibility(GONE);
        }

        if (!StringUtils.isEmpty(sessionHolder.getCallTransferor())) {
            updateTransferredParticipant(sessionHolder);
        } else {
            updateContactData(sessionHolder);
        }

        sessionTransferring = false;
        acceptCallButton.setVisibility(GONE);

        // True when attending, on-hold and reconnecting participants add up to exactly one. For
        // example, 1 + 0 + 0 makes an incoming status-3 session eligible to turn the accept button
        // into the transfer button.
        boolean numberOfPartInSession = (sessionHolder.getAttendingParticipantsCount() + sessionHolder.getOnHoldParticipantsCount() +
                sessionHolder.getReconnectingParticipantsCount()) == 1;
        if (!sessionHolder.isSessionOutgoing()) {
            if (numberOfPartInSession && sessionHolder.getCallStatus() == 3) {
                if (STWCallManager.getInstance().isCallTransferEnabled(getContext()) && canTransferCall(sessionHolder)) {
                    acceptCallButton.setVisibility(VISIBLE);
                    acceptCallButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_button_respond_selector));
                    acceptCallButton.setImageResource(R.drawable.voip_call_transfer_selector);
                } else {
                    acceptCallButton.setVisibility(GONE);
                }
            } else {
                acceptCallButton.setVisibility(GONE);
            }
        }
        enableAcceptButtonIfReady(sessionHolder);

        updateExternalNumberView();
        rejectCallButton.setVisibility(VISIBLE);
        forwardedText.setVisibility(GONE);
        enableMuteButton();
        refreshSpeakerState();
        enableConversationButton();
        updateCallButtons();
        enableHoldButton();
        moreOptionsButton.setEnabled(true);
        dialerButton.setEnabled(true);
        backButton.setEnabled(true);
        rejectCallButton.setEnabled(true);
        // In-call, reject ends the call through stopCall on the freshly looked-up session.
        rejectCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LOGGER.d(Pair.create("VoipCallView", "setViewIncall"), "VOIP|VOIP_Call", "Stop Call Button is pressed (STATUS_INCALL)");
                STWCallManager.getInstance().stopCall(getContext(), getCallWithID());
            }
        });
        // Applied after all the enables above so that a held session ends with mute, speaker and
        // dialer disabled; transferring was already cleared, so the guard in setSessionOnHold lets
        // it through.
        if (sessionOnHold) {
            setSessionOnHold(sessionHolder);
        }
        checkQos(sessionHolder);
        AudioOutputManager.voipTimerRegistry.updateSpeakerButton(speakerButton);
        // Re-installs the accept listener so that a click on the transfer button reaches the
        // status-3 branch.
        initAcceptButtonListener();
    }

    /**
     * A second call while the finish is pending and the session is already ended is ignored. A
     * pending forward runnable is cancelled, so it cannot redraw the screen after the end. After
     * the reason text is set, every control is disabled, and two seconds later the host activity
     * is finished.
     */
    public void setViewSessionEnded(final int reason) {
        if (handlerActionIdle != null && sessionEnded) {
            return;
        }
        if (handlerActionIdle != null) {
            handlerActionIdle.removeCallbacksAndMessages(null);
            handlerActionIdle = null;
        }
        sessionEnded = true;
        autoReconnectContainer.setVisibility(GONE);
        secondAutoReconnectContainer.setVisibility(GONE);
        hideThreeDots();
        switch (reason) {
            case 2:
                LOGGER.d(Pair.create("VoipCallView", "setViewSessionEnded"), "VOIP|VOIP_Call", "updateUI => VOIP_CALL_STATUS_IDLE with reason : UNANSWERING");
                setStatusText(getContext().getString(R.string.voip_status_no_answer), null);

                break;
            case 3:
                LOGGER.d(Pair.create("VoipCallView", "setViewSessionEnded"), "VOIP|VOIP_Call", "updateUI => VOIP_CALL_STATUS_IDLE with reason : DECLINED");
                setStatusText(getContext().getString(R.string.voip_status_contact_declined), null);

                break;
            case 4:
                LOGGER.d(Pair.create("VoipCallView", "setViewSessionEnded"), "VOIP|VOIP_Call", "updateUI => VOIP_CALL_STATUS_IDLE with reason : BUSY");
                setStatusText(getContext().getString(R.string.voip_status_contact_busy), null);

                break;
            case -1:
            case 1:
            case 5:
            case 9:
                setStatusText(getContext().getString(R.string.voip_status_call_ended), null);
                break;
            case 6:
                LOGGER.d(Pair.create("VoipCallView", "setViewSessionEnded"), "VOIP|VOIP_Call", "updateUI => VOIP_CALL_STATUS_IDLE with reason : CUG_DENIED");
                setStatusText(getContext().getString(R.string.voip_call_one_contact_invited_not_allowed), null);
                break;
            case 7:
                LOGGER.d(Pair.create("VoipCallView", "setViewSessionEnded"), "VOIP|VOIP_Call", "updateUI => VOIP_CALL_STATUS_IDLE with reason : CUG_DENIED");
                setStatusText(getContext().getString(R.string.voip_call_one_contact_invited_not_allowed), null);

                break;
            case 8:
                LOGGER.d(Pair.create("VoipCallView", "setViewSessionEnded"), "VOIP|VOIP_Call", "updateUI => VOIP_CALL_STATUS_IDLE with reason : NO_NETWORK");
                // The no-network text is appended directly to the call-ended text, with nothing in
                // between.
                setStatusText(getContext().getString(R.string.voip_status_call_ended) + getContext().getString(R.string.voip_call_status_no_network), null);
                break;
            default:
                LOGGER.d(Pair.create("VoipCallView", "setViewSessionEnded"), "VOIP|VOIP_Call", "updateUI => VOIP_CALL_STATUS_IDLE with reason : others");
                messageCallText.setText("");
                messageCallText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                break;
        }

        acceptCallButton.setEnabled(false);
        rejectCallButton.setEnabled(false);
        backButton.setEnabled(false);
        muteButton.setEnabled(false);
        speakerButton.setEnabled(false);
        goToConversationButton.setEnabled(false);
        moreOptionsButton.setEnabled(false);
        holdButton.setEnabled(false);
        dialerButton.setEnabled(false);
        hideThreeDots();
        if (handlerActionIdle == null) {
            handlerActionIdle = new Handler();
            handlerActionIdle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LOGGER.d(Pair.create("VoipCallView", "setViewSessionEnded"), "VOIP|VOIP_Call", "finish baseVoipActivity if exist");
                    ((BaseVoipActivity) getContext()).finish();
                    setHandlerActionIdle(null);
                }
            }, TimeUnit.SECONDS.toMillis(2));
        }
    }

    /**
     * Called on call state transferred
     */
    public void setViewTransferredCall(@Nullable STWFreeCall sessionHolder) {
        LOGGER.d(Pair.create("VoipCallView", "setViewTransferredcall"), "VOIP", "mCurrentSessionID : " + sessionId);
        if (sessionHolder == null) {
            LOGGER.w(Pair.create("VoipCallView", "setViewTransferredcall"), "VOIP", "sessionHolder is null");
            return;
        }
        final String loggedAccountNumber = STWAccountManager.getInstance().getAccountPhoneNumber(getContext());
        final PhoneItem callTransferorItem = VoipCallUtil.getPhoneItemFromAddress(getContext(), sessionHolder.getCallTransferor());

        // Without a resolvable transferor the method returns before changing any view.
        if (callTransferorItem == null) {
            LOGGER.w(Pair.create("VoipCallView", "setViewTransferredcall"), "VOIP", "callTransferor phoneItem is null");
            return;
        }

        acceptCallButton.setVisibility(GONE);

        forwardedText.setVisibility(GONE);

        sessionWithExternalNumber = isSessionWithExternal(sessionId);

        if (!sessionHolder.isSessionOutgoing()) {
            if (!StringUtils.isEmpty(loggedAccountNumber) && loggedAccountNumber.equals(callTransferorItem.getInternationalNumber())) {
                if (sessionHolder.getCallStatus() == 5) {
                    if (sessionHolder.getInvitedParticipantsCount() == 1) {
                        startThreeDotsAnimation();
                        setStatusText(getContext().getString(R.string.voip_status_calling), null);
                        sessionTransferring = true;
                    } else {
                        sessionTransferring = false;
                    }
                    updateTimerListener(sessionHolder);
                } else if (sessionHolder.getCallStatus() == 3) {
                    sessionTransferring = false;
                    if (sessionHolder.getAttendingParticipantsCount() + sessionHolder.getOnHoldParticipantsCount()+
                            sessionHolder.getReconnectingParticipantsCount() == 1) {
                        if (STWCallManager.getInstance().isCallTransferEnabled(getContext()) && canTransferCall(sessionHolder)
                                && !sessionWithExternalNumber) {
                            acceptCallButton.setVisibility(VISIBLE);
                            acceptCallButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_white_button_respond_selector));
                            acceptCallButton.setImageResource(R.drawable.voip_call_transfer_selector);
                        } else {
                            acceptCallButton.setVisibility(GONE);
                        }
                    } else {
                        acceptCallButton.setVisibility(GONE);
                    }
                }
            } else {
                sessionTransferring = false;
                updateTimerListener(sessionHolder);
            }
        } else {
            if (sessionHolder.getCallStatus() == 5) {
                setSessionTransferred(sessionHolder);
                updateTimerListener(sessionHolder);
            } else if (sessionHolder.getCallStatus() == 3) {
                sessionTransferring = false;
            }
        }

        // sessionOnHold is read again at 1424 after the other updates, and that later value
        // decides whether setSessionOnHold runs.
        sessionOnHold = sessionHolder.isSessionOnHold();

        updateTransferredParticipant(sessionHolder);
        updateExternalNumberView();
        rejectCallButton.setVisibility(VISIBLE);
        enableMuteButton();
        refreshSpeakerState();
        enableConversationButton();
        updateCallButtons();
        enableAcceptButtonIfReady(sessionHolder);

        // Hold and dialer follow the transfer flag: both are disabled while a transfer is in
        // progress.
        if (sessionTransferring) {
            disableHoldButton();
        } else {
            enableHoldButton();
        }
        dialerButton.setEnabled(!sessionTransferring);
        backButton.setEnabled(true);
        rejectCallButton.setEnabled(true);
        rejectCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LOGGER.d(Pair.create("VoipCallView", "setViewTransferredcall"), "VOIP|VOIP_Call", "Stop Call Button is pressed (STATUS_INCALL)");
                STWCallManager.getInstance().stopCall(getContext(), getCallWithID());
            }
        });

        checkQos(sessionHolder);

        AudioOutputManager.voipTimerRegistry.updateSpeakerButton(speakerButton);

        sessionOnHold = sessionHolder.isSessionOnHold();
        LOGGER.d(Pair.create("VoipCallView", "setViewTransferredcall"), "VOIP|VOIP_Call", "mIsSessionOnHold : " + sessionOnHold);
        if (sessionOnHold) {
            setSessionOnHold(sessionHolder);
        }
    }

    /**
     * Unregisters this view before registering it again, so repeated calls re-register instead of
     * adding a second copy, provided that unregister removes this observer.
     */
    public final void updateTimerListener(STWVCall sessionHolder) {
        if (sessionHolder != null) {
            sessionHolder.unregisterForVoipCallTimerListener(this);
        }

        if (sessionHolder != null) {
            sessionHolder.registerForVoipCallTimerListener(this);
        }
    }

    /**
     * Builds the participant list from states 5, 6, 7 and 3 through a HashSet, which drops
     * duplicate PhoneItems but loses the order. It then starts VoipSearchActivity with select mode
     * 24, the call type, that list, an empty thread list and this session id.
     */
    private void startVoipSearchActivity(STWVCall sessionHolder) {
        if (sessionHolder == null) {
            LOGGER.w(Pair.create("VoipCallView", "startVoipSearchActivity"), "CUSTOM_VIEW", " sessionHolder is null ");
            return;
        }
        Set<PhoneItem> arrayParticipantsSet = new HashSet<>();

        ArrayList<PhoneItem> inviteParticipants = sessionHolder.getParticipantByState(5);
        if (DialogHelper.isNotEmpty(inviteParticipants)) {
            arrayParticipantsSet.addAll(inviteParticipants);
        }
        ArrayList<PhoneItem> earlyMediaParticipants = sessionHolder.getParticipantByState(6);
        if (DialogHelper.isNotEmpty(earlyMediaParticipants)) {
            arrayParticipantsSet.addAll(earlyMediaParticipants);
        }
        ArrayList<PhoneItem> reconnectingParticipants = sessionHolder.getParticipantByState(7);
        if (DialogHelper.isNotEmpty(reconnectingParticipants)) {
            arrayParticipantsSet.addAll(reconnectingParticipants);
        }
        ArrayList<PhoneItem> acceptParticipants = sessionHolder.getParticipantByState(3);
        if (DialogHelper.isNotEmpty(acceptParticipants)) {
            arrayParticipantsSet.addAll(acceptParticipants);
        }

        ArrayList<PhoneItem> actualParticipantsList = new ArrayList<>(arrayParticipantsSet);
        ArrayList<ThreadItem> allGroupsAndChatConversationsList = new ArrayList<>();

        Intent intent = new Intent(getContext(), VoipSearchActivity.class);
        intent.putExtra("contact_select_mode", 24);
        intent.putExtra("call_type", sessionHolder.getCurrentCallType());
        intent.putParcelableArrayListExtra("data_voip_participant_list", actualParticipantsList);
        intent.putParcelableArrayListExtra("data_voip_group_in_thread_list", allGroupsAndChatConversationsList);
        intent.putExtra("session_id", sessionId);
        getContext().startActivity(intent);
    }

    /**
     * A missing session counts as not external, so callers then treat it like an internal call.
     */
    public boolean isSessionWithExternal(String sessionId) {
        STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID(sessionId);
        if (sessionHolder == null) {
            LOGGER.e(Pair.create("VoipCallView", "isSessionWithExternal"), "VOIP|VOIP_Call", "sessionHolder is null !!");
            return false;
        }
        return sessionHolder.isSessionTransferredToExternal();
    }

    /**
     * Returns false when sharing video is globally forbidden, and true when there is no session id
     * or session. If the session's group thread, or else the thread of its stored session item, is
     * found, the result is whether that thread's call type is 0. Only when no thread is found does
     * an external number give false. For example, a session with no group and no thread item on an
     * internal number returns true.
     */
    public boolean isVideoStreamingAllowed() {
        // video button is not allowed when sharing video is forbidden
        boolean isShareVideoStreamingAllowed = STWCallManager.getInstance().isShareVideoStreamingAllowed(getContext());
        LOGGER.d(Pair.create("VoipCallView", "isVideoStreamingAllowed"), "MESSAGE", "Video streaming is enabled:" + isShareVideoStreamingAllowed);
        // hide button
        if (!isShareVideoStreamingAllowed) return false;

        boolean videoStreaming = true;

        if (StringUtils.isEmpty(sessionId)) {
            LOGGER.w(Pair.create("VoipCallView", "isVideoStreamingAllowed"), "VOIP", "mCurrentSessionID is null");
            return videoStreaming;
        }

        STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID(sessionId);

        if (sessionHolder == null) {
            LOGGER.w(Pair.create("VoipCallView", "isVideoStreamingAllowed"), "VOIP", "sessionHolder is null");
            return videoStreaming;
        }

        if (!StringUtils.isEmpty(sessionHolder.getGroupId())) {
            LOGGER.d(Pair.create("VoipCallView", "isVideoStreamingAllowed"), "VOIP", " groupId value : " + sessionHolder.getGroupId());
            ThreadItem threadItem = STWMessagingManager.getInstance().getConversationByGroupId(getContext(), sessionHolder.getGroupId());
            if (threadItem != null) {
                videoStreaming = threadItem.getThreadCallType() == 0;
                return videoStreaming;
            }
        }

        VoipSessionItem activeVoipSessionItem = STWCallManager.getInstance().getVoipSessionById(getContext(), sessionId);

        if (activeVoipSessionItem != null) {
            String currentThreadId = activeVoipSessionItem.getThreadId();
            if (!StringUtils.isEmpty(currentThreadId)) {
                LOGGER.d(Pair.create("VoipCallView", "isVideoStreamingAllowed"), "VOIP", "threadId value :" + currentThreadId);
                ThreadItem threadItem = STWMessagingManager.getInstance().getConversationById(getContext(), currentThreadId);
                if (threadItem != null) {
                    videoStreaming = threadItem.getThreadCallType() == 0;
                    return videoStreaming;
                }
            } else {
                LOGGER.w(Pair.create("VoipCallView", "isVideoStreamingAllowed"), "VOIP", "threadId is null");
            }
        } else {
            LOGGER.w(Pair.create("VoipCallView", "isVideoStreamingAllowed"), "VOIP", "voipSessionItem is null");
        }

        // Disable video streaming when the session is with an external number
        if (sessionWithExternalNumber) {
            return false;
        }
        return videoStreaming;
    }

    /**
     * Asks the shared audio output manager to re-evaluate the route, then redraws the speaker
     * button from it.
     */
    public void refreshAudioOutputOption() {
        LOGGER.i(Pair.create("VoipCallView", "refreshAudioOutputOption"), "VOIP|VOIP_Call", "audioOutputOption = ");
        AudioOutputManager audioOutputManager = AudioOutputManager.voipTimerRegistry;
        audioOutputManager.refreshAudioOutput(getContext());
        audioOutputManager.updateSpeakerButton(speakerButton);
    }

    public void releaseResources() {
    }

    /**
     * Updates the indicator only while it is visible, which is after the first tick, when no hold
     * or transfer is in progress.
     */
    public void checkQos(@NonNull STWVCall sessionHolder) {
        if (networkQualityIndicator != null && networkQualityIndicator.getVisibility() == VISIBLE) {
            int qosIndicator = sessionHolder.getQosIndicator();
            LOGGER.d(Pair.create("VoipCallView", "onCheckQos"), "VOIP|VOIP_Call", "qosIndicator value : " + qosIndicator);
            networkQualityIndicator.setQosIndicator(qosIndicator);
        }
    }

    /**
     * The null check allows calls from paths that run before the dots view is bound.
     */
    public final void hideThreeDots() {
        if (threeDotsView != null) {
            threeDotsView.stopDotsAnimation();
            threeDotsView.setVisibility(GONE);
        }
    }

    /**
     * Writes the message and clears every compound drawable, which removes the accept icon placed
     * by onTick or onCallTimeStart.
     */
    public final void setStatusText(String message, Drawable icon) {
        messageCallText.setText(message);
        messageCallText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }
}
