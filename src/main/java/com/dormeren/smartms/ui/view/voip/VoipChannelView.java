/*
 * Drives the screen of a push-to-talk channel call: the info text, push button, participant strip,
 * blurred background and the header buttons for details, geolocation, video, speaker, options and
 * emergency. The host first calls setCurrentSessionID, which creates the participant adapter when
 * the call status is 3. It then forwards call events to the matching set… methods: calling, in
 * call, hold, resume, reconnecting, participant joined, left, on hold or resumed, and session
 * ended. Each handler looks the call up again in STWCallManager by currentSessionID, edits
 * ConferenceParticipantAdapter directly or through its methods, and then rechecks which buttons
 * are enabled. Floor-grant timer stops arrive through the observer interface once setViewIncall
 * registers this view.
 */
package com.dormeren.smartms.ui.view.voip;

import text.StringFormatter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.data.notification.voip.NotificationUserTalkingHigherPriority;
import com.dormeren.smartms.lib.core.api.call.FloorGrantedPercentProgressObserver;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.call.STWRequestParticipantListListener;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyManager;
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.VoipChannelItem;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.activity.BaseVoipActivity;
import com.dormeren.smartms.ui.activity.ChannelActivity;
import com.dormeren.smartms.ui.view.AnimatedVoiceVolumeDots;
import com.dormeren.smartms.ui.view.SwSwitch;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;
import com.dormeren.smartms.ui.view.ToggleStateListener;
import com.dormeren.smartms.ui.view.emergencyAlert.EmergencyAlertCallButton;
import com.teamontherun.R;

import logging.LogHelper;
import app.client.core.model.voip.ParticipantGroups;
import app.util.CommonUtil;
import app.config7.AppConfig;
import preferences.PreferenceHelper;
import app.client.core.ui.adapter.ConferenceParticipantAdapter;
import com.dormeren.smartms.voip.ui.fragment.VoipSessionContactsDetailDialogFragmentKt;
import app.media.AudioOutputManager;
import app.core.client.ui.view.channel.delegate.VoipViewDelegate2;
import app.core.client.ui.view.channel.SpeakerClickListener3;
import app.core.client.ui.view.channel.EmergencyEndClickListener;
import app.core.client.ui.view.channel.ContactDetailsClickListener2;
import app.geolocation.map.GeolocationClickListener;
import app.core.client.ui.view.channel.BackClickListener3;
import app.core.client.ui.view.channel.MoreOptionsClickListener2;
import app.core.client.ui.view.channel.VideoStreamingClickListener2;
import com.dormeren.smartms.ui.view.emergencyAlert.EmergencyAlertListener;
import app.util.StringUtils;
import app.client.core.util.CallLauncher;
import com.dormeren.smartms.voip.util.ChannelSwitchActions;
import app.util.VoipCallUtil;
import app.client.core.util.ContactIconUtils;
import app.util.ContactUtil;
import app.util.ViewHelper;
import app.util.DateUtils2;
import app.core.client.util.BitmapTransformer;
import app.timer.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A RelativeLayout built from view_voip_channel that acts as the
 * FloorGrantedPercentProgressObserver for its call, so the call can report the end of a floor
 * grant directly to it.
 */
public class VoipChannelView extends RelativeLayout implements FloorGrantedPercentProgressObserver {

    /**
     * Helper handed the session ID in setCurrentSessionID. initAdapter reads its large-group flag
     * and priorities map, and the video streaming path uses it to open the streaming screens.
     */
    public VoipViewDelegate2 voipViewDelegate;


    public AppCompatImageView blurredBackground;
    public RecyclerView contactsView;
    public PushButtonView pushButton;
    public VoipWalkieTalkieInfoTextView infoTextView;
    /**
     * Key into STWCallManager for every lookup here. It is null until setCurrentSessionID runs,
     * and getChannelID dereferences it, so methods that derive the channel ID need a session to be
     * set first.
     */
    public String currentSessionID;
    /**
     * Null until initAdapter builds it for a started call that is not a large group. Most methods
     * that use it check for null first and skip the list update in that case.
     * getContactViewContainerInvitedPhoneList does not check.
     */
    public ConferenceParticipantAdapter contactsAdapter;
    public AppCompatImageButton backButton, contactDetailsButton,geolocationButton, videoStreamingButton, speakerButton, moreOptionsButton,emergencyEndButton;
    public NetworkQualityIndicatorView networkQualityIndicator;
    public SwSwitch toggleSwitch;
    /**
     * Non-null while the delayed close posted by setViewSessionEnded is pending. That method
     * checks it so a second end event does not post a second close.
     */
    public Handler idleHandler = null;
    public NotificationUserTalkingHigherPriority userTalkingHigherPriority;
    public AnimatedVoiceVolumeDots volumeDots;
    public EmergencyAlertCallButton emergencyCallButton;

    /**
     * Dialog tracked so refreshOptionButtonVisibility can dismiss it and clear the reference when
     * the more-options button is hidden.
     */
    public AlertDialog dialog;

    /**
     * The two-argument and one-argument constructors both lead here, so the inflation and listener
     * wiring run exactly once for each instance.
     */
    public VoipChannelView(@NonNull Context context, @NonNull AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoipChannelView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Field initializers such as checkedChangeListener run right after super() and before the rest
     * of this body, so that listener already exists when it is attached below.
     */
    public VoipChannelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        // Inflation must come before every findViewById below, because the child views only exist
        // once view_voip_channel has been added to this layout.
        inflate(getContext(), R.layout.view_voip_channel, this);

        blurredBackground = findViewById(R.id.channel_blurred_image_background);
        contactsView = findViewById(R.id.channel_voip_contacts_view);
        // The participant strip scrolls horizontally. scrollToParticipant casts this manager back
        // to LinearLayoutManager and depends on that type.
        LinearLayoutManager gridLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        contactsView.setLayoutManager(gridLayout);
        pushButton = findViewById(R.id.channel_push_button);
        infoTextView = findViewById(R.id.channel_info_text_view);
        backButton = findViewById(R.id.channel_back_btn);
        contactDetailsButton = findViewById(R.id.channel_contact_details_btn);
        geolocationButton = findViewById(R.id.channel_geolocation_image_button);
        networkQualityIndicator = findViewById(R.id.channel_network_quality_indicator);
        toggleSwitch = findViewById(R.id.channel_toggle_btn);
        // The switch is checked before its listener is attached further down, so setting this
        // initial state does not reach checkedChangeListener and does not join or leave the
        // channel.
        toggleSwitch.setChecked(true);
        userTalkingHigherPriority = findViewById(R.id.container_user_talking_higher_priority);
        // The higher-priority talker banner starts hidden. Only refreshUserTalkingHigherPriority
        // makes it visible.
        userTalkingHigherPriority.setVisibility(INVISIBLE);
        videoStreamingButton = findViewById(R.id.channel_video_streaming_image_button);
        speakerButton= findViewById(R.id.channel_speaker_btn);
        volumeDots=findViewById(R.id.voice_volume_animated_dots);
        moreOptionsButton=findViewById(R.id.channel_more_options_button);
        emergencyCallButton = findViewById(R.id.channel_emergency_custom_btn);
        emergencyCallButton.setButtonView(true);
        emergencyEndButton=findViewById(R.id.emergency_channel_end_btn);

        // currentSessionID is still null at this point. setCurrentSessionID later pushes the real
        // ID into the delegate.
        voipViewDelegate =new VoipViewDelegate2(getContext(),currentSessionID);
        // These checks run before any session is set, to give the buttons a starting state. They
        // run again when the session ID is set or when participants change.
        checkChannelContactButtonVisibility();
        checkVideoStreamingButtonVisibility();
        setEnableGeolocationButtonState();

        //region EventsListeners
        ContactDetailsClickListener2 contactDetailsClickListener = new ContactDetailsClickListener2(this);
        contactDetailsButton.setOnClickListener(contactDetailsClickListener);
        GeolocationClickListener geolocationClickListener=new GeolocationClickListener(this);
        geolocationButton.setOnClickListener(geolocationClickListener);
        BackClickListener3 backClickListener = new BackClickListener3(this);
        backButton.setOnClickListener(backClickListener);
        VideoStreamingClickListener2 videoStreamingClickListener= new VideoStreamingClickListener2(this);
        videoStreamingButton.setOnClickListener(videoStreamingClickListener);
        // ToggleStateListener carries a response callback, so the join or leave result can be
        // reported back to the switch.
        toggleSwitch.setOnCheckedChangeListener(checkedChangeListener);
        speakerButton.setOnClickListener(new SpeakerClickListener3(this));
        MoreOptionsClickListener2 moreOptionsClickListener= new MoreOptionsClickListener2(this);
        moreOptionsButton.setOnClickListener(moreOptionsClickListener);
        // Returns early when MainApplication has no current activity, so the options button keeps
        // its layout default until a later call.
        refreshOptionButtonVisibility();
        emergencyCallButton.setEmergencyAlertListener(new EmergencyAlertListener(getContext()));
        emergencyEndButton.setOnClickListener(new EmergencyEndClickListener(this));
        //endregion
    }

    /**
     * Horizontal offset that centers one avatar on screen. Avatars are a fifth of the first screen
     * dimension, and the offset is half that dimension minus half an avatar. Example: a width of
     * 1080 gives an avatar of 216 and an offset of 540 − 108 = 432.
     */
    private int getOffset() {
        Pair<Integer, Integer> dims = ViewHelper.getScreenSize(getContext());
        int avatarSize = dims.first / 5;
        return (dims.first / 2) - (avatarSize / 2);
    }

    /**
     * Shows the contact's photo, blurred, as the backdrop. A null contact only logs and leaves the
     * backdrop unchanged. A missing photo URI or a bitmap that fails to load falls back to the
     * default image.
     */
    private void setContactImageAsBlurredBackground(ContactItem contactItem) {
        if (contactItem == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "setContactImageAsBlurredBackground"), "VOIP|VOIP_Channel", " contactItem is null not setContactImageAsBlurredBackground ");
            return;
        }

        Bitmap picturBitmap = null;
        // The picture is only fetched when a photo URI exists. Otherwise picturBitmap stays null
        // and the default background is used below.
        if (!StringUtils.isEmpty(contactItem.getPhotoUri())) {
            DefaultContactIconResources contactIconResources = ContactUtil.getDefaultIconResources(getContext());
            picturBitmap = STWContactManager.getInstance().getContactPictureBitmap(getContext(), contactItem, contactIconResources);
        }

        if (picturBitmap != null) {
            // Blur strength 3. The photo URI is also passed to the transformer together with the
            // bitmap.
            Bitmap blurredPicture = BitmapTransformer.getInstance().blur(getContext(), picturBitmap, 3, contactItem.getPhotoUri());
            Drawable blurredDrawable = new BitmapDrawable(getResources(), blurredPicture);
            blurredBackground.setImageDrawable(blurredDrawable);
        } else {
            setBackgroundDefaultBlurredImage();
        }
    }

    /**
     * Moves the linked channel from the adapter's on hold list back to its attending list
     *
     * @param invitedPhoneList
     */
    private void setContactViewContainerLinkedChannelResumed(@NonNull String invitedPhoneList) {
        // Linked channels are stored as plain strings in the adapter's lists and in dataSet.
        // Removing from on hold, adding to attending and adding to dataSet only if absent keeps
        // the entry shown once.
        ConferenceParticipantAdapter adapter = contactsAdapter;
        if (adapter != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("WalkieTalkieContactsAdapter", "setLinkedChannelResumed"), "VOIP|VOIP_Walkie_Talkie", "setLinkedChannelResumed");
            List<String> onHoldLinkedChannels = adapter.onHoldLinkedChannels;
            List<String> attendingLinkedChannels = adapter.attendingLinkedChannels;
            onHoldLinkedChannels.remove(invitedPhoneList);
            attendingLinkedChannels.add(invitedPhoneList);
            if (!adapter.dataSet.contains(invitedPhoneList)) {
                adapter.dataSet.add(invitedPhoneList);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves the linked channel from the adapter's attending list to its on hold list
     *
     * @param participantItem
     */
    private void setContactViewContainerLinkedChanneltOnHold(String participantItem) {
        // Unlike the resume case, the channel is also removed from dataSet, so an on-hold linked
        // channel drops out of the displayed items until it resumes or the lists are rebuilt.
        ConferenceParticipantAdapter adapter = contactsAdapter;
        if (adapter != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("WalkieTalkieContactsAdapter", "setLinkedChannelOnHold"), "VOIP|VOIP_Walkie_Talkie", "setLinkedChannelOnHold");
            List<String> onHoldLinkedChannels = adapter.onHoldLinkedChannels;
            List<String> attendingLinkedChannels = adapter.attendingLinkedChannels;
            // Added to on hold only once, so repeated hold events do not list it more than once.
            if (!onHoldLinkedChannels.contains(participantItem)) {
                onHoldLinkedChannels.add(participantItem);
            }
            attendingLinkedChannels.remove(participantItem);
            adapter.dataSet.remove(participantItem);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Phone participants change state through adapter methods. Linked channels, by contrast, are
     * moved by editing the adapter's lists in the methods above.
     */
    private void setContactViewContainerParticipantOnHold(PhoneItem participantItem) {
        if (contactsAdapter != null) {
            contactsAdapter.setParticipantOnHold(participantItem);
        }
    }

    private void setContactViewContainerParticipantResumed(PhoneItem participantItem) {
        if (contactsAdapter != null) {
            contactsAdapter.setParticipantResumed(participantItem);
        }
    }


    /**
     * Logs the new state and passes it unchanged to the push button. The numeric states (for
     * example 4 and 8 used elsewhere here) are read by PushButtonView.
     */
    private void setPushButtonState(int state) {
        LogHelper.logValue("new  state => ", state, STWLoggerHelper.LOGGER, Pair.create("VoipChannelView", "setPushButtonState"), "VOIP");
        pushButton.setPushButtonState(state);
    }

    /**
     * Hides the details button during an emergency-type active channel. It enables the button only
     * when attending phones plus attending linked channels number at least one, or the call is in
     * a large group. Example: 2 attending phones and 1 attending linked channel give a count of 3,
     * so the button is enabled.
     */
    public void checkChannelContactButtonVisibility() {
        int attendingCount = 0;
        boolean isGroup = false;
        boolean isEmergency = STWEmergencyApi.INSTANCE.isActiveChannelEmergencyCallType();
        contactDetailsButton.setVisibility(isEmergency ? GONE : VISIBLE);
        STWVCall currentSessionHolder = STWCallManager.getInstance().getCallWithID(currentSessionID);
        if (currentSessionHolder != null) {
            isGroup =currentSessionHolder.isInLargeGroup();
            List<PhoneItem> attendingPhoneList = currentSessionHolder.getParticipantByState(5);
            // Casts the call to STWPTTCall to read linked channels, so this path assumes the
            // session is a push-to-talk call.
            List<String> attendingLinkedChannelList = ((STWPTTCall) currentSessionHolder).getLinkedChannelByState(5);
            if (attendingPhoneList != null)
                attendingCount = attendingPhoneList.size();
            if (attendingLinkedChannelList != null)
                attendingCount += attendingLinkedChannelList.size();
        }
        LogHelper.logValue(" attendingCount = ", attendingCount, STWLoggerHelper.LOGGER, Pair.create("VoipChannelView", "setSessionOnHold"), "VOIP|VOIP_Channel");
        // With no call found, the count stays 0 and isGroup stays false, so the button is
        // disabled.
        contactDetailsButton.setEnabled(attendingCount > 0 || isGroup);
    }

    /**
     * Checks in priority order. A held session wins over reconnecting, and reconnecting wins over
     * all participants reconnecting. In the last case only the no-active-user text is shown.
     */
    public final void checkOnHoldOrReconnecting(STWPTTCall currentSessionHolder) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "checkOnHoldOrReconnecting"), "VOIP|VOIP_Channel", " check session on hold or reconnecting ");
        if (currentSessionHolder.isSessionOnHold()) {
            setSessionOnHold(currentSessionHolder);
        } else if (currentSessionHolder.isReconnecting()) {
            setSessionReconnecting(currentSessionHolder);
        } else if(currentSessionHolder.isAllParticipantReconnecting()){
            setTextMessageInfo(getChannelTitle(getContext()), getContext().getString(R.string.voip_channel_no_active_user), 0);
        }
    }

    /**
     * Visibility and enabled state are separate. The button is visible only when streaming is
     * allowed and the active channel is not an emergency type. Enabling goes through
     * enableVideoStreamingButton, which can still refuse.
     */
    public void checkVideoStreamingButtonVisibility() {
        boolean isVideoStreamingEnabled = STWCallManager.getInstance().isShareVideoStreamingAllowed(getContext());

        LogHelper.logValue("Video streaming is enabled:", isVideoStreamingEnabled, STWLoggerHelper.LOGGER, Pair.create("VoipChannelView", "checkVideoStreamingButtonVisibility"), "MESSAGE");
        videoStreamingButton.setVisibility(isVideoStreamingEnabled && !STWEmergencyApi.INSTANCE.isActiveChannelEmergencyCallType() ? VISIBLE : GONE);
        // When streaming is not allowed, the button is already GONE, so the attending count is not
        // worth computing.
        if (!isVideoStreamingEnabled)
            return;
        int attendingCount = 0;
        boolean isGroup = false;
        STWVCall currentSessionHolder = STWCallManager.getInstance().getCallWithID(currentSessionID);
        if (currentSessionHolder != null) {
            isGroup =currentSessionHolder.isInLargeGroup();
            List<PhoneItem> attendingPhoneList = currentSessionHolder.getParticipantByState(5);
            if (attendingPhoneList != null)
                attendingCount = attendingPhoneList.size();
        }
        LogHelper.logValue(" attendingCount = ", attendingCount, STWLoggerHelper.LOGGER, Pair.create("VoipChannelView", "setSessionOnHold"), "VOIP|VOIP_Channel");
        // Unlike the details button, only attending phones count here, not linked channels.
        // Example: 0 phones and 2 linked channels outside a large group still request a disabled
        // button.
        enableVideoStreamingButton(attendingCount > 0 || isGroup);

    }


    /**
     * Brings the push button and the info text in line with the floor state of the call. Apart
     * from the push button state, nothing changes unless the call status is 3.
     */
    public final void displayPTTButtonState(@Nullable STWPTTCall currentSessionHolder) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "displayPTTButtonState"), "VOIP|VOIP_Channel", "displayPTTButtonState ");
        if (currentSessionHolder == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipChannelView", "displayPTTButtonState"), "VOIP|VOIP_Channel", "sessionHolder is null ");
            return;
        }

        int pushButtonState = currentSessionHolder.getPushButtonState();
        boolean iAmTalking = currentSessionHolder.iAmTalking();
        boolean isPocTalking = currentSessionHolder.isPocTalking();
        String currentParticipantItem = currentSessionHolder.getUpdatedFloorOwner();
        String floorOwner = null;
        PhoneItem currentParticipant = null;
        int participantType = 0;

        // Floor owner data gives the owner string and a participant type. The type decides below
        // whether the talker is highlighted in the strip. It stays 0, so no highlight, when there
        // is no owner data.
        Pair<String, Integer> floorOwnerData = currentSessionHolder.getFloorOwnerNameAndType();
        if (floorOwnerData != null) {
            floorOwner = floorOwnerData.first;
            participantType = floorOwnerData.second;
            currentParticipant = VoipCallUtil.getPhoneItem(getContext(), floorOwner);
        }

        boolean isSupervisoryConn = currentSessionHolder.isSupervisoryRevokeFloor();
        int updatedCallStatus = currentSessionHolder.getCallStatus();

        // The push button is updated even when the call is not at status 3, so it follows the
        // session during connection as well.
        setPushButtonState(pushButtonState);
        String channelTitle = getChannelTitle(getContext());
        if (updatedCallStatus == 3) {
            int attendingParticipantCount = currentSessionHolder.getCountParticipantByState(5);
            LogHelper.logValue("attendingParticipantCount = ", attendingParticipantCount, STWLoggerHelper.LOGGER, Pair.create("VoipChannelView", "displayPTTButtonState"), "VOIP|VOIP_Channel");

            // No attending phones outside a large group: show the no-active-user text and skip the
            // talker logic. A large group goes on even with a count of 0, because its members are
            // not listed here.
            if (attendingParticipantCount <= 0 && !currentSessionHolder.isInLargeGroup()) {
                setTextMessageInfo(channelTitle, getContext().getString(R.string.voip_channel_no_active_user), 0);
            }else {
                // Nobody holds the floor. Show the press-to-talk hint, clear the highlighted
                // talker and show who spoke last.
                if (!isPocTalking) {
                    setTextMessageInfo(channelTitle, getPttButtonInfo(), 0);
                    setContactViewContainerTalkingPhoneItem(currentSessionHolder, null);
                    showPreviousFloorOwner(currentSessionHolder);
                } else {
                    // The local user holds the floor. The supervisory text replaces the normal
                    // talking text when a supervisory connection revoked the floor.
                    if (iAmTalking) {
                        if (isSupervisoryConn) {
                            setTextMessageInfo(channelTitle, getContext().getString(R.string.wt_supervisory_higher_level_taked_floor), 0);
                        } else {
                            setTextMessageInfo(channelTitle, getUserTalkInfo(), 0);
                        }
                        // Push button state 4 overrides either text above with the pending
                        // message, so it has to come after them.
                        if (pushButtonState == 4) {
                            setTextMessageInfo(channelTitle, getContext().getString(R.string.voip_walkie_talkie_push_button_pending_state), 0);
                        }
                        setContactViewContainerTalkingPhoneItem(currentSessionHolder, null);
                        setQosIndicatorVisibility(VISIBLE);
                    } else {
                        // Falls back to the session's name for the floor owner when no updated
                        // floor owner string exists.
                        if (StringUtils.isEmpty(currentParticipantItem)) {
                            currentParticipantItem = currentSessionHolder.getCurrentParticipantName(floorOwner);
                        }
                        // Only participant types 1 and 3 are highlighted as the talker. Other
                        // types show the text without changing the strip.
                        if (participantType == 1 || participantType == 3) {
                            setContactViewContainerTalkingPhoneItem(currentSessionHolder, currentParticipant);
                        }
                        // Builds "<name> " followed by the localized suffix. Example: owner "Alex"
                        // gives "Alex " plus the has-taken-floor or is-talking string.
                        if (isSupervisoryConn) {
                            setTextMessageInfo(channelTitle, text.StringFormatter.builderOf("", currentParticipantItem, " ")
                                    .append(getContext().getString(R.string.wt_supervisory_higher_level_has_taken_floor)).toString(), 0);
                        } else {
                            setTextMessageInfo(channelTitle, text.StringFormatter.builderOf("", currentParticipantItem, " ")
                                    .append(getContext().getString(R.string.voip_walkie_talkie_other_user_talk)).toString(), 0);
                        }

                    }
                }

            }

            // Runs for every status-3 path, including no active user, so the higher-priority
            // banner stays current.
            refreshUserTalkingHigherPriority();
        }
    }


    /**
     * The caller's wish is overridden to false when a live stream call already exists or the
     * channel is denied. Example: attending participants with a live stream in progress still
     * leave the button disabled.
     */
    public void enableVideoStreamingButton(boolean isParticipantAttending) {
        boolean isMaxVideoRequestsReached = STWCallManager.getInstance().containsLiveStreamCall();
        if (isParticipantAttending && (isMaxVideoRequestsReached || isChannelDeny()))
            isParticipantAttending = false;
        videoStreamingButton.setEnabled(isParticipantAttending);

    }


    /**
     * Merges the international numbers of the attending, on hold and reconnecting participants
     * with the attending, on hold and reconnecting linked channels
     */
    public final ArrayList mergeInternationalNumbers(@NonNull List<PhoneItem> attendingPhoneList,
                                                @NonNull List<PhoneItem> onHoldPhoneList,
                                                @NonNull List<PhoneItem> reconnectingPhoneList,
                                                @NonNull List<String> attendingLinkedChannel,
                                                @NonNull List<String> onHoldLinkedChannel,
                                                @NonNull List<String> reconnectingLinkedChannel) {

        // Output order is attending, held and reconnecting phones (as international numbers), then
        // attending, held and reconnecting linked channels. Example: attending [A], held [B] and
        // attending linked [L] give [A, B, L]. Duplicates are kept, and empty inputs give an empty
        // list.
        ArrayList<String> attendingList = new ArrayList<>();
        for (PhoneItem phoneItem : attendingPhoneList) {
            attendingList.add(phoneItem.getInternationalNumber());
        }
        ArrayList<String> onHoldList = new ArrayList<>();
        for (PhoneItem phoneItem : onHoldPhoneList) {
            onHoldList.add(phoneItem.getInternationalNumber());
        }
        ArrayList<String> reconnectionList = new ArrayList<>();
        for (PhoneItem phoneItem : reconnectingPhoneList) {
            reconnectionList.add(phoneItem.getInternationalNumber());
        }

        // list to contain result
        ArrayList<String> list = new ArrayList<>();
        // This merged list becomes the adapter's dataSet in updateParticipants, so this order is
        // the display order of the strip.
        list.addAll(attendingList);
        list.addAll(onHoldList);
        list.addAll(reconnectionList);
        list.addAll(attendingLinkedChannel); // linked   attending Channels
        list.addAll(onHoldLinkedChannel); // linked  onhold Channels
        list.addAll(reconnectingLinkedChannel); // linked  reconnecting Channels

        return list;
    }


    /**
     * Returns the formatted channel name, or null when there is no call, the call is not a
     * channel, the session ID is empty, or the group has no name. Callers pass that null on as the
     * info title.
     */
    public final String getChannelTitle(Context context) {
        STWVCall currentSessionHolder = STWCallManager.getInstance().getCallWithID(currentSessionID);
        if (currentSessionHolder == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "getChannelTitle"), "VOIP", " session holder is null");
            return null;
        }
        // Casts to STWPTTCall, so a call of another type here would throw a ClassCastException.
        boolean isChannelSession = ((STWPTTCall) currentSessionHolder).isChannel();
        LogHelper.logValue(" isChannelSession = ", isChannelSession, STWLoggerHelper.LOGGER, Pair.create("VoipChannelView", "getChannelTitle"), "VOIP");
        if (isChannelSession && !StringUtils.isEmpty(currentSessionID)) {
            ContactItem contactItem = STWContactManager.getInstance().getContactByGroupId(context, getChannelID());
            if (contactItem != null && !StringUtils.isEmpty(contactItem.getGroupName())) {
                return getResources().getString(R.string.channel, contactItem.getGroupName());
            }
        }

        return null;
    }


    /**
     * Logs and then looks the call up fresh on each call. Nothing is cached, so repeated calls can
     * see a call that has ended meanwhile.
     */
    public STWVCall getCallWithID() {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "getCallWithID"), "VOIP|VOIP_Channel", "mCurrentSessionID : " + currentSessionID);
        return STWCallManager.getInstance().getCallWithID(currentSessionID);
    }

    /**
     * Strips the "group:" prefix to get the group ID. Example: "group:42" becomes "42". It throws
     * if currentSessionID is null.
     */
    public String getChannelID() {
        return currentSessionID.replace("group:", "");
    }

    /**
     * Returns a new set copied from the adapter's invited phones, so duplicates collapse. It needs
     * contactsAdapter to be non-null.
     */
    @NonNull
    public Set<PhoneItem> getContactViewContainerInvitedPhoneList() {
        return new HashSet<>(contactsAdapter.participantGroups.getInvitedPhones());
    }

    /**
     *
     * @return number of the whole linked channel list
     */
    public int getContactViewContainerLinkedChannelListSize() {
        // Counts attending, held and reconnecting linked channels. It returns 0 when there is no
        // adapter or no participant groups.
        int linkChannelSize = 0;
        if (contactsAdapter != null && contactsAdapter.participantGroups != null) {
            linkChannelSize = contactsAdapter.participantGroups.getAttendingLinkedChannels().size() +
                    contactsAdapter.participantGroups.getHeldLinkedChannels().size() +
                    contactsAdapter.participantGroups.getReconnectingLinkedChannels().size();

        }

        return linkChannelSize;

    }

    /**
     *
     * @return number of the whole participants
     */
    public int getContactViewContainerParticipantPhoneListSize() {
        // Counts only attending phones, unlike the linked-channel size, which includes held and
        // reconnecting ones. The resync checks in the participant event handlers compare each
        // count against the session's attending list.
        int participantSize = 0;
        if (contactsAdapter != null && contactsAdapter.participantGroups != null) {
            participantSize = contactsAdapter.participantGroups.getAttendingPhones().size();
        }
        return participantSize;
    }

    @NonNull
    public String getPttButtonInfo() {
        // The walkie-talkie action mode preference picks the hint. Mode 2 selects the toggle-mode
        // text, and any other value, including the AppConfig.retryCount default, selects the
        // standard text.
        int voipPressAction = PreferenceHelper.getPreferences(getContext()).getInt("setting_walkie_talkie_action_mode", AppConfig.retryCount);
        String pttInfo;
        // A denied channel replaces either hint with the deny message, whatever the action mode.
        if (isChannelDeny()) {
            pttInfo = getContext().getString(R.string.voip_walkie_talkie_channel_deny);
        } else {
            switch (voipPressAction) {
                case 2:
                    pttInfo = getContext().getString(R.string.voip_walkie_talkie_push_button_info_in_toggle_mode);
                    break;
                default:
                    pttInfo = getContext().getString(R.string.voip_walkie_talkie_push_button_info);
                    break;
            }
        }
        return pttInfo;
    }

    public AppCompatImageButton getSpeakerButton(){
        return speakerButton;
    }

    @NonNull
    public String getUserTalkInfo() {
        // Same preference and default as getPttButtonInfo: mode 2 gives the toggle-mode talking
        // text and anything else the standard one. There is no deny check here.
        int voipPressAction = PreferenceHelper.getPreferences(getContext()).getInt("setting_walkie_talkie_action_mode", AppConfig.retryCount);
        String userTalkingInfo;
        switch (voipPressAction) {
            case 2:
                userTalkingInfo = getContext().getString(R.string.voip_walkie_talkie_user_talk_in_toggle_mode);
                break;
            default:
                userTalkingInfo = getContext().getString(R.string.voip_walkie_talkie_user_talk);
                break;
        }

        return userTalkingInfo;
    }
    public AppCompatImageButton getVideoStreamingButton(){
        return videoStreamingButton;
    }
    public VoipViewDelegate2 getVoipViewDelegate(){
        return voipViewDelegate;
    }

    /**
     * Creates the adapter at most once. It does nothing for an unknown call, and it skips, with a
     * log, a call whose status is not 3, an existing adapter or a large group. Callers can
     * therefore invoke it repeatedly.
     */
    public void initAdapter() {
        STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID(currentSessionID);
        if (sessionHolder == null) {
            return;
        }
        if (sessionHolder.getCallStatus() != 3) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "isAddContactButtonEnabled"), "VOIP|VOIP_Call", "no need to initialize the adapter, this session is not started");
        } else if (contactsAdapter != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "initAdapter"), "VOIP|VOIP_Channel", "The adapter is already initialized ");
        } else if (voipViewDelegate.isLargeGroup()) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "initAdapter"), "VOIP|VOIP_Channel", "no need to initialize the adapter, this channel is a large group");
        } else {
            // An empty map is used when the delegate has no priorities, so the adapter always
            // receives a non-null map.
            Map<String, Integer> sessionWTPrioritiesMap = new HashMap<>();
            if (voipViewDelegate.getPrioritiesMap()!= null)
                sessionWTPrioritiesMap = voipViewDelegate.getPrioritiesMap() ;

            Pair<Integer, Integer> dimens = ViewHelper.getScreenSize(getContext());
            // Avatar size is a fifth of the first screen dimension in portrait and of the second
            // otherwise. Example: 1080 × 1920 in portrait gives 216, and the adapter receives 432.
            int contactAvatarSize = getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT ? dimens.first / 5 : dimens.second / 5;

            // Starts empty. updateParticipants fills it later with the merged dataSet and the
            // participant groups.
            contactsAdapter = new ConferenceParticipantAdapter(
                    new ArrayList<String>(), new ParticipantGroups(),
                    sessionWTPrioritiesMap, contactAvatarSize * 2,
                    contactsView.getHeight(), 1);
            contactsView.setAdapter(contactsAdapter);
        }
    }

    /**
     * Large groups request the participant list before opening streaming, and the button is made
     * non-clickable until the reply arrives. Other calls open streaming at once.
     */
    public void startVideoStreaming() {
        if (getCallWithID() != null && getCallWithID().isInLargeGroup()) {
            getVideoStreamingButton().setClickable(false);
            STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "startVideoStreaming"), "VOIP", "request ParticipantList ");
            ((STWPTTCall) getCallWithID()).requestParticipantList(new STWRequestParticipantListListener() {
                @Override
                public void onParticipantListReceived(
                        @NonNull SparseArray<List<PhoneItem>> participants) {
                    //Currently unsupported
                }

                @Override
                public void onParticipantListReceived(@Nullable SparseArray<List<PhoneItem>> participants, @androidx.annotation.Nullable SparseArray<List<String>> linkedChannelAttendingMap) {
                    // Only the two-argument callback is acted on. The participants from the reply
                    // go to the delegate.
                    voipViewDelegate.openVideoStreamingForParticipants(participants);
                    // The button becomes clickable again through TaskExecutor only when an
                    // activity is current. Otherwise it stays non-clickable.
                    if (MainApplication.getInstance().getCurrentActivity() != null) {
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                            getVideoStreamingButton().setClickable(true);
                            }
                        });
                    }
                }
            });

        } else {
                // The delegate opens streaming without a participant list.
                voipViewDelegate.openVideoStreaming();
        }
    }


    /**
     * Returns false without a session. Otherwise VoipCallUtil decides for the group ID taken from
     * currentSessionID.
     */
    public final boolean isChannelDeny() {
        if (currentSessionID == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "isChannelDeny"), "VOIP|VOIP_Channel", "the currentSessionID is null");
            return false;
        }
        boolean isChannelDeny = VoipCallUtil.isChannelDenyToTransmit(getContext(), getChannelID());
        LogHelper.logValue("isChannelDeny = ", isChannelDeny, STWLoggerHelper.LOGGER, Pair.create("VoipChannelView", "isChannelDeny"), "VOIP|VOIP_Channel");
        return isChannelDeny;
    }



    /**
     * There are three layouts. A refresh for an emergency shows the emergency colour and the end
     * button when this session is the emergency or the user is a dispatcher. An active
     * emergency-type channel shows the alert button. Otherwise neither emergency button is shown.
     */
    public void refreshChannelBackgroundAndEmergencyButton(boolean isRefreshEmergency,
                  boolean isCurrentSessionEmergency
    ) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "refreshChannelBackgroundAndEmergencyButton"), "VOIP|VOIP_Channel", "isEmergencyChannel =" + isRefreshEmergency);
        boolean isDispatcher = STWGeolocationManager.getInstance().isDispatcher(getContext());
        boolean isEmergency = STWEmergencyApi.INSTANCE.isActiveChannelEmergencyCallType();

        // The image drawable is cleared first, because it would otherwise cover the emergency
        // background colour.
        if (isRefreshEmergency) {
            if (blurredBackground.getDrawable() != null) {
                blurredBackground.setImageDrawable(null);
            }
            blurredBackground.setBackgroundColor(getResources().getColor(R.color.emergency_alert_call_bg_color));
            emergencyCallButton.setVisibility(GONE);
            if (isCurrentSessionEmergency || isDispatcher) {
                emergencyEndButton.setVisibility(VISIBLE);
            } else {
                emergencyEndButton.setVisibility(GONE);
            }
            // The join switch and the end button are never shown together. The switch takes
            // whatever visibility the end button does not have.
            toggleSwitch.setVisibility(emergencyEndButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
        } else if (isEmergency) {
            emergencyCallButton.refreshEmergencyAlertButtonState(true);
            emergencyCallButton.setButtonView(true);
            emergencyCallButton.setVisibility(VISIBLE);
            emergencyEndButton.setVisibility(GONE);
            toggleSwitch.setVisibility(VISIBLE);
            setBackgroundDefaultBlurredImage();
        } else {
            emergencyCallButton.setVisibility(GONE);
            emergencyEndButton.setVisibility(GONE);
            toggleSwitch.setVisibility(VISIBLE);
            setBackgroundDefaultBlurredImage();
        }
    }

    /**
     * The end button is shown only when the emergency call has already started in this session.
     * This method never hides it. The alert button appears only while an emergency type is active
     * and not yet started.
     */
    public void checkEmergencyButtonVisibility() {
        STWVCall currentSessionHolder = STWCallManager.getInstance().getCallWithID(currentSessionID);
        boolean isEmergencyCallActivated = STWEmergencyApi.INSTANCE.isActiveChannelEmergencyCallType();
        // Started means an emergency-type channel is active and the current call reports itself as
        // an emergency.
        boolean isEmergencyCallAlreadyStarted = currentSessionHolder != null && isEmergencyCallActivated && currentSessionHolder.isAnEmergency();
        if (isEmergencyCallAlreadyStarted) {
            emergencyCallButton.setVisibility(GONE);
            emergencyEndButton.setVisibility(VISIBLE);
        } else if (isEmergencyCallActivated && !isEmergencyCallAlreadyStarted) {
            emergencyCallButton.setVisibility(VISIBLE);
        } else {
            emergencyCallButton.setVisibility(GONE);
        }

    }

    /**
     * Shows the notification when another channel with a higher multi channel level is talking
     */
    public void refreshUserTalkingHigherPriority() {
        // Finds a channel call, other than this session, that is talking and has a higher level,
        // then shows the banner for it. With an active call from STWCallManager, no session ID, or
        // no channel calls, nothing is chosen and the banner is hidden.
        NotificationUserTalkingHigherPriority notificationView = this.userTalkingHigherPriority;
        String sessionId = this.currentSessionID;
        Context context = notificationView.getContext();
        boolean isSessionIdEmpty = StringUtils.isEmpty(sessionId);
        String talkerName = "";
        STWPTTCall higherPriorityCall;
        if (!isSessionIdEmpty) {
            higherPriorityCall = STWCallManager.getInstance().getActiveCall();
            if (higherPriorityCall == null) {
                List<STWPTTCall> allChannelCalls = STWCallManager.getInstance().getAllChannelCalls();
                if (allChannelCalls != null && !allChannelCalls.isEmpty()) {
                    // With several channel calls, it picks the talking one whose level is above
                    // the current channel's level and highest among them. Example: current level
                    // 1, others talking at 2 and 3, gives the level-3 call. Equal levels never
                    // qualify.
                    if (allChannelCalls.size() != 1) {
                        long highestLevel = 0L;
                        String groupId = sessionId;
                        for (int i = 0; i < allChannelCalls.size(); i++) {
                            STWPTTCall channelCall = allChannelCalls.get(i);
                            // The comparison uses getSessionIdentifier, while the other channel's
                            // group ID comes from getLocalID, both with "group:" removed.
                            if (channelCall.isPocTalking() && !channelCall.getSessionIdentifier().equals(groupId)) {
                                groupId = groupId.replace("group:", "");
                                String otherGroupId = channelCall.getLocalID().replace("group:", "");
                                VoipChannelItem currentChannel = STWCallManager.getInstance()
                                        .getVoipChannelByGroupId(context, groupId);
                                VoipChannelItem otherChannel = STWCallManager.getInstance()
                                        .getVoipChannelByGroupId(context, otherGroupId);
                                if (currentChannel != null && otherChannel != null
                                        && currentChannel.getMultiChannelLevel() < otherChannel.getMultiChannelLevel()
                                        && highestLevel < otherChannel.getMultiChannelLevel()) {
                                    highestLevel = otherChannel.getMultiChannelLevel();
                                    higherPriorityCall = channelCall;
                                }
                            }
                        }
                    } else {
                        // A single channel call is chosen only if it is talking and the local user
                        // is not the talker. The final check below still rejects it when it is
                        // this session.
                        higherPriorityCall = allChannelCalls.get(0);
                        if (!higherPriorityCall.isPocTalking() || higherPriorityCall.iAmTalking()) {
                            higherPriorityCall = null;
                        }
                    }
                } else {
                    higherPriorityCall = null;
                }
            } else {
                higherPriorityCall = null;
            }
        } else {
            higherPriorityCall = null;
        }
        // The banner is shown only when the chosen call is not the session displayed here.
        if (higherPriorityCall != null && (StringUtils.isEmpty(sessionId) || !sessionId.equals(higherPriorityCall.getSessionIdentifier()))) {
            notificationView.callId = higherPriorityCall.getSessionIdentifier();
            PhoneItem talkerItem;
            int talkerType;
            // Only call type 4 gives a resolved talker from the floor owner. Any other type uses
            // type 1 with no talker item, so the message is built with an empty name.
            if (higherPriorityCall.getCurrentCallType() == 4) {
                Pair floorOwnerNameAndType = higherPriorityCall.getFloorOwnerNameAndType();
                talkerItem = VoipCallUtil.getPhoneItem(notificationView.getContext(), (String) floorOwnerNameAndType.first);
                talkerType = (Integer) floorOwnerNameAndType.second;
            } else {
                talkerType = 1;
                talkerItem = null;
            }
            notificationView.setVisibility(VISIBLE);
            String channelGroupId = notificationView.callId.replace("group:", "");
            // Three paths pick the icon and name. A contact with a system ID shows its picture and
            // name, falling back to the generic icon and the display number. A type-3 talker with
            // a number shows the radio icon and the radio channel name. Anything else shows the
            // default icon and the display number.
            if (talkerItem != null) {
                if (!StringUtils.isEmpty(talkerItem.getSystemContactId())) {
                    ContactItem talkerContact = STWContactManager.getInstance()
                            .getSingleContactByPhoneItem(notificationView.getContext(), talkerItem);
                    if (talkerContact != null) {
                        DefaultContactIconResources resources = ContactUtil.getDefaultIconResources(notificationView.getContext());
                        STWContactManager.getInstance()
                                .loadContactPicture(notificationView.getContext(), CommonUtil.findLifecycle(notificationView.getContext()),
                                        notificationView.iconView, talkerContact, resources);
                        talkerName = talkerContact.getContactName();
                    }
                    if (StringUtils.isEmpty(talkerName)) {
                        notificationView.iconView.setImageResource(R.drawable.contact_generic_man_4);
                        talkerName = talkerItem.getDisplayNumber();
                    }
                } else if (!StringUtils.isEmpty(talkerItem.getInternationalNumber()) && talkerType == 3) {
                    notificationView.iconView.setImageResource(R.drawable.generic_radio_channel);
                    ContactItem radioChannelContact = STWContactManager.getInstance()
                            .getContactByGroupId(notificationView.getContext(), channelGroupId);
                    if (radioChannelContact != null) {
                        talkerName = radioChannelContact.getRadioChannelName();
                    }
                } else {
                    notificationView.iconView.setImageResource(R.drawable.walkie_talkie_default_contact_photo);
                    notificationView.iconView.setImageResource(R.drawable.ic_default_contact);
                    talkerName = talkerItem.getDisplayNumber();
                }
            }
            // The name is formatted into the banner text. It is empty when no talker could be
            // resolved.
            String message = notificationView.getResources().getString(R.string.mcptt_voip_channel_usr_talking_higher_priority, talkerName);
            notificationView.contactTalkingView.setText(message);
            // The channel name shown is the one for the higher-priority call's group, not for the
            // current session.
            ContactItem channelContact = STWContactManager.getInstance().getContactByGroupId(notificationView.getContext(), channelGroupId);
            if (channelContact != null) {
                notificationView.channelNameView.setText(channelContact.getGroupName());
            }
        } else {
            notificationView.setVisibility(GONE);
            notificationView.callId = null;
        }
    }

    /**
     * Hidden only when at least one of the two request permissions is missing and the active
     * channel is not an emergency type. Any open options dialog is then dismissed. An emergency
     * channel keeps the button visible either way.
     */
    public void refreshOptionButtonVisibility() {
        if (MainApplication.getInstance().getCurrentActivity() == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipChannelView", "refreshOptionButtonVisibility"), "VOIP|VOIP_Channel", "CurrentActivity is null");
            return;
        }
        boolean isRenvaVelRequestAllowed = STWCallManager.getInstance().isRenvaVelRequestAllowed(getContext());
        boolean isChannelRenvaVelRequestAllowed = STWCallManager.getInstance().isChannelRenvaVelRequestAllowed(getContext());
        boolean isActiveChannelEmergencyCallType = STWEmergencyApi.INSTANCE.isActiveChannelEmergencyCallType();
        StringFormatter.appendAndLog(LogHelper.buildFlagsMessage("isRenvaVelAllowed = ", isRenvaVelRequestAllowed, "isChannelRenvaVelAllowed = ", isChannelRenvaVelRequestAllowed, "isActiveChannelEmergencyCallType = "), isActiveChannelEmergencyCallType, STWLoggerHelper.LOGGER, Pair.create("VoipChannelView", "refreshOptionButtonVisibility"), "VOIP|VOIP_Channel");

        if (!isRenvaVelRequestAllowed || !isChannelRenvaVelRequestAllowed) {
            if (!isActiveChannelEmergencyCallType) {
                moreOptionsButton.setVisibility(GONE);
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            } else {
                moreOptionsButton.setVisibility(VISIBLE);
            }
        } else {
            moreOptionsButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Reads the QoS level only while the indicator is visible. When it is hidden, the indicator is
     * not updated.
     */
    public void checkQos(@NonNull STWVCall sessionHolder) {
        if (networkQualityIndicator != null && networkQualityIndicator.getVisibility() == VISIBLE) {
            int qosIndicator = sessionHolder.getQosIndicator();
            LogHelper.logValue("qosIndicator value : ", qosIndicator, STWLoggerHelper.LOGGER, Pair.create("VoipChannelView", "onCheckQos"), "VOIP|VOIP_Channel");
            networkQualityIndicator.setQualityLevel(qosIndicator);
        }

    }

    /**
     * Called when the floor-grant timer stops. The view goes back to the idle hint, the talker
     * highlight is cleared and QoS is hidden, in the same way displayPTTButtonState handles no
     * talker.
     */
    @Override
    public void onPocFloorTimerGrantedStopped() {
        String channelTitle = getChannelTitle(getContext());
        setTextMessageInfo(channelTitle, getPttButtonInfo(), 0);
        setContactViewContainerTalkingPhoneItem(getCallWithID(), null);
        setQosIndicatorVisibility(INVISIBLE);
    }

    /**
     * Ticks are ignored. Only the stop of the grant timer changes the view.
     */
    @Override
    public void onTick(int millisUntilFinished) {

    }

    /**
     * Centers the given participant in the strip after the next layout pass.
     */
    public final void scrollToParticipant(String internationalNumber) {
        //Scrolls the view to the new selected item position
        int position = 0;
        LinearLayoutManager layoutManager = (LinearLayoutManager) contactsView.getLayoutManager();
        if (contactsAdapter != null && contactsAdapter.getItemList() != null) {
            // The target position is one past the item's index. An absent number gives indexOf −1
            // + 1 = 0, and the same 0 is used without an adapter. Example: index 2 scrolls to
            // position 3.
            position = contactsAdapter.getItemList().indexOf(internationalNumber) + 1;
        }

        //Center the new selected item in the recyclerView
        final int offSet = getOffset();
        // Posting defers the scroll until the RecyclerView has processed the dataset change made
        // just before by the caller.
        if (layoutManager != null) {
            final LinearLayoutManager finalLayoutManager = layoutManager;
            final int finalPosition = position;
            contactsView.post(new Runnable() {
                @Override
                public void run() {
                    finalLayoutManager.scrollToPositionWithOffset(finalPosition, offSet);
                }
            });
        }
    }

    /**
     * The context must be a ChannelActivity, since it is cast without a check. At most one details
     * dialog is shown. A visible one is left as it is.
     */
    public void showContactsDetails() {
        // For large groups the participant list is requested asynchronously. The reply refreshes
        // whatever details fragment is visible when it arrives, which can be the one created just
        // below.
        if (getCallWithID() != null && getCallWithID().isInLargeGroup()) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "showContactsDetails"), "VOIP", "request ParticipantList ");
            ((STWPTTCall) getCallWithID()).requestParticipantList(new STWRequestParticipantListListener() {
                @Override
                public void onParticipantListReceived(@NonNull SparseArray<List<PhoneItem>> participants) {
                    //Currently unsupported
                }

                @Override
                public void onParticipantListReceived(@NonNull SparseArray<List<PhoneItem>> participants, @androidx.annotation.Nullable SparseArray<List<String>> linkedChannelAttendingMap) {
                    ChannelActivity channelActivity = (ChannelActivity) getContext();
                    if (channelActivity.channelFragment != null && channelActivity.channelFragment.isVisible())
                    {
                        channelActivity.channelFragment.refreshParticipantList(participants, linkedChannelAttendingMap);
                    }
                }
            });

        }
        // The dialog is set up after the large-group request is sent, so the request does not wait
        // on the dialog.
        final ChannelActivity channelActivity = (ChannelActivity) getContext();
        FragmentManager fragmentManager = channelActivity.getSupportFragmentManager();
        STWLoggerHelper.LOGGER.i(Pair.create("ChannelActivity", "showContactsDetailDialog"), "VOIP|VOIP_Channel", "Display Contact detail dialog");
        if (channelActivity.channelFragment != null && channelActivity.channelFragment.isVisible()) {
            STWLoggerHelper.LOGGER.d(Pair.create("ChannelActivity", "showContactsDetailDialog"), "VOIP|VOIP_Channel", "WalkieTalkie detail fragment not null or it is visible");
            return;

        }
        // The fragment is stored on the activity. That is how the check above and the participant
        // callback find it.
        channelActivity.channelFragment = VoipSessionContactsDetailDialogFragmentKt.newInstance(channelActivity.callId);
        channelActivity.channelFragment.show(fragmentManager, "VoipSessionContactsDetailDialogFragment");

    }

    /**
     * Passes the last floor owner's display name and release time to the adapter. It does nothing
     * without previous floor owner data.
     */
    public void showPreviousFloorOwner(@NonNull STWVCall sessionHolder) {
        if (sessionHolder == null || contactsView == null) {
            return;
        }
        Pair previousFloorOwner = ((STWPTTCall) sessionHolder).getPreviousFloorOwnerAndReleaseTimeStamp();
        if (previousFloorOwner != null) {
            String previousFloorOwnerItem = (String) previousFloorOwner.first;
            Long releaseTimeStamp = (Long) previousFloorOwner.second;
            String formattedReleaseDate = null;
            if (releaseTimeStamp != null) {
                formattedReleaseDate = DateUtils2.formatTime(getContext(), releaseTimeStamp);
            }
            Pair<String, Integer> floorOwnerData = ((STWPTTCall) sessionHolder).getPreviousFloorOwnerNameAndType();
            // Type 4 is used when no name-and-type data exists. The display name helper receives
            // the type together with the owner string.
            int participantType = 4;
            if (floorOwnerData != null) {
                participantType = floorOwnerData.second;
            }
            String sub = ContactIconUtils.getParticipantDisplayName(previousFloorOwnerItem, participantType);
            if (contactsAdapter != null) {
                contactsAdapter.setPreviousFloorOwner(formattedReleaseDate, sub);
            }
        }
    }

    /**
     * Rebuilds the adapter from the session's per-state lists and rechecks the buttons. The
     * handlers call it for hold, resume, calling and in call, and when counts fall out of step.
     */
    public final void updateParticipants(STWPTTCall currentSessionHolder) {
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.d(Pair.create("VoipChannelView", "updateParticipant"), "VOIP|VOIP_Channel", "updating participants ");

        // The channel title is set with no message here. setTextMessageInfo can still replace it
        // below.
        if (!StringUtils.isEmpty(currentSessionID)) {
            ContactItem contactItem = STWContactManager.getInstance().getContactByGroupId(getContext(), getChannelID());
            if (contactItem != null && !StringUtils.isEmpty(contactItem.getGroupName())) {
                String channelTitle = getResources().getString(R.string.channel, contactItem.getGroupName());
                infoTextView.setInfos(channelTitle, null, 0);
            }
        }
        // When isMaxParticipantToDisplayNotReached() is false, the adapter is emptied and the
        // method returns early, skipping the status text and the button checks.
        if (!currentSessionHolder.isMaxParticipantToDisplayNotReached()) {
            if (contactsAdapter != null)
                contactsAdapter.updateData(new ArrayList<String>(), new ParticipantGroups(), currentSessionHolder.getWTPrioritiesMap());
            return;
        }
        // get data from state
        ArrayList<PhoneItem> invitedPhoneList = currentSessionHolder.getParticipantByState(3);
        // States 3, 5, 6 and 7 fill the invited, attending, held and reconnecting groups, first
        // for phones and then for linked channels.
        ArrayList<PhoneItem> attendingPhoneList = currentSessionHolder.getParticipantByState(5);
        ArrayList<PhoneItem> onHoldPhoneList = currentSessionHolder.getParticipantByState(6);
        ArrayList<PhoneItem> reconnectingPhoneList = currentSessionHolder.getParticipantByState(7);


        //get linked channelList
        ArrayList<String> invitedLinkedChannelList = currentSessionHolder.getLinkedChannelByState(3);
        ArrayList<String> attendingLinkedChannelList = currentSessionHolder.getLinkedChannelByState(5);
        ArrayList<String> onHoldLinkedChannelList = currentSessionHolder.getLinkedChannelByState(6);
        ArrayList<String> reconnectLinkedChannelList = currentSessionHolder.getLinkedChannelByState(7);


        // Only the invited, attending and attending-linked lists get empty replacements. The other
        // lists go into mergeInternationalNumbers as returned, and it iterates them, so the
        // session has to return them non-null.
        if (invitedPhoneList == null) {
            loggerDelegate.d(Pair.create("VoipChannelView", "updateParticipant"), "VOIP|VOIP_Channel", "invitedPhoneList : null");
            invitedPhoneList = new ArrayList<>();
        }

        if (attendingPhoneList == null) {
            loggerDelegate.d(Pair.create("VoipChannelView", "updateParticipant"), "VOIP|VOIP_Channel", "attendingPhoneList : null");
            attendingPhoneList = new ArrayList<>();
        }

        if (attendingLinkedChannelList == null) {
            loggerDelegate.d(Pair.create("VoipChannelView", "updateParticipant"), "VOIP|VOIP_Channel", "attendingLinkedChannelList : null");
            attendingLinkedChannelList = new ArrayList<>();
        }

        Map<String, Integer> priorities = currentSessionHolder.getWTPrioritiesMap();
        // The dataSet keeps the merge order. Invited phones go only into ParticipantGroups and are
        // not displayed in the dataSet.
        List<String> dataSet = mergeInternationalNumbers(
                attendingPhoneList,
                onHoldPhoneList,
                reconnectingPhoneList,
                attendingLinkedChannelList,
                onHoldLinkedChannelList,
                reconnectLinkedChannelList);

        ParticipantGroups participantGroups = new ParticipantGroups(attendingPhoneList,
                invitedPhoneList,
                onHoldPhoneList,
                reconnectingPhoneList,
                attendingLinkedChannelList,
                onHoldLinkedChannelList,
                reconnectLinkedChannelList);
        // Without an adapter, the lists are built but not shown. The button checks below still
        // run.
        if (contactsAdapter != null)
        {
            contactsAdapter.updateData(dataSet, participantGroups, priorities);
        }
        int callStatus = currentSessionHolder.getCallStatus();
        LogHelper.logValue("callStatus value : ", callStatus, loggerDelegate, Pair.create("VoipChannelView", "updateParticipant"), "VOIP|VOIP_Channel");
        // A call whose status is not 3 shows the connecting text, which replaces the title set
        // above.
        if (callStatus != 3) {
            setTextMessageInfo(getChannelTitle(getContext()), getContext().getString(R.string.voip_channel_connecting), 0);
        }

        checkChannelContactButtonVisibility();
        checkVideoStreamingButtonVisibility();
    }



    /**
     * Draws the default background as the image. It covers any background colour set earlier, such
     * as the emergency colour.
     */
    public void setBackgroundDefaultBlurredImage() {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.voip_default_bg, null);
        blurredBackground.setImageDrawable(drawable);
    }


    /**
     * Sets the Adapter's list to the new Invited list
     *
     * @param participantPhonesList List of Invited participants
     */
    public void setContactViewContainerInvitedList(@NonNull List<PhoneItem> participantPhonesList) {
        // Replaces the invited list in the adapter, then rechecks the buttons, which depend on
        // session counts rather than on the adapter.
        if (contactsAdapter != null) {
            contactsAdapter.setInvitedList(participantPhonesList);
        }
        checkChannelContactButtonVisibility();
        checkVideoStreamingButtonVisibility();
    }

    /**
     * Adds the linked channel once to dataSet and once to attending, then scrolls it into view.
     * Repeated join events do not duplicate it.
     */
    public void setContactViewContainerLinkedChannelJoined(@NonNull String standbyLinkedChannel) {
        ConferenceParticipantAdapter adapter = contactsAdapter;
        if (adapter != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("WalkieTalkieContactsAdapter", "setLinkedChannelJoined"), "VOIP|VOIP_Walkie_Talkie", "setLinkedChannelJoined");
            if (!adapter.dataSet.contains(standbyLinkedChannel)) {
                adapter.dataSet.add(standbyLinkedChannel);
            }
            if (!adapter.attendingLinkedChannels.contains(standbyLinkedChannel)) {
                adapter.attendingLinkedChannels.add(standbyLinkedChannel);
            }
            adapter.notifyDataSetChanged();
            scrollToParticipant(standbyLinkedChannel);
        }

        checkChannelContactButtonVisibility();
    }


    public void setContactViewContainerLinkedChannelLeft(@NonNull String standbyLinkedChannel, boolean participantSessionEnded) {
        ConferenceParticipantAdapter adapter = contactsAdapter;
        if (adapter != null) {
            STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
            loggerDelegate.d(Pair.create("WalkieTalkieContactsAdapter", "setLinkedChannelLeft"), "VOIP|VOIP_Walkie_Talkie", "nsetLinkedChannelLeft");
            // The channel is removed from every linked list, because it may have been in any of
            // them. Each remove drops only the first match.
            adapter.dataSet.remove(standbyLinkedChannel);
            boolean removedFromAttending = adapter.attendingLinkedChannels.remove(standbyLinkedChannel);
            boolean removedFromOnHold = adapter.onHoldLinkedChannels.remove(standbyLinkedChannel);
            boolean removedFromReconnecting = adapter.reconnectingLinkedChannels.remove(standbyLinkedChannel);
            Pair pair = Pair.create("WalkieTalkieContactsAdapter", "setLinkedChannelLeft");
            StringFormatter.appendAndLog(LogHelper.buildFlagsMessage(" participantRemovedFromParticipant value : ", removedFromAttending, ", participantRemovedFromOnHold value : ", removedFromOnHold, ", participantRemovedFromReconnectList value : "), removedFromReconnecting, loggerDelegate, pair, "VOIP|VOIP_Walkie_Talkie");
            adapter.notifyDataSetChanged();
        }

        // QoS is hidden once no attending phones and no linked channels remain in the adapter.
        // Without an adapter both counts are 0, so it is hidden too.
        if (getContactViewContainerParticipantPhoneListSize() == 0 && getContactViewContainerLinkedChannelListSize() == 0) {
            networkQualityIndicator.setVisibility(INVISIBLE);
        }
        checkChannelContactButtonVisibility();
    }

    /**
     * Scrolls to the joined phone by its international number, the same key that
     * mergeInternationalNumbers puts in dataSet.
     */
    public void setContactViewContainerParticipantJoined(@NonNull PhoneItem standByUserPhoneItem) {
        if (contactsAdapter != null) {
            contactsAdapter.setParticipantJoined(standByUserPhoneItem);
            scrollToParticipant(standByUserPhoneItem.getInternationalNumber());
        }

        checkChannelContactButtonVisibility();
        checkVideoStreamingButtonVisibility();
    }


    /**
     * The empty check uses the adapter after the removal, so the last participant leaving hides
     * QoS.
     */
    public void setContactViewContainerParticipantLeft(@NonNull PhoneItem standByUserNumber) {
        if (contactsAdapter != null) {
            contactsAdapter.setParticipantLeft(standByUserNumber);
        }

        if (getContactViewContainerParticipantPhoneListSize() == 0 && getContactViewContainerLinkedChannelListSize() == 0) {
            networkQualityIndicator.setVisibility(INVISIBLE);
        }
        checkChannelContactButtonVisibility();
        checkVideoStreamingButtonVisibility();
    }

    /**
     * Marks the talker in the adapter and clears the last floor owner info. When the call is a
     * large group, or isMaxParticipantToDisplayNotReached() is false, the list is cut to the
     * talker alone. The backdrop is then updated.
     */
    public void setContactViewContainerTalkingPhoneItem(@Nullable STWVCall sessionHolder, @Nullable PhoneItem talkingPhoneItem) {
        if (sessionHolder == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "setContactImageAsBlurredBackground"), "VOIP|VOIP_Channel", " sessionHolder is null ");
            return;
        }

        if (contactsAdapter != null) {
            contactsAdapter.talkingPhoneItem = talkingPhoneItem;
            contactsAdapter.lastFloorOwnerReleaseTime = null;
            contactsAdapter.lastFloorOwnerName = null;
            contactsAdapter.notifyDataSetChanged();
        }
        // This is the normal list mode, and the full list stays. In the other case the strip shows
        // at most the current talker.
        if (sessionHolder.isMaxParticipantToDisplayNotReached() && !sessionHolder.isInLargeGroup()) {
           //no need to do anything
        } else {
            ArrayList<PhoneItem> attendingPhoneList = new ArrayList<>();
            ArrayList<String> dataSet = new ArrayList<>();
            if (talkingPhoneItem != null) {
                attendingPhoneList.add(talkingPhoneItem);
                dataSet.add(talkingPhoneItem.getInternationalNumber());
            }
            ParticipantGroups participantGroups = new ParticipantGroups(attendingPhoneList,
                    new ArrayList<>(), new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>());

            if (contactsAdapter != null)
            {
                contactsAdapter.updateData(dataSet, participantGroups, ((STWPTTCall) sessionHolder).getWTPrioritiesMap());
            }

        }

        // A count of −1 means there is no adapter. With a large group still false, the background
        // update is skipped.
        int contactsCount = -1;
        if (contactsAdapter != null) {
            contactsCount = contactsAdapter.getItemCount();
        }

        // QoS is visible only while someone other than nobody is marked as talking.
        if (talkingPhoneItem == null) {
            networkQualityIndicator.setVisibility(INVISIBLE);
        } else {
            networkQualityIndicator.setVisibility(VISIBLE);
        }

        // The background is changed only when the strip has more than one item or the call is a
        // large group.
        if (!(contactsCount > 1 || sessionHolder.isInLargeGroup())) {
            return;
        }

        // The emergency colour wins over any talker photo. Without an emergency, the talker's
        // blurred photo is used, or the default image when nobody talks.
        STWVCall currentSessionHolder = STWCallManager.getInstance().getCallWithID(currentSessionID);
        if (currentSessionHolder != null && currentSessionHolder.isAnEmergency()) {
            blurredBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.emergency_alert_call_bg_color));
        } else if (talkingPhoneItem != null) {
            ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), talkingPhoneItem);
            setContactImageAsBlurredBackground(contactItem);
        } else {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.voip_default_bg, null);
            blurredBackground.setImageDrawable(drawable);
        }
    }


    /**
     * Set the current session ID and initializes the adapter to manage the contacts list in this VoipChannelView
     *
     * @param currentSessionID the current session ID
     */
    public void setCurrentSessionID(@NonNull String currentSessionID) {
        this.currentSessionID = currentSessionID;
        // The delegate gets the ID before initAdapter, because initAdapter reads the delegate's
        // large-group flag and priorities.
        voipViewDelegate.setSessionId(currentSessionID);
        initAdapter();

        if (pushButton != null) {
            pushButton.setCurrentSessionID(this.currentSessionID);
        }
        // Emergency state is read from the current visibility of the end button, so it reflects
        // the last emergency refresh made on this view.
        boolean isEmergencyChannel = emergencyEndButton.getVisibility() == VISIBLE;

        if (toggleSwitch != null) {
            // The join switch is shown only for channels without automatic connection that are not
            // in emergency mode.
            boolean isChannelAutoConnection = CallLauncher.isChannelAutoConnection(getContext(), getChannelID());
            LogHelper.logValue("isChannelAutoConnection = ", isChannelAutoConnection, STWLoggerHelper.LOGGER, Pair.create("VoipChannelView", "isChannelAutoConnection"), "VOIP|VOIP_Channel");
            if (!isChannelAutoConnection && !isEmergencyChannel) {
                toggleSwitch.setVisibility(VISIBLE);
            } else {
                toggleSwitch.setVisibility(GONE);
            }
        }

        setEnableGeolocationButtonState();
        AudioOutputManager.INSTANCE.updateSpeakerButton(speakerButton);
        STWVCall currentSessionHolder = STWCallManager.getInstance().getCallWithID(this.currentSessionID);
        // The adapter learns the large-group flag only when both the call and the adapter exist at
        // this point.
        if (currentSessionHolder != null && contactsAdapter != null) {
            contactsAdapter.setInLargeGroup(currentSessionHolder.isInLargeGroup());
        }
    }

    /**
     * The geolocation button is visible only for dispatchers. Its enabled state is changed
     * elsewhere, in setViewSessionEnded.
     */
    public void setEnableGeolocationButtonState() {
        boolean isDispatcher = STWGeolocationManager.getInstance().isDispatcher(getContext());
        LogHelper.logValue("Geolocation Recipients is enabled :", isDispatcher, STWLoggerHelper.LOGGER, Pair.create("VoipChannelView", "setEnableGeolocationButtonState"), "MESSAGE");
        geolocationButton.setVisibility(isDispatcher ? VISIBLE : GONE);
    }

    /**
     * Stores or clears the pending close handler. Passing null lets a later session end schedule a
     * new close.
     */
    public void setHandlerActionIdle(Handler handlerActionIdle) {
        this.idleHandler = handlerActionIdle;
    }

    /**
     * Stores the last floor owner's name and release time in the adapter and redraws it. Without
     * an adapter the values are dropped.
     */
    public void setLastFloorOwnerInfo(@Nullable String lastOwnerItem,
                                      @Nullable String lastFloorOwnerReleaseTimeStamp,
                                      int lastFloorOwnerType) {

        if (contactsAdapter != null) {
            contactsAdapter.lastFloorOwnerReleaseTime = lastFloorOwnerReleaseTimeStamp;
            contactsAdapter.lastFloorOwnerName = lastOwnerItem;
            contactsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies a join event. Empty participants and a null call are ignored after a warning. Types
     * 1 and 3 are phones, and type 2 is a linked channel keyed by its resolved name. Other types
     * only update the text.
     */
    public void setNewParticipantJoined(@NonNull STWPTTCall sessionHolder,
                                        @Nullable String participant,
                                        int participantType) {

        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.d(Pair.create("VoipChannelView", "setNewParticipantJoined"), "VOIP|VOIP_Channel", "new participant joined the session ");
        if (sessionHolder == null) {
            loggerDelegate.w(Pair.create("VoipChannelView", "setNewParticipantJoined"), "VOIP|VOIP_Channel", "sessionHolder is null");
            return;
        }
        if (StringUtils.isEmpty(participant)) {
            loggerDelegate.w(Pair.create("VoipChannelView", "setNewParticipantJoined"), "VOIP|VOIP_Channel", "participant is null");
            return;
        }

        // The resolved name is the key for linked channels and the name shown in the joined
        // message.
        String participantName = sessionHolder.getCurrentParticipantName(participant);
        switch (participantType) {
            case 3:
            case 1:
                PhoneItem phoneItem = VoipCallUtil.getPhoneItem(getContext(), participant);
                if (phoneItem != null)
                    setContactViewContainerParticipantJoined(phoneItem);
                break;
            case 2: {
                setContactViewContainerLinkedChannelJoined(participantName);
            }
            break;
        }

        // The push button state is refreshed last, so its text can replace the joined message when
        // the call status is 3.
        setTextMessageInfo(getChannelTitle(getContext()), getContext().getString(R.string.voip_channel_user_joined, participantName), 1);
        displayPTTButtonState(sessionHolder);
    }

    /**
     * Applies a leave event, first rebuilding the adapter if the session shows more attending
     * entries than are displayed. Phones are removed by phone item, and linked channels by
     * resolved name.
     */
    public void setNewParticipantLeft(@NonNull STWPTTCall sessionHolder,
                                      @Nullable String participant,
                                      int participantType) {

        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        // When logAndCheckEmpty returns true, the method stops after a warning, before any session
        // list is read.
        if (LogHelper.logAndCheckEmpty("VoipChannelView", "setNewParticipantLeft", loggerDelegate, "VOIP|VOIP_Channel", "new participant left the session ", participant)) {
            loggerDelegate.w(Pair.create("VoipChannelView", "setNewParticipantLeft"), "VOIP|VOIP_Channel", "participant is null");
            return;
        }

        //check list Attending size with the displayed list( in case we missed update)
        //if they are not the same, reset the adapter according to the up to date list (store in the session)
        List<PhoneItem> attendingPhoneList = sessionHolder.getParticipantByState(5);
        List<String> attendingLinkedChannelList = sessionHolder.getLinkedChannelByState(5);

        // Example: the session reports 3 attending phones while the adapter holds 2, so
        // updateParticipants rebuilds before the leave is applied.
        if (attendingPhoneList.size() > getContactViewContainerParticipantPhoneListSize() ||
                attendingLinkedChannelList.size() > getContactViewContainerLinkedChannelListSize()) {
            updateParticipants(sessionHolder);
        }

        String channelTitle = getChannelTitle(getContext());
        String participantName = sessionHolder.getCurrentParticipantName(participant);

        switch (participantType) {
            case 3:
            case 1:
                PhoneItem standByUserPhoneNumber = VoipCallUtil.getPhoneItem(getContext(), participant);
                if (standByUserPhoneNumber != null)
                    setContactViewContainerParticipantLeft(standByUserPhoneNumber);
                break;
            case 2: {
                loggerDelegate.w(Pair.create("VoipChannelView", "setNewParticipantLeft"), "VOIP|VOIP_Channel", "ParticipantType => GROUP");
                if (!StringUtils.isEmpty(participantName))
                    setContactViewContainerLinkedChannelLeft(participantName, true);
            }
            break;
        }
        setTextMessageInfo(channelTitle, getContext().getString(R.string.voip_channel_user_left, participantName), 1);
        displayPTTButtonState(sessionHolder);
    }


    /**
     * Applies a hold event after the same resync check as leave. The message names the participant
     * on hold.
     */
    public void setNewParticipantOnHold(@Nullable STWPTTCall sessionHolder,
                                        @Nullable String participant,
                                        int participantType) {
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.d(Pair.create("VoipChannelView", "setNewParticipantOnHold"), "VOIP|VOIP_Channel", " received session on hold ");
        if (sessionHolder == null) {
            loggerDelegate.w(Pair.create("VoipChannelView", "setNewParticipantOnHold"), "VOIP|VOIP_Channel", "sessionHolder is null");
            return;
        }
        if (StringUtils.isEmpty(participant)) {
            loggerDelegate.w(Pair.create("VoipChannelView", "setNewParticipantOnHold"), "VOIP|VOIP_Channel", "participant is null");
            return;
        }

        //check list Attending size with the displayed list( in case we missed update)
        //if they are not the same, reset the adapter according to the up to date list (store in the session)
        List<PhoneItem> attendingPhoneList = sessionHolder.getParticipantByState(5);
        List<String> attendingLinkedChannelList = sessionHolder.getLinkedChannelByState(5);

        if (attendingPhoneList.size() > getContactViewContainerParticipantPhoneListSize() ||
                attendingLinkedChannelList.size() > getContactViewContainerLinkedChannelListSize()) {
            updateParticipants(sessionHolder);
        }

        // This name keys the linked channel and goes into the message. For phones it is replaced
        // below by the contact display name.
        String participantName = sessionHolder.getCurrentParticipantName(participant);

        switch (participantType) {
            case 3:
            case 1:
                PhoneItem standByUserPhoneItem = VoipCallUtil.getPhoneItem(getContext(), participant);
                if (standByUserPhoneItem != null) {
                    // For phones the contact's display name replaces the session's name in the
                    // on-hold message.
                    participantName = STWContactManager.getInstance().getDisplayName(getContext(), standByUserPhoneItem);
                    setContactViewContainerParticipantOnHold(standByUserPhoneItem);
                }
                break;
            case 2: {
                // Linked channels are keyed by the resolved participant name here and on resume,
                // as on join and left, so entries move between lists.
                setContactViewContainerLinkedChanneltOnHold(participantName);
            }
            break;
        }
        setTextMessageInfo(getChannelTitle(getContext()), getContext().getString(R.string.voip_channel_user_on_hold, participantName), 1);
    }

    /**
     * Applies a resume event after the same resync check. The message reuses the joined string.
     */
    public void setNewParticipantResumed(@Nullable STWPTTCall sessionHolder,
                                         @Nullable String participant,
                                         int participantType) {
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.d(Pair.create("VoipChannelView", "setNewParticipantResumed"), "VOIP|VOIP_Channel", " received participant resumed ");
        if (sessionHolder == null) {
            loggerDelegate.w(Pair.create("VoipChannelView", "setNewParticipantResumed"), "VOIP|VOIP_Channel", "sessionHolder is null");
            return;
        }
        if (StringUtils.isEmpty(participant)) {
            loggerDelegate.w(Pair.create("VoipChannelView", "setNewParticipantResumed"), "VOIP|VOIP_Channel", "participant is null");
            return;
        }
        //check list Attending size with the displayed list( in case we missed update)
        //if they are not the same, reset the adapter according to the up to date list (store in the session)
        List<PhoneItem> attendingPhoneList = sessionHolder.getParticipantByState(5);
        List<String> attendingLinkedChannelList = sessionHolder.getLinkedChannelByState(5);


        // If the rebuild runs, the adapter already holds the session's current lists before the
        // single participant is moved.
        if (attendingPhoneList.size() > getContactViewContainerParticipantPhoneListSize() ||
                attendingLinkedChannelList.size() > getContactViewContainerLinkedChannelListSize()) {
            updateParticipants(sessionHolder);
        }

        String participantName = sessionHolder.getCurrentParticipantName(participant);

        switch (participantType) {
            case 3:
            case 1:
                PhoneItem standByUserPhoneItem = VoipCallUtil.getPhoneItem(getContext(), participant);
                if (standByUserPhoneItem != null) {
                    setContactViewContainerParticipantResumed(standByUserPhoneItem);
                }
                break;
            case 2: {
                setContactViewContainerLinkedChannelResumed(participantName);
            }
            break;
        }
        setTextMessageInfo(getChannelTitle(getContext()), getContext().getString(R.string.voip_channel_user_joined, participantName), 1);
    }

    /**
     * Sets the QoS indicator to whatever View visibility constant the caller passes.
     */
    public void setQosIndicatorVisibility(int qosVisibility) {
        LogHelper.logValue("visibility Qos Indicator value : ", qosVisibility, STWLoggerHelper.LOGGER, Pair.create("VoipChannelView", "setQosIndicatorVisibility"), "VOIP|VOIP_Channel");
        networkQualityIndicator.setVisibility(qosVisibility);
    }


    /**
     * Shows the connected state, makes QoS visible and enables details. The video request still
     * goes through the live-stream and deny checks.
     */
    public void setSessionConnected() {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipChannelView", "setSessionConnected"), "VOIP|VOIP_Channel", "sessionHolder is null ");

        infoTextView.showConnected();
        networkQualityIndicator.setVisibility(VISIBLE);
        contactDetailsButton.setEnabled(true);
        enableVideoStreamingButton(true);
        checkEmergencyButtonVisibility();


    }

    /**
     * Order matters. The list is rebuilt first, then the push button state and the on-hold text.
     * Clearing the talker last also hides QoS and may reset the background.
     */
    public void setSessionOnHold(@Nullable STWPTTCall sessionHolder) {
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.d(Pair.create("VoipChannelView", "setSessionOnHold"), "VOIP|VOIP_Channel", " received session on hold ");
        if (sessionHolder == null) {
            loggerDelegate.w(Pair.create("VoipChannelView", "setSessionOnHold"), "VOIP|VOIP_Channel", "sessionHolder is null");
            return;
        }

        // updateParticipants may set the connecting text. The on-hold text set afterwards replaces
        // it.
        updateParticipants(sessionHolder);
        setPushButtonState(sessionHolder.getPushButtonState());
        String channelTitle = getChannelTitle(getContext());
        setTextMessageInfo(channelTitle, getContext().getString(R.string.voip_status_channel_on_hold), 0);
        setContactViewContainerTalkingPhoneItem(sessionHolder, null);
    }

    /**
     * Shows the reconnecting state. The previous floor owner is cleared, QoS is hidden, the push
     * button goes to state 8, and details and video are disabled.
     */
    public void setSessionReconnecting(@Nullable STWPTTCall sessionHolder){
        if (sessionHolder == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipChannelView", "setSessionReconnecting"), "VOIP|VOIP_Channel", "sessionHolder is null ");
            return;
        }

        if (contactsAdapter != null) {
            contactsAdapter.setPreviousFloorOwner(null, null);
        }
        infoTextView.showReconnecting();
        networkQualityIndicator.setVisibility(INVISIBLE);
        setPushButtonState(8);
        contactDetailsButton.setEnabled(false);
        enableVideoStreamingButton(false);
    }

    /**
     * Rebuilds the list and then derives the push button and text from the session, as when the
     * session comes into the call.
     */
    public void setSessionResumed(@Nullable STWPTTCall sessionHolder) {
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.d(Pair.create("VoipChannelView", "setSessionResumed"), "VOIP|VOIP_Channel", " received session resume ");
        if (sessionHolder == null) {
            loggerDelegate.w(Pair.create("VoipChannelView", "setSessionResumed"), "VOIP|VOIP_Channel", "sessionHolder is null");
            return;
        }

        updateParticipants(sessionHolder);
        displayPTTButtonState(sessionHolder);
    }

    /**
     * Does nothing when the info view is missing. The visibility argument is passed through
     * unchanged.
     */
    public void setTextMessageInfo(@Nullable String voipMessageTitle,
                                   @NonNull String messageInfo,
                                   int visibility) {
        if (infoTextView != null)
            infoTextView.setInfos(voipMessageTitle, messageInfo, visibility);
    }

    /**
     * Only refreshes participants. For a call whose status is not 3, updateParticipants shows the
     * connecting text.
     */
    public void setViewCalling(@Nullable STWPTTCall sessionHolder) {
        if (sessionHolder == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipChannelView", "setViewCalling"), "VOIP|VOIP_Channel", "sessionHolder is null");
            return;
        }

        updateParticipants(sessionHolder);
    }

    /**
     * Registers this view for floor-grant progress, so onPocFloorTimerGrantedStopped is called,
     * before the list and the push button are refreshed from the session.
     */
    public void setViewIncall(@Nullable STWPTTCall sessionHolder) {
        if (sessionHolder == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipChannelView", "setViewIncall"), "VOIP|VOIP_Channel", "sessionHolder is null");
            return;
        }

        sessionHolder.registerForFloorGrantedPercentProgressListener(this);
        setEnableGeolocationButtonState();
        checkQos(sessionHolder);
        updateParticipants(sessionHolder);
        displayPTTButtonState(sessionHolder);
        AudioOutputManager.INSTANCE.updateSpeakerButton(speakerButton);

    }

    /**
     * Shows an end reason, disables the controls and closes the activity 2000 ms later. The
     * context must be a BaseVoipActivity for that close.
     */
    public void setViewSessionEnded(int reason) {
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.d(Pair.create("VoipChannelView", "setViewSessionEnded"), "VOIP|VOIP_Channel", "updateUI *****=> VOIP_CALL_STATUS_IDLE");
        setPushButtonState(8);
        String channelTitle = getChannelTitle(getContext());
        LogHelper.logValue("reason value : ", reason, loggerDelegate, Pair.create("VoipChannelView", "setViewSessionEnded"), "VOIP");
        // Reasons −1, 1, 5 and 9 share the ended text. Reason 8 adds the no-network suffix.
        // Unlisted reasons show an empty message under the title.
        switch (reason) {
            case -2:
                loggerDelegate.d(Pair.create("VoipChannelView", "setViewSessionEnded"), "VOIP|VOIP_Channel", "Action Idle:OUTGOING_CALL_UNAUTHORIZED_DU_TO_NO_NETWORK ");
                setTextMessageInfo(channelTitle, getContext().getString(R.string.voip_dialog_network_not_available_title), 0);
                break;
            case -1:
            case 1:
            case 5:
                setTextMessageInfo(channelTitle, getContext().getString(R.string.channel_ended), 0);
                break;
            case 2:
                loggerDelegate.d(Pair.create("VoipChannelView", "setViewSessionEnded"), "VOIP|VOIP_Channel", "Action Idle:UNANSWERING ");
                setTextMessageInfo(channelTitle, getContext().getString(R.string.voip_status_no_answer), 0);
                break;
            case 3:
                loggerDelegate.d(Pair.create("VoipChannelView", "setViewSessionEnded"), "VOIP|VOIP_Channel", "Action Idle: DECLINED ");
                setTextMessageInfo(channelTitle, getContext().getString(R.string.voip_status_contact_not_available), 0);
                break;
            case 4:
                loggerDelegate.d(Pair.create("VoipChannelView", "setViewSessionEnded"), "VOIP|VOIP_Channel", " Action Idle: BUSY ");
                setTextMessageInfo(channelTitle, getContext().getString(R.string.voip_status_contact_busy), 0);
                break;
            case 9:
                setTextMessageInfo(channelTitle, getContext().getString(R.string.channel_ended), 0);
                break;
            case 8:
                loggerDelegate.d(Pair.create("VoipChannelView", "setViewSessionEnded"), "VOIP|VOIP_Channel", "Action Idle : NO_NETWORK ");
                setTextMessageInfo(channelTitle, getContext().getString(R.string.channel_ended) + getContext().getString(R.string.voip_call_status_no_network), 0);
                break;
            // Case 6 logs and then falls through into case 7, so both show the not-allowed texts.
            case 6:
                loggerDelegate.d(Pair.create("VoipChannelView", "setViewSessionEnded"), "VOIP|VOIP_Channel", "Action Idle: FEATURE_NOT_ALLOWED");
            case 7: {
                loggerDelegate.d(Pair.create("VoipChannelView", "setViewSessionEnded"), "VOIP|VOIP_Channel", "Action Idle: CUG_DENIED");
                // More than one invited phone shows the multiple-contacts title with the count.
                // Example: 3 invited gives the title formatted with "3". Otherwise the one-contact
                // texts are used with "1".
                if (contactsAdapter != null && contactsAdapter.participantGroups != null && contactsAdapter.participantGroups.getInvitedPhones().size() > 1) {
                    setTextMessageInfo(getContext().getString(R.string.voip_walkie_talkie_multiple_contacts, String.valueOf(contactsAdapter.participantGroups.getInvitedPhones().size())), getContext().getString(R.string.voip_walkie_talkie_many_contacts_invited_not_allowed), 0);
                } else {
                    setTextMessageInfo(getContext().getString(R.string.voip_walkie_talkie_one_contact, "1"), getContext().getString(R.string.voip_walkie_talkie_one_contact_invited_not_allowed), 0);
                }
            }
            break;
            default:
                setTextMessageInfo(channelTitle, "", 0);
                break;
        }
        // The controls are disabled before the delayed close, so nothing can be started in the
        // remaining 2000 ms.
        backButton.setEnabled(false);
        contactDetailsButton.setEnabled(false);
        geolocationButton.setEnabled(false);
        enableVideoStreamingButton(false);
        // The close is posted only if none is pending, so repeated end events finish the activity
        // once.
        if (idleHandler == null) {
            idleHandler = new Handler();
            idleHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((BaseVoipActivity) getContext()).finish();
                    // The handler is cleared after finishing, so the guard allows a future close.
                    setHandlerActionIdle(null);
                }
            }, 2000);
        }

    }






    //region Listeners

    public ToggleStateListener checkedChangeListener = new ToggleStateListener() {
        @Override
        public void onToggleChangeState(boolean isChecked, @NonNull SwitchResponseRevertListener callback) {
            LogHelper.logValue("isChecked = ", isChecked, STWLoggerHelper.LOGGER, Pair.create("VoipChannelView", "onChecked"), "VOIP|VOIP_Channel");
            // Checked joins the channel and unchecked leaves it, both by group ID. The callback is
            // handed to ChannelSwitchActions, which can revert the switch.
            if (isChecked) {
                ChannelSwitchActions.joinChannel(getContext(), getChannelID(), false, callback);
            } else {
                ChannelSwitchActions.leaveChannel(getContext(), getChannelID(), callback);
            }
        }

    };
    //endregion
}
