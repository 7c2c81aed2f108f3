/*
 * Renders an abstract push-to-talk button whose subclass supplies the layout and binds the child
 * views, and turns touches, floor-timer callbacks and channel tail-time data into call actions and
 * visual states. The constructor inflates the layout, then calls initViews, then initListeners, so
 * the listeners see views the subclass has already bound. registerSessionEvents attaches the
 * listener objects to STWCallManager and to the static listener lists on MainManager, and
 * unregisterSessionEvents detaches them; the registered flag ties the two together.
 * pushButtonState, read as integer codes, decides how onTouch and setPTTQueueingVisibility behave.
 * animatePushButton and cancelPushButtonAnimation share tailTimeHandler, which holds the delayed
 * cleanup for the tail-time animation.
 */
package com.dormeren.smartms.ui.view.voip;

import app.util.CommonUtil;
import app.util.VoipCallUtil;
import app.util.StringUtils;

import geolocation2.GeolocationPinManager;

import channels.ChannelListener;

import app.ptt.ChannelTailTimeManager;

import app.settings.VoipSessionListener;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.FloorGrantedPercentProgressObserver;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy;
import com.dormeren.smartms.ui.view.CustomAppCompatImageButton;
import com.dormeren.smartms.ui.view.CustomLinearLayout;

import app.contact.LambdaDispatcher;

import app.main.MainManager;
import app.main.HardwareButtonModeManager;

import java.util.ArrayList;
import java.util.List;

import preferences.PreferenceHelper;

import app.voip.ui.FloorControlListener;
import app.voip.ui.SessionParticipantListener;
import app.voip.ui.InstantReplayClickListener;
import app.voip.ui.PushButtonViewRef;
import app.voip.ui.TailTimeRunnable;
import app.voip.ui.ViewCleanupRunnable;

import app.config7.AppConfig;

import app.concurrent.MainThreadExecutor;
import com.dormeren.smartms.voip.call.Participant;

import logging.LogHelper;

/**
 * Subclasses must implement getLayout, initViews, setCurrentSessionID and setPushButtonState.
 * getLayout and initViews run from the superclass constructor, before the subclass's own field
 * initializers, so those two methods must not depend on subclass fields.
 */
public abstract class BasePushButtonView extends RelativeLayout implements View.OnTouchListener, FloorGrantedPercentProgressObserver {
    public VoipSessionListener sessionListener;

    public FloorControlListener callEventListener;
    public SessionParticipantListener sessionEventListener;

    /**
     * In the code here this is set on ACTION_DOWN in state 5 when the call starts right away. The
     * matching ACTION_UP checks it so it does not start a second call, then clears it.
     */
    public boolean pendingLongPress;
    /**
     * Records that the press began in state 5. If the release then happens in state 6 or 7,
     * onTouch opens the call screen.
     */
    public boolean pressFromActive;

    /**
     * Posted with the system long-press timeout in action modes 4 and 6, and removed on ACTION_UP
     * or ACTION_CANCEL, so a tap shorter than the timeout never runs it.
     */
    public TailTimeRunnable longPressRunnable;

    /**
     * Set true only after a successful registerSessionEvents. A later register first drops the
     * earlier STWCallManager registration, and unregisterSessionEvents does nothing while this is
     * false.
     */
    public boolean registered;
    /**
     * An integer code that onTouch and setPTTQueueingVisibility compare against fixed values (3,
     * 4, 5, 6, 7) to pick their behaviour. getPushButtonState returns it.
     */
    public int pushButtonState;
    /**
     * Both lists are passed unchanged to startOutgoingPttCall when a touch starts a call.
     */
    public ArrayList memberList = new ArrayList();
    public ArrayList groupList = new ArrayList();
    /**
     * Used to look up the call in STWCallManager, and compared with the tail-time id and with the
     * stored queued session id.
     */
    public String sessionId;
    public ChannelListener channelListener = null;
    public GeolocationPinManager pttStateListener = null;
    public PushButtonViewRef floorListener = null;
    public CustomLinearLayout queueingLayout;
    public AppCompatImageButton actionButton;
    public ProgressBar progressBar;
    public CustomAppCompatImageButton pushButton;
    public AppCompatImageView talkIcon;
    public AppCompatImageView pttIcon;
    public AppCompatImageView queueIcon;
    public AppCompatImageView queueingIcon;
    public TextView queueingText;

    public CustomAppCompatImageButton pttButton;
    public CustomAppCompatImageButton floatingButton;

    public AppCompatImageView pttRingIcon;
    public TextView label;
    public Animation blinkAnimation;
    /**
     * Holds at most one pending cleanup for the tail-time animation. It is null when nothing is
     * scheduled, and it is cleared before it is replaced.
     */
    public Handler tailTimeHandler = null;
    public static final int DEFAULT_STATE = 0;

    public BasePushButtonView(Context context) {
        this(context, null);
    }

    public BasePushButtonView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    /**
     * Inflation must come first so initViews can find the children. initListeners comes after
     * initViews so pushButton may already be set when its click listener is attached.
     */
    public BasePushButtonView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        View.inflate(context, getLayout(), this);
        initViews();
        initListeners();
    }

    public abstract int getLayout();

    /**
     * Always starts a session of call type 4 with the remaining flags fixed. Only isWhisper,
     * manualStart and micIsMuted vary per caller.
     */
    public static void startOutgoingPttCall(Context context, ArrayList groupList, ArrayList memberList, boolean isWhisper, boolean manualStart, boolean micIsMuted) {
        STWLoggerHelper.LOGGER.d(Pair.create("BasePushButtonView", "startOutgoingPTTCall"), "VOIP|VOIP_Walkie_Talkie", " start outgoing call from floating button : ");
        VoipCallUtil.handleStartVoipSession(context, groupList, memberList, 4, isWhisper, true, manualStart, micIsMuted, true, new LambdaDispatcher(21));
    }

    public abstract void initViews();

    /**
     * Plays the tail-time animation on pttButton only when every gate passes: the feature is
     * enabled, the app is in the foreground, at least two channels count as connected, a tail time
     * is stored, and it names this view's session and has not yet expired.
     */
    public final void animatePushButton(String sessionId) {
        boolean channelTailTimeEnabled = STWCallManager.getInstance().isChannelTailTimeEnabled(getContext());
        boolean applicationFront = CommonUtil.isApplicationInForeground(getContext());
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.d(Pair.create("BasePushButtonView", "animatePushButton"), "VOIP|VOIP_Channel", "isChannelTailTimeEnabled = " + channelTailTimeEnabled + " ,isApplicationFront = " + applicationFront);
        if (!channelTailTimeEnabled || !applicationFront) {
            logger.d(Pair.create("BasePushButtonView", "animatePushButton"), "VOIP|VOIP_Channel", "app is not on front or feature is not enabled");
            return;
        }
        // count the channels that are not on hold and have attending participants
        List<STWPTTCall> channelCalls = STWCallManager.getInstance().getAllChannelCalls();
        // A channel counts if its group is not excluded, it is not on hold, and it has at least
        // one attending participant or is a large group.
        int connectedChannelNumber = 0;
        for (STWPTTCall call : channelCalls) {
            if (!VoipCallUtil.isGroupExcluded(getContext(), call.getGroupId()) && !call.isSessionOnHold()
                    && (call.getCountParticipantByState(Participant.State.ATTENDING) >= 1 || call.isInLargeGroup())) {
                connectedChannelNumber++;
            }
        }
        LogHelper.logValue("connectedChannelNumber = ", connectedChannelNumber, logger, Pair.create("BasePushButtonView", "animatePushButton"), "VOIP|VOIP_Channel");
        // Example: three channel calls, one on hold and one in an excluded group, give a count of
        // 1, so the method returns without animating.
        if (connectedChannelNumber <= 1) {
            logger.d(Pair.create("BasePushButtonView", "animatePushButton"), "VOIP|VOIP_Channel", "no connected channel or only one channel is connected");
            return;
        }
        String currentTailTime = ChannelTailTimeManager.getCurrentChannelTailTime();
        if (StringUtils.isEmpty(currentTailTime)) {
            logger.d(Pair.create("BasePushButtonView", "animatePushButton"), "VOIP|VOIP_Channel", "current channel tail time is empty");
            return;
        }
        // the tail time is stored as "<sessionId>\u2013<end time in millis>"
        String[] parts = currentTailTime.split("\u2013");
        // A value with no separator, or with more than one, splits into some count other than 2
        // and is ignored. A non-numeric end time makes Long.parseLong throw NumberFormatException.
        if (parts.length == 2) {
            String channelTailTimeId = parts[0];
            String endTime = parts[1];
            logger.d(Pair.create("BasePushButtonView", "animatePushButton"), "VOIP|VOIP_Channel", "channelTailTimeId = " + channelTailTimeId + " ,sessionID = " + this.sessionId);
            // The stored id must match both the field and the argument, so a call made for another
            // session, or made after the view switched sessions, does nothing.
            if (System.currentTimeMillis() < Long.parseLong(endTime) && channelTailTimeId.equals(this.sessionId) && channelTailTimeId.equals(sessionId)) {
                Animation animation = AnimationUtils.loadAnimation(MainApplication.getInstance().getCurrentActivity(), 2130771980);
                View button = pttButton;
                if (button != null && animation != null) {
                    button.startAnimation(animation);
                    // The clock is read again here, so the delay is measured from the start of the
                    // animation. Example: an end time of 10000 and a current time of 9400 give a
                    // 600 ms delay before the cleanup runs.
                    long animDuration = Long.parseLong(endTime) - System.currentTimeMillis();
                    logger.d(Pair.create("BasePushButtonView", "animatePushButton"), "VOIP|VOIP_Channel", "animDuration = " + animDuration);
                    // The check is repeated because time has passed since the first comparison and
                    // the delay could now be zero or negative.
                    if (animDuration > 0L && channelTailTimeId.equals(this.sessionId)) {
                        // Cancels an earlier cleanup so that it cannot cut short the animation
                        // that has just started.
                        if (this.tailTimeHandler != null) {
                            tailTimeHandler.removeCallbacksAndMessages(null);
                            tailTimeHandler = null;
                        }
                        tailTimeHandler = new Handler();
                        tailTimeHandler.postDelayed(new ViewCleanupRunnable(this, 0), animDuration);
                    }
                }
            }
        }
    }

    /**
     * States 6 and 7 restart the blink on the ring icon, and state 4 restarts it on both the ring
     * and the queue icons. Clearing first makes the animation start over. Any other state stops
     * both icons. When blinkAnimation is null, states 4, 6 and 7 leave the icons as they are.
     */
    public final void handleAnimationPttButton(int state) {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        LogHelper.logValue("state = ", state, logger, Pair.create("BasePushButtonView", "handleAnimationPttButton"), "VOIP|VOIP_Walkie_Talkie");
        if (state == 6) {
            if (blinkAnimation != null) {
                pttRingIcon.clearAnimation();
                pttRingIcon.startAnimation(blinkAnimation);
            }
        } else if (state == 7) {
            if (blinkAnimation != null) {
                LogHelper.logValue("state = ", state, logger, Pair.create("BasePushButtonView", "handleAnimationPttButton"), "VOIP|VOIP_Walkie_Talkie");
                pttRingIcon.clearAnimation();
                pttRingIcon.startAnimation(blinkAnimation);
            }
        } else if (state == 4) {
            if (blinkAnimation != null) {
                pttRingIcon.clearAnimation();
                queueIcon.clearAnimation();
                pttRingIcon.startAnimation(blinkAnimation);
                queueIcon.startAnimation(blinkAnimation);
            }
        } else {
            pttRingIcon.clearAnimation();
            queueIcon.clearAnimation();
        }
    }

    /**
     * Each listener is created only if it is still null, so one already assigned is kept.
     * sessionListener is not created here and is passed on as it stands.
     */
    public void initListeners() {
        if (this.callEventListener == null) {
            this.callEventListener = new FloorControlListener(this);
        }
        if (this.sessionEventListener == null) {
            this.sessionEventListener = new SessionParticipantListener(this);
        }
        if (this.pttStateListener == null) {
            this.pttStateListener = new GeolocationPinManager(0);
        }
        if (this.floorListener == null) {
            this.floorListener = new PushButtonViewRef(this);
        }
        if (this.pushButton != null) {
            pushButton.setOnClickListener(new InstantReplayClickListener(this));
        }
    }

    /**
     * An empty id only logs a warning and leaves registered unchanged. The earlier STWCallManager
     * registration is removed first, so its callbacks are not attached twice for the old and the
     * new session.
     */
    public final void registerSessionEvents(String sessionId) {
        if (StringUtils.isEmpty(sessionId)) {
            STWLoggerHelper.LOGGER.w(Pair.create("BasePushButtonView", "registerSessionEvents"), "VOIP|VOIP_Walkie_Talkie", "push button can not register for call event without sessionId ! ");
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("BasePushButtonView", "registerSessionEvents"), "VOIP|VOIP_Walkie_Talkie", "register for poc events:");
            if (this.registered) {
                STWCallManager.getInstance().unregisterForSessionEvents(null, this.sessionListener, this.sessionEventListener, this.callEventListener);
            }
            STWCallManager.getInstance().registerForSessionEvents(null, this.sessionListener, this.sessionEventListener, this.callEventListener, sessionId);
            MainManager.getInstance();
            if (this.channelListener != null) {
                MainManager.channelListeners.add(this.channelListener);
            }
            MainManager.getInstance();
            MainManager.pttStateListeners.add(this.pttStateListener);
            MainManager.getInstance();
            MainManager.floorListeners.add(this.floorListener);
            this.registered = true;
        }
    }

    public abstract void setCurrentSessionID(String currentSession);

    public abstract void setPushButtonState(int pttState);

    public int getPushButtonState() {
        return this.pushButtonState;
    }

    /**
     * Returns false when no call exists for sessionId or when the call's type is not 4. Otherwise
     * it asks the call itself.
     */
    public final boolean isBroadcastSession() {
        STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID(this.sessionId);
        if (sessionHolder != null && sessionHolder.getCurrentCallType() == 4) {
            return ((STWPTTCall) sessionHolder).isBroadcastCall();
        }
        return false;
    }

    private Animation getPushButtonAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.pop_button_animation);
    }

    public Animation getPTTAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.ptt_animation);
    }

    /**
     * setAnimation only attaches the animation to floatingButton, unlike startAnimation, which
     * plays it at once.
     */
    public final void applyPushButtonAnimation() {
        Animation animation = getPushButtonAnimation();
        if (animation != null) {
            this.floatingButton.setAnimation(animation);
        }
    }

    public String getCurrentSessionID() {
        return this.sessionId;
    }

    /**
     * Undoes registerSessionEvents and also cancels any tail-time animation. Nothing happens
     * unless registered is true.
     */
    public final void unregisterSessionEvents() {
        STWLoggerHelper.LOGGER.d(Pair.create("BasePushButtonView", "unregisterSessionEvents"), "VOIP|VOIP_Walkie_Talkie", "unregister for poc events:");
        if (registered) {
            STWCallManager.getInstance().unregisterForSessionEvents(null, this.sessionListener, this.sessionEventListener, this.callEventListener);
            ChannelListener channelListener = this.channelListener;
            cancelPushButtonAnimation();
            MainManager.getInstance();
            if (channelListener != null) {
                MainManager.channelListeners.remove(channelListener);
            }
            if (this.pttStateListener != null) {
                MainManager.getInstance();
                MainManager.pttStateListeners.remove(this.pttStateListener);
            }
            if (this.floorListener != null) {
                MainManager.getInstance();
                MainManager.floorListeners.remove(this.floorListener);
            }
            this.registered = false;
        }
    }

    /**
     * Drops the pending delayed cleanup, then posts the cleanup runnable to the main thread so the
     * view is reset straight away.
     */
    private void cancelPushButtonAnimation() {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.d(Pair.create("BasePushButtonView", "cancelPushButtonAnimation"), "VOIP|VOIP_Channel", "current channel tail time is empty");
        if (this.tailTimeHandler != null) {
            tailTimeHandler.removeCallbacksAndMessages(null);
            tailTimeHandler = null;
        }
        MainThreadExecutor.post(new ViewCleanupRunnable(this, 1));
    }

    public Handler getTailTimeHandler() {
        return tailTimeHandler;
    }

    public void setTailTimeHandler(Handler handler) {
        this.tailTimeHandler = handler;
    }

    /**
     * Picks the new state from the call. No attending participants gives 8; otherwise pending mode
     * gives 4 and any other case gives 1. Example: two attendees and no pending mode give state 1.
     * A missing call, or a call whose type is not 4, leaves the state unchanged.
     */
    @Override
    public final void onPocFloorTimerGrantedStopped() {
        STWLoggerHelper.LOGGER.d(Pair.create("BasePushButtonView", "onPocFloorTimerGrantedStopped"), "VOIP|VOIP_Walkie_Talkie", "onPocFloorTimerGrantedStopped");
        STWCallManager sessionManager = STWCallManager.getInstance();
        STWVCall sessionHolder = sessionManager.getCallWithID(this.sessionId);
        if (sessionHolder == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("BasePushButtonView", "handleRefreshPushButton"), "VOIP|VOIP_Walkie_Talkie", "sessionHolder is null ");
            return;
        }
        if (sessionHolder.getCurrentCallType() != 4) {
            STWLoggerHelper.LOGGER.d(Pair.create("BasePushButtonView", "handleRefreshPushButton"), "VOIP|VOIP_Walkie_Talkie", "session type is not WalkieTalkie type ");
            return;
        }

        boolean isPendingMode = ((STWPTTCall) sessionHolder).isPendingMode();
        int nbAttendingParticipant = sessionHolder.getCountParticipantByState(Participant.State.ATTENDING);
        STWLoggerHelper.LOGGER.d(Pair.create("BasePushButtonView", "handleRefreshPushButton"), "VOIP|VOIP_Walkie_Talkie", "isPendingMode value :" + isPendingMode + ", attendingParticipantCount = " + nbAttendingParticipant);
        if (nbAttendingParticipant == 0) {
            setPushButtonState(8);
        } else {
            if (isPendingMode) {
                setPushButtonState(4);
            } else {
                setPushButtonState(1);
            }
        }
    }

    /**
     * Copies the tick value straight into the progress bar with no scaling. Nothing happens if
     * there is no progress bar.
     */
    @Override
    public final void onTick(int tick) {
        if (progressBar != null) {
            progressBar.setProgress(tick);
        }
    }

    /**
     * Always returns false, so Android still passes each event to the view's own touch handling
     * after this runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int key = event.getAction();
        int keyCode;
        PreferenceHelper preferences = PreferenceHelper.getPreferences(getContext());
        // The action mode comes from the stored setting, with AppConfig.retryCount as the default
        // when the setting is absent.
        keyCode = preferences.getInt("setting_walkie_talkie_action_mode", AppConfig.retryCount);
        STWLoggerHelper.LOGGER.i(Pair.create("BasePushButtonView", "performTouch"), "VOIP|VOIP_Walkie_Talkie", " MotionEvent action : " + ", " + " mClientCurrentState = " + pushButtonState + " - MotionEvent action : " + key + " - actualMode = " + keyCode);
        switch (key) {
            case MotionEvent.ACTION_DOWN:
                if (pushButtonState == 5) {
                    pressFromActive = true;
                    // Modes other than 4 and 6 start the call on press. Modes 4 and 6 wait for the
                    // long-press runnable, and if the touch is short the call is instead started
                    // on release.
                    if (keyCode != 4 && keyCode != 6) {
                        pendingLongPress = true;
                        startOutgoingPttCall(getContext(), groupList, memberList, true, true, true);
                    } else {
                        if (this.longPressRunnable != null) {
                            removeCallbacks(this.longPressRunnable);
                        }
                        this.longPressRunnable = new TailTimeRunnable(this);
                        postDelayed(this.longPressRunnable, ViewConfiguration.getLongPressTimeout());
                    }
                } else if (pushButtonState != 6 && pushButtonState != 7 && pushButtonState != 4) {
                    STWCallManager.getInstance().setActiveCall(STWCallManager.getInstance().getCallWithID(this.sessionId));
                    HardwareButtonModeManager.getInstance().checkAndPerformPttAction(this.sessionId, false, true, MotionEvent.ACTION_DOWN);
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removing the runnable here means a release before the long-press timeout cancels
                // the delayed action.
                if (this.longPressRunnable != null) {
                    removeCallbacks(this.longPressRunnable);
                }
                // Example: in mode 4 a short tap starts the call with manualStart and micIsMuted
                // set to false. Modes 2 and 6 set both to true. Any other mode does nothing here.
                if (pushButtonState == 5) {
                    if (!pendingLongPress) {
                        if (keyCode == 2 || keyCode == 6) {
                            startOutgoingPttCall(getContext(), groupList, memberList, true, true, true);
                        } else if (keyCode == 4) {
                            startOutgoingPttCall(getContext(), groupList, memberList, true, false, false);
                        }
                    }
                } else if ((keyCode == 4 || keyCode == 6) && (pushButtonState == 6 || pushButtonState == 7)) {
                    if (pressFromActive) {
                        STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID(this.sessionId);
                        if (sessionHolder != null && sessionHolder.getCurrentCallType() == 4) {
                            ((STWPTTCall) sessionHolder).releaseFloorRequestOnInvite(null);
                        }
                        VoipCallUtil.startCallScreen(getContext(), 4, this.sessionId, false, true, true);
                    }
                } else if (pushButtonState != 6 && pushButtonState != 7) {
                    STWCallManager.getInstance().setActiveCall(STWCallManager.getInstance().getCallWithID(this.sessionId));
                    HardwareButtonModeManager.getInstance().checkAndPerformPttAction(this.sessionId, false, true, MotionEvent.ACTION_UP);
                    if (pressFromActive) {
                        VoipCallUtil.startCallScreen(getContext(), 4, this.sessionId, false, true, true);
                    }
                }
                // Both flags are reset on every release or cancel, so the next gesture starts
                // clean.
                pressFromActive = false;
                pendingLongPress = false;
                return false;
        }

        return false;
    }

    /**
     * The argument is the session that triggered the refresh, and it may differ from this view's
     * sessionId. The layout is shown only in state 3, when the queueing setting is on and the
     * group allows transmission.
     */
    public void setPTTQueueingVisibility(String sessionId) {
        if (StringUtils.isEmpty(sessionId)) {
            STWLoggerHelper.LOGGER.w(Pair.create("BasePushButtonView", "setPTTQueueingVisibility"), "VOIP|VOIP_Walkie_Talkie", "sessionId is null or empty ");
            return;
        }
        STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID(sessionId);
        if (sessionHolder == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("BasePushButtonView", "setPTTQueueingVisibility"), "VOIP|VOIP_Walkie_Talkie", "sessionHolder is null ");
            return;
        }
        // get first option (ptt queueing) from local settings
        PreferenceHelper preferences = PreferenceHelper.getPreferences(getContext());
        boolean queueingOption = preferences.getBoolean("setting_walkie_talkie_queueing", false);
        // region handle queueing layout
        if (!queueingOption || pushButtonState != 3 || ((STWPTTCall) sessionHolder).isGroupDenyTransmission()) {
            STWLoggerHelper.LOGGER.i(Pair.create("BasePushButtonView", "setPTTQueueingVisibility"), "VOIP|VOIP_Walkie_Talkie", "the ptt queueing option is disabled from the local settings ");
            queueingLayout.setVisibility(GONE);
            // end of the handle queueing
        } else {
            queueingLayout.setVisibility(VISIBLE);
            PreferenceHelper queuePreferences = PreferenceHelper.getPreferences(getContext());
            String queuedSessionId = queuePreferences.getString("walkie_talkie_queued_session_id", null);
            // Counts as queued only when the stored queued id equals this view's own session.
            boolean isQueued = !StringUtils.isEmpty(queuedSessionId) && queuedSessionId.equals(this.sessionId);
            // make difference between pttQueueing button selection
            if (!sessionId.equals(this.sessionId)) {
                STWLoggerHelper.LOGGER.d(Pair.create("BasePushButtonView", "refreshPttQueueingButton"), "VOIP|VOIP_Walkie_Talkie", "sessionId not equals to current sessionID ");
                if (isQueued) {
                    this.queueingIcon.setImageResource(R.drawable.ic_queue_ptt_off);
                    this.queueingText.setTextColor(getResources().getColor(R.color.grey_light));
                    this.queueingText.setText(R.string.walkie_talkie_queueing_off);
                }
            } else {
                if (isQueued) {
                    this.queueingIcon.setImageResource(R.drawable.ic_queue_ptt_on);
                    this.queueingText.setTextColor(getResources().getColor(R.color.green_ffa7));
                    this.queueingText.setText(R.string.walkie_talkie_currently_queueing);
                } else {
                    this.queueingIcon.setImageResource(R.drawable.ic_queue_ptt_off);
                    this.queueingText.setTextColor(getResources().getColor(R.color.grey_light));
                    this.queueingText.setText(R.string.walkie_talkie_queueing_off);
                }
            }
        }
    }
}
