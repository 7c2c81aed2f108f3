/*
 * Renders and drives a push-to-talk button for an MCPTT call session, switching its child views
 * between the disabled, enabled, pending, listening and pushed looks named in its logs.
 * setPushButtonState is the central step: it drops states not used here, records the new state,
 * resets every child view, applies the look of the requested state, then passes the stored state
 * to the inherited animation handler. setCurrentSessionID moves session-event and floor-progress
 * registrations from the previous call to the new one, and onDetachedFromWindow removes them. A
 * finger-down touch locks channel-list scrolling, paging and, with auto-rotate on, screen
 * orientation in the hosting activity; release or cancel restores them.
 */
package com.dormeren.smartms.ui.view.voip;

import com.dormeren.smartms.lib.core.api_ktx.call.events.MediaCallEvent;
import app.resources.ColorResolver;

import app.util.CommonUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.activity.MainActivity;
import com.dormeren.smartms.ui.activity.BaseActivity;
import com.dormeren.smartms.voip.activity.SelectFavoriteChannelActivity;

import app.process.util.ProcessQueryHelper;
import channels.ChannelListener;

public class McpttPushButton extends BasePushButtonView {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public McpttPushButton(Context context) {
        this(context, null);
    }

    public McpttPushButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public McpttPushButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayout() {
        return 2131558820;
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // This view is its own touch listener, so every press on pttButton goes through onTouch
        // below before the base class sees it.
        pttButton.setOnTouchListener(this);
        // fallback listener that ignores all channel events
        if (channelListener == null) {
            // Installed only when no listener exists yet, so a listener assigned before
            // initListeners runs is kept rather than replaced.
            channelListener = new ChannelListener() {
                @Override
                public void onFloorTaken(@NonNull String currentUserTalkerAlias) {

                }

                @Override
                public void onFloorTakenFailure(@NonNull String message) {

                }

                @Override
                public void onFloorIdle(@NonNull String lastUserTalkerAlias) {

                }

                @Override
                public void onFloorReleasedFailure(@NonNull String message) {

                }

                @Override
                public void onFloodAck() {

                }

                @Override
                public void onFloodCancel(@NonNull String session) {

                }

                @Override
                public void onRemovedFromFloodList() {

                }

                @Override
                public void onFloodNotify(int queuePosition, int queueSize) {

                }

                @Override
                public void onReceivingAudioPacket() {

                }

                @Override
                public void onSessionEnded() {

                }

                @Override
                public void onNetworkStatsReported(@Nullable String session, int kpiQuality) {

                }
            };
        }
    }

    /**
     * Read only in the listening state, where it picks the action button background; changing it
     * does not redraw until the next setPushButtonState call.
     */
    public boolean withHighPriority = false;

    /**
     * to know if this MCPTT call has a high priority
     */
    public void setWithHighPriority(boolean withHighPriority) {
        this.withHighPriority = withHighPriority;
    }

    @Override
    public final void initViews() {
        STWLoggerHelper.LOGGER.i(Pair.create("McpttPushButton", "initView")
                , "VOIP", " display push button view ");
        // Every view field bound here is inherited from the base class, and setPushButtonState
        // dereferences all of them, so binding must finish before any state is applied.
        pttButton = findViewById(2131363461);
        actionButton = findViewById(2131363463);
        progressBar = findViewById(2131363458);
        floatingButton = findViewById(2131363462);
        pttIcon = findViewById(2131363457);
        queueIcon = findViewById(2131363456);
        label = findViewById(2131363459);
        talkIcon = findViewById(2131363460);
        pttRingIcon = findViewById(2131363464);
        queueingLayout = findViewById(2131364932);
        queueingIcon = findViewById(2131363933);
        queueingText = findViewById(2131363934);
        pushButton = findViewById(2131364922);
        // Starts in the disabled state (8); this must come after the findViewById calls above
        // because setPushButtonState touches each bound view.
        setPushButtonState(8);
        blinkAnimation = getPTTAnimation();
    }

    public final void updateInstantReplayVisibility() {
        // Called from setPushButtonState and from the event subscription, either of which may run
        // before pushButton is bound, so a missing view is logged and skipped.
        if (pushButton == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "handleInstantReplayVisibility")
                    , "VOIP|VOIP_Channel", "mInstantReplayButton is null");
            return;
        }
        boolean instantReplayFeatureAllowed = STWCallApi.INSTANCE.isInstantReplayFeatureAllowed(getContext());
        boolean instantReplayFeatureEnabled = STWCallApi.INSTANCE.isInstantReplayFeatureEnabled(getContext());
        STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "handleInstantReplayVisibility")
                , "VOIP|VOIP_Channel",
                "instantReplayFeatureAllowed = " + instantReplayFeatureAllowed +
                        "isInstantReplayFeatureEnabled = " + instantReplayFeatureEnabled);
        // The button shows only when the feature is both allowed and enabled; if either is false
        // it is removed from layout with GONE rather than hidden.
        if (instantReplayFeatureEnabled && instantReplayFeatureAllowed) {
            pushButton.setVisibility(VISIBLE);
            // Visible but drawn at half opacity; nothing in this class raises the alpha again.
            pushButton.setAlpha(0.5f);
        } else {
            pushButton.setVisibility(GONE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setPushButtonState(int state) {

        STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "setPushButtonState")
                , "VOIP", "push button old state => " + pushButtonState + " and next state => " + state);

        // States 5, 6 and 7 return before anything changes, so neither pushButtonState nor any
        // view is touched.
        if (state == 5 || state == 6 || state == 7) {
            STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "setPushButtonState")
                    , "VOIP", " abord state not for MCPTT");
            return;
        }
        // The pushed state (2) is recorded only when coming from enabled (1) or pending (4); for
        // example, a request for 2 while the stored state is 3 leaves pushButtonState at 3. Any
        // other accepted state is stored as given.
        if (state == 2) {
            if (pushButtonState == 1 || pushButtonState == 4) {
                pushButtonState = 2;
            }
        } else {
            pushButtonState = state;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "setPushButtonState")
                , "VOIP", "mClientCurrentState : " + pushButtonState);
        // Restore all the PTT button group attributes to their normal values
        label.setText(getResources().getString(2132019491));
        // Each call first resets the whole button group, so every case below only sets what
        // differs from this neutral look and no case has to undo the previous one.
        label.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        floatingButton.clearAnimation();
        floatingButton.setVisibility(GONE);
        pttIcon.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        talkIcon.setVisibility(GONE);
        pttRingIcon.setVisibility(GONE);
        pttButton.setAlpha(1f);
        queueingLayout.setVisibility(GONE);
        // Rechecked on every state change so the instant replay button keeps up with feature
        // settings even without the allowance event.
        updateInstantReplayVisibility();
        switch (state) {
            case 8:
                STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "setPushButtonState")
                        , "VOIP", "next push button state : STATE_DISABLE ");
                // Disabled state: both buttons disabled and unpressed, with icon and label drawn
                // at half opacity.
                setButtonStates(false, false);
                queueIcon.setImageResource(2131232109);
                queueIcon.setVisibility(VISIBLE);
                queueIcon.setAlpha(0.5f);
                label.setVisibility(VISIBLE);
                label.setAlpha(0.5f);
                label.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(),
                        2130969911, 2131100052));
                pttButton.setBackgroundResource(2131231982);
                actionButton.setBackgroundResource(2131231995);
                break;
            case 1:
                STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "setPushButtonState")
                        , "VOIP", "next push button state : STATE_ENABLE ");
                // Enabled state also starts the inherited push-button animation for the current
                // session.
                setButtonStates(true, false);
                queueIcon.setImageResource(2131232115);
                queueIcon.setVisibility(VISIBLE);
                queueIcon.setAlpha(1f);
                label.setVisibility(VISIBLE);
                label.setAlpha(1f);
                label.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(),
                        2130969911, 2131100052));
                pttButton.setBackgroundResource(2131231980);
                actionButton.setBackgroundResource(2131231994);
                animatePushButton(sessionId);
                break;
            case 4:
                STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "setPushButtonState")
                        , "VOIP", "next push button state : STATE_PENDING ");
                // Pending state keeps the buttons enabled but unpressed and shows the talk and
                // ring icons on top.
                setButtonStates(true, false);
                queueIcon.setImageResource(2131232112);
                queueIcon.setVisibility(VISIBLE);
                queueIcon.setAlpha(1f);
                label.setVisibility(VISIBLE);
                label.setText(getResources().getString(2132019455));
                label.setAlpha(1f);
                label.setTextColor(ColorResolver.getColor(getContext(), 2131100137));
                pttButton.setBackgroundResource(2131231978);
                actionButton.setBackgroundResource(2131231991);
                talkIcon.setVisibility(VISIBLE);
                talkIcon.setBackgroundResource(2131231988);
                pttRingIcon.setVisibility(VISIBLE);
                pttRingIcon.setBackgroundResource(2131231986);
                progressBar.setVisibility(GONE);
                break;
            case 3:
                STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "setPushButtonState")
                        , "VOIP", "next push button state : STATE_LISTENING ");
                // Listening sets the button flags directly instead of using setButtonStates,
                // because it is the only state that marks pttButton as selected.
                pttButton.setEnabled(true);
                pttButton.setSelected(true);
                pttButton.setPressed(false);
                queueIcon.setVisibility(GONE);
                pttIcon.setVisibility(VISIBLE);
                floatingButton.setVisibility(VISIBLE);
                // The floating button is shown only here, so it also gets this touch listener and
                // presses on it follow the same lock and unlock path.
                floatingButton.setOnTouchListener(this);
                // 204/255 gives about 0.8 opacity for the main button while listening.
                pttButton.setAlpha(204f / 255f);
                label.setVisibility(GONE);
                applyPushButtonAnimation();
                pttButton.setBackgroundResource(2131231984);
                if (withHighPriority) {
                    actionButton.setBackgroundResource(2131231997);
                } else {
                    actionButton.setBackgroundResource(2131231994);
                }
                // The queueing layout was hidden by the reset above, so listening is the only
                // state in which it can reappear.
                setPTTQueueingVisibility(sessionId);
                break;
            case 2:
                STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "setPushButtonState")
                        , "VOIP", "next push button state : STATE_PUSHED ");
                // Pushed state marks both buttons enabled and pressed and shows the progress bar.
                setButtonStates(true, true);
                queueIcon.setImageResource(2131232113);
                queueIcon.setVisibility(VISIBLE);
                label.setVisibility(VISIBLE);
                label.setText(getResources().getString(2132019432));
                label.setAlpha(1f);
                queueIcon.setAlpha(1f);
                label.setTextColor(ProcessQueryHelper
                        .resolveThemeColor(getContext(), 2130968895,
                                2131099977));
                pttButton.setBackgroundResource(2131231983);
                actionButton.setBackgroundResource(2131231997);
                progressBar.setVisibility(VISIBLE);
                break;
        }
        // Receives the stored state, not the requested one, so when a request for 2 was not
        // recorded the animation follows the earlier state.
        handleAnimationPttButton(pushButtonState);
    }

    /**
     * Applies the same enabled and pressed flags to both buttons and always clears selected,
     * undoing the selection set by the listening state.
     */
    public final void setButtonStates(boolean enabled, boolean pressed) {
        pttButton.setEnabled(enabled);
        pttButton.setSelected(false);
        pttButton.setPressed(pressed);
        actionButton.setEnabled(enabled);
        actionButton.setSelected(false);
        actionButton.setPressed(pressed);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        // Subscriptions need a LifecycleOwner; when the context is not one, instant replay
        // visibility is refreshed only through setPushButtonState.
        if (context instanceof LifecycleOwner) {
            LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
            // Re-evaluates instant replay visibility whenever the allowance event arrives; the
            // type check repeats the subscription key as a guard.
            STWCallApi.INSTANCE.subscribeFor(lifecycleOwner, new String[]{"live.replay.feature.allowed"}, event -> {
                if (event.getType().equals("live.replay.feature.allowed")) {
                    updateInstantReplayVisibility();
                }
            });
            STWCallApi.INSTANCE.subscribeFor(lifecycleOwner,
                    new String[]{"voip.session.burst.recorded.recieved", "voip.session.burst.recorded.sent"},
                    event -> {
                        // Burst-recorded events are only logged here and change no view.
                        if (event instanceof MediaCallEvent.BurstRecordedChanged) {
                            STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "burstRecordedEventListener")
                                    , "VOIP|VOIP_Channel",
                                    "Control code to enable the instant replay button");
                        }
                    });
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "onDetachedFromWindow")
                , "VOIP|VOIP_Channel", "unregister Session Info Handler");
        // Pairs with registerSessionEvents in setCurrentSessionID.
        unregisterSessionEvents();
        STWVCall sessionCall = STWCallManager.getInstance().getCallWithID(sessionId);
        // Only calls of type 4 are cast to STWPTTCall, so the floor-progress listener is removed
        // only for the kind of call it was added to.
        if (sessionCall != null && sessionCall.getCurrentCallType() == 4) {
            ((STWPTTCall) sessionCall).unregisterFromFloorGrantedPercentProgressListener(this);
            STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "onDetachedFromWindow")
                    , "VOIP|VOIP_Channel", "unregister From Floor Granted Percent Progress Listener");
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The base class sees every event before the orientation and scroll handling below.
        super.onTouch(view, event);
        STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "onTouch")
                , "VOIP|VOIP_Channel", "action  : " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "onTouch")
                        , "VOIP|VOIP_Channel", "SCREEN_ORIENTATION_LOCKED");
                // The activity type decides which cast is used: type 40 is handled as MainActivity
                // and type 79 as SelectFavoriteChannelActivity; any other type changes nothing.
                if (((BaseActivity) getContext()).getActivityType() == 40) {
                    // Disable ChannelList Scroll
                    ((MainActivity) getContext()).setPagingEnabled(false);
                    ((MainActivity) getContext()).setChannelListScrollEnabled(false);
                    // Orientation is locked only when auto-rotate is on, the same condition
                    // unlockScreen checks before unlocking.
                    if (CommonUtil.isAutoRotateEnabled(getContext())) {
                        STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "onTouch")
                                , "VOIP|VOIP_Channel", "SCREEN_ORIENTATION_LOCKED");
                        CommonUtil.lockScreenOrientation((MainActivity) getContext());
                    }
                } else if (((BaseActivity) getContext()).getActivityType() == 79) {
                    // Disable ChannelList Scroll
                    ((SelectFavoriteChannelActivity) getContext()).setChannelListScrollEnabled(false);
                    if (CommonUtil.isAutoRotateEnabled(getContext())) {
                        STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "onTouch")
                                , "VOIP|VOIP_Channel", "SCREEN_ORIENTATION_LOCKED");
                        CommonUtil.lockScreenOrientation((SelectFavoriteChannelActivity) getContext());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release counts as a click before the screen is unlocked.
                performClick();
                unlockScreen();
                break;
            // A cancelled gesture restores scrolling and orientation without firing a click.
            case MotionEvent.ACTION_CANCEL:
                unlockScreen();
                break;
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs after this listener.
        return false;
    }

    public final void unlockScreen() {
        // Mirrors the ACTION_DOWN branch in onTouch step for step, re-enabling exactly what it
        // disabled for the same activity type.
        if (((BaseActivity) getContext()).getActivityType() == 40) {
            ((MainActivity) getContext()).setPagingEnabled(true);
            ((MainActivity) getContext()).setChannelListScrollEnabled(true);
            if (CommonUtil.isAutoRotateEnabled(getContext())) {
                STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "onTouch")
                        , "VOIP|VOIP_Channel", "SCREEN_ORIENTATION_UNSPECIFIED");
                CommonUtil.unlockScreenOrientation((MainActivity) getContext());
            }
        } else if (((BaseActivity) getContext()).getActivityType() == 79) {
            ((SelectFavoriteChannelActivity) getContext()).setChannelListScrollEnabled(true);
            if (CommonUtil.isAutoRotateEnabled(getContext())) {
                STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "onTouch")
                        , "VOIP|VOIP_Channel", "SCREEN_ORIENTATION_UNSPECIFIED");
                CommonUtil.unlockScreenOrientation((SelectFavoriteChannelActivity) getContext());
            }
        }
    }

    @Override
    public void setCurrentSessionID(String sessionID) {
        // The old sessionId is read before it is overwritten, so the previous PTT call stops
        // reporting floor progress to this view once the session changes.
        STWVCall previousCall = STWCallManager.getInstance().getCallWithID(sessionId);
        if (previousCall != null && previousCall.getCurrentCallType() == 4) {
            ((STWPTTCall) previousCall).unregisterFromFloorGrantedPercentProgressListener(this);
        }
        // Stored before registering, because the lookup below reads the field rather than the
        // parameter.
        this.sessionId = sessionID;
        // we have to add observer on session ID
        registerSessionEvents(sessionID);
        // register for the floor
        STWVCall sessionCall = STWCallManager.getInstance().getCallWithID(sessionId);
        // As in onDetachedFromWindow, only type 4 calls are cast to STWPTTCall and given this view
        // as floor-progress listener; other call types get session events only.
        if (sessionCall != null && sessionCall.getCurrentCallType() == 4) {
            ((STWPTTCall) sessionCall).registerForFloorGrantedPercentProgressListener(this);
            STWLoggerHelper.LOGGER.d(Pair.create("McpttPushButton", "setCurrentSessionID")
                    , "VOIP|VOIP_Channel", "register For Floor Granted CountDown Listener");
        }
    }
}
