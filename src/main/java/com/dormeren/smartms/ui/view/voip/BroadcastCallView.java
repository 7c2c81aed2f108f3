/*
 * Broadcast walkie-talkie call screen. The constructor inflates the layout, gives the participant
 * list a horizontal layout manager and shows a default background. It also builds a
 * VoipViewDelegate before any session id is known and attaches the back, geolocation, conversation
 * and speaker click listeners. setCurrentSessionID has to come next: it hands the id to the
 * delegate and push button and creates the participant adapter, which
 * setContactViewContainerTalkingPhoneItem uses without a null check. Call events then arrive
 * through setViewIncall, setSessionConnected, setSessionReconnecting and setViewSessionEnded,
 * which set the push button state, the info text and the network quality indicator. Ending the
 * session schedules the hosting activity to finish two seconds later.
 */
package com.dormeren.smartms.ui.view.voip;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.call.FloorGrantedPercentProgressObserver;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.ui.activity.BaseVoipActivity;
import com.teamontherun.R;

import internal.client.app.data.model.ParticipantGroups;
import internal.client.app.ui.adapter.ConferenceParticipantAdapter;
import app.callbacks.BackButtonClickListener;
import internal.client.app.ui.view.voip.GeolocButtonClickListener;
import internal.client.app.ui.view.voip.GoToConversationClickListener;
import internal.client.app.ui.view.voip.SpeakerButtonClickListener;
import internal.client.app.ui.view.voip.delegate.VoipViewDelegate;
import internal.client.app.ui.controller.audio.speaker.VoipTimerRegistry;
import app.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class BroadcastCallView extends RelativeLayout implements FloorGrantedPercentProgressObserver {
    /**
     * This stays null until setCurrentSessionID is called; getCurrentSessionID returns it as
     * stored.
     */
    @Nullable
    public String sessionId;

    /**
     * The adapter is created on the first setCurrentSessionID and reused for later ids; it is null
     * before that.
     */
    public ConferenceParticipantAdapter adapter;

    public VoipViewDelegate voipViewDelegate;

    public AppCompatImageView blurredBackground;

    public RecyclerView contactsView;

    public PushButtonView pushButton;

    public VoipWalkieTalkieInfoTextView infoTextView;

    public AppCompatImageButton speakerButton;

    public AppCompatImageButton backButton;

    public AppCompatImageButton geolocButton;

    public AppCompatImageButton goToConversationButton;

    public NetworkQualityIndicatorView qosIndicator;

    /**
     * This is non-null while the delayed finish from setViewSessionEnded is pending, which makes
     * repeated end events return early; the runnable clears it again.
     */
    public Handler idleHandler = null;

    public BroadcastCallView(@NonNull Context context) {
        this(context, null);
    }

    public BroadcastCallView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BroadcastCallView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_broadcast_call, this);
        blurredBackground = findViewById(R.id.broadcast_call_blurred_image_background);
        contactsView = findViewById(R.id.voip_contacts_view);

        // A horizontal layout lays the participants out in a single scrolling row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        contactsView.setLayoutManager(layoutManager);

        pushButton = findViewById(R.id.broadcast_call_push_button);
        infoTextView = findViewById(R.id.broadcast_call_info_text_view);
        speakerButton = findViewById(R.id.broadcast_call_speaker_btn);
        backButton = findViewById(R.id.broadcast_call_back_btn);
        geolocButton = findViewById(R.id.broadcast_call_geoloc_btn);
        goToConversationButton = findViewById(R.id.broadcast_call_go_to_conversation_btn);
        AppCompatImageButton contactDetailsButton = findViewById(R.id.broadcast_call_contact_details_btn);
        qosIndicator = findViewById(R.id.broadcast_call_network_quality_indicator);

        STWLoggerHelper.LOGGER.i(Pair.create("BroadcastCallView", "initView"), "VOIP|VOIP_broadcast_call", "Display Walkie talkie screen");
        setBackgroundDefaultBlurredImage();

        // sessionId is still null at this point; setCurrentSessionID later passes the real id to
        // the delegate through setSessionId.
        voipViewDelegate = new VoipViewDelegate(getContext(), sessionId);

        // These set the initial button states, which are recomputed whenever a session id is set
        // or the call enters the in-call state.
        updateGeolocationButton();
        updateGoToConversationButton();

        backButton.setOnClickListener(new BackButtonClickListener(this));
        geolocButton.setOnClickListener(new GeolocButtonClickListener(this));
        goToConversationButton.setOnClickListener(new GoToConversationClickListener(this));
        speakerButton.setOnClickListener(new SpeakerButtonClickListener(this));
    }

    public final void displayPttButtonState(@NonNull STWPTTCall call) {
        STWLoggerHelper.LOGGER.d(Pair.create("BroadcastCallView", "displayPTTButtonState"), "VOIP|VOIP_broadcast_call", "handlePTTEvents called  ");

        // The push button is updated for every status, but only status 3 also changes the talking
        // participant and the info text; other statuses leave those as they were.
        int buttonState = call.getPushButtonState();
        int callStatus = call.getCallStatus();

        setPushButtonState(buttonState);

        switch (callStatus) {
            case 3:
                STWLoggerHelper.LOGGER.d(Pair.create("BroadcastCallView", "displayPTTButtonState"), "VOIP|VOIP_broadcast_call", "sessionHolder STWVCallStartedStatus ");
                PhoneItem phoneItem = call.getCallerPhoneItem();
                // The name stays empty when the call has no caller phone item, so the message then
                // begins with the separating space.
                String username = "";
                if (phoneItem != null) {
                    username = STWContactManager.getInstance().getDisplayName(getContext(), phoneItem);
                }
                // This needs adapter, so setCurrentSessionID must already have run.
                setContactViewContainerTalkingPhoneItem(phoneItem);
                setTextMessageInfo(null, username + " " + getContext().getString(R.string.voip_walkie_talkie_other_user_talk), 0);
                break;
            default:
                break;
        }
    }

    public void updateGeolocationButton() {
        // The button is shown only when STWGeolocationManager reports a dispatcher; otherwise it
        // is GONE and takes no layout space.
        boolean isDispatcher = STWGeolocationManager.getInstance().isDispatcher(getContext());
        STWLoggerHelper.LOGGER.i(Pair.create("BroadcastCallView", "enableGeolocationButtonState"), "MESSAGE", "Geolocation Recipients is enabled :" + isDispatcher);
        geolocButton.setVisibility(isDispatcher ? View.VISIBLE : View.GONE);
    }

    public void updateGoToConversationButton() {
        boolean conversationButtonState = voipViewDelegate.isGoToConversationEnabled();
        STWLoggerHelper.LOGGER.i(Pair.create("BroadcastCallView", "enableGoToConversationButton"), "MESSAGE", "conversation button state :" + conversationButtonState);
        goToConversationButton.setEnabled(conversationButtonState);
    }

    public String getCurrentSessionID() {
        return sessionId;
    }

    @NonNull
    public String getPttButtonInfo() {
        return getContext().getString(R.string.broadcast_label);
    }

    public AppCompatImageButton getSpeakerButton() {
        return speakerButton;
    }

    @NonNull
    public String getUserTalkInfo() {
        return getContext().getString(R.string.voip_walkie_talkie_user_talk);
    }

    public VoipViewDelegate getVoipViewDelegate() {
        return voipViewDelegate;
    }

    @Override
    public void onPocFloorTimerGrantedStopped() {
        // not implemented at this time
    }

    @Override
    public void onTick(int percentProgress) {
        // not implemented at this time
    }

    public void setContactViewContainerTalkingPhoneItem(@Nullable PhoneItem talkingPhoneItem) {
        // Setting a new talker clears the last-floor name and position, so the two are never shown
        // together; setLastFloorInfo can fill them in again later.
        adapter.talkingPhoneItem = talkingPhoneItem;
        adapter.lastFloorPosition = null;
        adapter.lastFloorUsername = null;
        adapter.notifyDataSetChanged();

        adapter.setTalkingInfo(null, null);

        // The quality indicator is visible only while someone is talking; INVISIBLE keeps its
        // layout space.
        if (talkingPhoneItem == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("BroadcastCallView", "setContactViewContainerTalkingPhoneItem"), "VOIP|VOIP_broadcast_call", "talkingPhoneItem value : null");
            qosIndicator.setVisibility(INVISIBLE);
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("BroadcastCallView", "setContactViewContainerTalkingPhoneItem"), "VOIP|VOIP_broadcast_call", "talkingPhoneItem not null");
            qosIndicator.setVisibility(VISIBLE);
        }
    }

    /**
     * Set the session id, create an adapter and set it to the contact recycler view.
     *
     * @param localID the session id
     */
    public void setCurrentSessionID(@NonNull String localID) {
        STWLoggerHelper.LOGGER.d(Pair.create("BroadcastCallView", "initSession"), "VOIP|VOIP_broadcast_call", "localID : " + localID);
        sessionId = localID;

        // The delegate and push button take the new id before the button states below are
        // recomputed from it.
        voipViewDelegate.setSessionId(sessionId);

        if (pushButton != null) {
            pushButton.setCurrentSessionID(sessionId);
        }

        // create the adapter in order to add items to the container
        if (adapter == null) {
            Pair<Integer, Integer> screenSize = ViewHelper.getScreenSize(getContext());

            // Each participant item is two fifths of one screen dimension wide: the first value
            // from getScreenSize in portrait, the second otherwise. For example, 1080 in portrait
            // gives 1080 / 5 = 216, doubled to 432.
            int width;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = screenSize.first / 5;
            } else {
                width = screenSize.second / 5;
            }

            width = (width * 2);

            // getHeight returns 0 if contactsView has not been laid out yet, in which case the
            // adapter gets a height of 0.
            int height = contactsView.getHeight();

            adapter = new ConferenceParticipantAdapter(
                new ArrayList<>(),
                new ParticipantGroups(),
                new HashMap<>(),
                width,
                height,
                2);

            contactsView.setAdapter(adapter);
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("BroadcastCallView", "initAdapter"), "VOIP|VOIP_Channel", "The adapter is already initialized ");
        }

        updateGeolocationButton();
        updateGoToConversationButton();
        VoipTimerRegistry.updateSpeakerButton(speakerButton);
    }

    public void setHandlerActionIdle(Handler handlerActionIdle) {
        idleHandler = handlerActionIdle;
    }

    public void setLastFloorInfo(@Nullable final String username, @Nullable String position) {
        // Before the adapter exists, last-floor info is dropped rather than stored.
        if (adapter == null) {
            return;
        }

        adapter.lastFloorPosition = position;
        adapter.lastFloorUsername = username;
        adapter.notifyDataSetChanged();
    }

    /**
     * Set Push To Talk button state.
     *
     * @param buttonState integer representing push to talk button state
     */
    public void setPushButtonState(int buttonState) {
        STWLoggerHelper.LOGGER.i(Pair.create("BroadcastCallView", "setPushButtonState"), "VOIP|VOIP_broadcast_call", "push button state value : " + buttonState);

        // All push button state changes on this screen, including the fixed state 8 used when
        // reconnecting and ending, pass through here and are logged.
        pushButton.setPushButtonState(buttonState);
    }

    public void setQosIndicatorVisibility(int visibility) {
        STWLoggerHelper.LOGGER.i(Pair.create("BroadcastCallView", "setQosIndicatorVisibility"), "VOIP|VOIP_broadcast_call", "visibility value : " + visibility);

        qosIndicator.setVisibility(visibility);
    }

    public void setSessionConnected(@Nullable STWPTTCall sessionHolder) {
        STWLoggerHelper.LOGGER.d(Pair.create("BroadcastCallView", "setSessionConnected"), "VOIP|VOIP_broadcast_call", "session connected ");
        if (sessionHolder == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("BroadcastCallView", "setSessionConnected"), "VOIP|VOIP_broadcast_call", "sessionHolder is null ");
        } else {
            infoTextView.clearInfo();
            qosIndicator.setVisibility(View.VISIBLE);

            displayPttButtonState(sessionHolder);
        }
    }

    public void setSessionReconnecting(@Nullable STWPTTCall sessionHolder) {
        if (sessionHolder == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("BroadcastCallView", "setSessionReconnecting"), "VOIP|VOIP_broadcast_call", "sessionHolder is null ");
        } else {
            infoTextView.showReconnecting();
            qosIndicator.setVisibility(View.INVISIBLE);

            // This is the same push button state 8 that setViewSessionEnded uses.
            setPushButtonState(8);
        }
    }

    public void setTextMessageInfo(@Nullable String title, @NonNull String message, int color) {
        infoTextView.setInfos(title, message, color);
    }

    /**
     * Set session view in call
     */
    public void setViewIncall(@NonNull final STWPTTCall pttBroadcastCall) {
        speakerButton.setEnabled(true);
        backButton.setEnabled(true);

        updateGoToConversationButton();
        updateGeolocationButton();

        // The call reports floor progress to this view, but both callbacks, onTick and
        // onPocFloorTimerGrantedStopped, have empty bodies.
        pttBroadcastCall.registerForFloorGrantedPercentProgressListener(this);

        displayPttButtonState(pttBroadcastCall);

        VoipTimerRegistry.updateSpeakerButton(speakerButton);
    }

    public void setViewSessionEnded() {
        STWLoggerHelper.LOGGER.d(Pair.create("BroadcastCallView", "setViewSessionEnded"), "VOIP|VOIP_broadcast_call", "broadcast call ended");
        // A pending finish means the screen is already closing, so further end events change
        // nothing.
        if (idleHandler != null) { //if idle runnable run
            return;
        }

        infoTextView.clearInfo();

        setPushButtonState(8);

        ((LinearLayout)findViewById(R.id.walkie_talkie_menu_container)).setEnabled(false);
        backButton.setEnabled(false);
        goToConversationButton.setEnabled(false);
        // now idle handler have to be null
        if (idleHandler == null) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // with a looper. After 2000 ms the runnable finishes the hosting activity, which must
            // be a BaseVoipActivity or the cast throws ClassCastException.
            idleHandler = new Handler();
            idleHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((BaseVoipActivity) getContext()).finish();

                    // Clearing the handler lets a later setViewSessionEnded schedule a finish
                    // again.
                    setHandlerActionIdle(null);
                }
            }, TimeUnit.SECONDS.toMillis(2));
        }
    }

    /**
     * Set a default background for the broadcast view.
     */
    private void setBackgroundDefaultBlurredImage() {
        STWLoggerHelper.LOGGER.d(Pair.create("BroadcastCallView", "setBackgroundDefaultBlurredImage"), "VOIP|VOIP_Call", "set default image blurred..");
        // The drawable is loaded with a null theme and shown until something else replaces the
        // blurred background.
        Drawable drawableDefault = ResourcesCompat.getDrawable(getResources(), R.drawable.voip_default_bg, null);
        blurredBackground.setImageDrawable(drawableDefault);
    }
}
