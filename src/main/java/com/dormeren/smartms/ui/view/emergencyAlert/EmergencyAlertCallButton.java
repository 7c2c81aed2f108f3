/*
 * Emergency call button view: pressing and holding its frame first starts an arrow slide, then
 * after a further fixed delay launches an emergency call through the registered listener.
 * Releasing or cancelling the touch stops both steps. Two pending runnables, slideRunnable and
 * longClicker, are posted on this view and cancelled on release, when the button is disabled and,
 * for longClicker, when the view is hidden. refreshEmergencyAlertButtonState reads the emergency
 * managers and the outgoing call list to choose between a blinking, touch-disabled look and the
 * basic enabled look, while setButtonView picks backgrounds from which emergency features are
 * allowed. Title and arrow changes are posted to the view's message queue, so they apply after the
 * current call returns.
 */
package com.dormeren.smartms.ui.view.emergencyAlert;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyManager;
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.CustomFrameLayout;
import com.teamontherun.R;

import logging.LogHelper;

import app.callforwarding.BlinkingAnimation;
import app.process.util.ProcessQueryHelper;
import app.call.emergency.EmergencyCallAction;
import app.client.core.ui.view.emergency.EmergencyCallCallback;
import app.client.core.util.CallLauncher;
import app.client.core.util.PermissionUtils;

import java.util.List;

public class EmergencyAlertCallButton extends FrameLayout {

    /**
     * Most recently scheduled call-launching runnable; a new one replaces it each time the slide
     * starts, and it is removed from the queue on release, on disable and when the view is hidden.
     */
    public Runnable longClicker;

    public TextView alertTitle;

    public AppCompatImageView alertIcon;

    public EmergencyAlertListener emergencyAlertListener;

    public CustomFrameLayout callButtonFrame;

    /**
     * Created on the first press and reused for every later press, so removeCallbacks always
     * targets the same instance.
     */
    public Runnable slideRunnable;

    /**
     * Built on the first blink while the view is visible and reused afterwards; stopBlinking does
     * not clear it.
     */
    public BlinkingAnimation emergencyBlinkingAnimation;

    public AppCompatImageView arrowBackground;

    /**
     * Background drawable most recently applied to the call frame; it is handed to
     * BlinkingAnimation when that is first built, so the animation works on whatever background
     * was set at that moment.
     */
    public GradientDrawable buttonBackground;

    public EmergencyAlertCallButton(@NonNull Context context) {
        this(context, null);
    }

    public EmergencyAlertCallButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmergencyAlertCallButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated before initView, because initView looks up these children by
        // id.
        inflate(context, R.layout.alert_call_header, this);
        initView();
    }

    private void initView() {
        STWLoggerHelper.LOGGER.i(Pair.create("EmergencyAlertCallButton", "initView"), "CUSTOM_VIEW", " display alert button view ");
        callButtonFrame = findViewById(R.id.alert_call_button);
        alertTitle = findViewById(R.id.alert_call_title);
        arrowBackground = findViewById(R.id.alert_call_arrow_background);
        alertIcon = findViewById(R.id.alert_call_icon);

        setButtonView(false);

        // The touch listener is attached before the refresh below, which may detach it again if an
        // outgoing emergency call already exists.
        callButtonFrame.setOnTouchListener(touchListener);

        refreshEmergencyAlertButtonState(false);
    }

    /**
     * Resulting timing: with a long-press timeout of 500 ms, the arrow starts sliding 500 ms after
     * the press and the call launches at 1500 ms, unless actionUp runs first.
     */
    public void actionDown() {
        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "actionDown"), "CUSTOM_VIEW", " MotionEvent action : ACTION_DOWN");
        // Both pending runnables are cleared first, so a repeated press restarts the timing
        // instead of queueing a second slide and call.
        if (slideRunnable != null)
            this.removeCallbacks(slideRunnable);
        if (longClicker != null)
            this.removeCallbacks(longClicker);
        // After the system long-press timeout the arrow starts sliding; the call is triggered after a further delay
        if (slideRunnable == null)
            slideRunnable = new Runnable() {
                @Override
                public void run() {
                    startSliding();
                    // A fresh runnable is built on every slide and stored through setLongClicker,
                    // so actionUp and the other cancel paths can remove the one currently queued.
                    Runnable mLongPressed = new Runnable() {
                        @Override
                        public void run() {
                            STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "actionDown"), "VOIP",
                                    "performLongClick");
                            // With no listener set, the arrow still slides but nothing is
                            // launched. A listener of any other class than EmergencyCallAction
                            // makes the cast below throw.
                            if (getOnEmergencyAlertCallButtonClickListener() != null) {
                                EmergencyCallAction callAction = (EmergencyCallAction) getOnEmergencyAlertCallButtonClickListener();
                                STWLoggerHelper.LOGGER.i(Pair.create("EmergencyAlertButtonImpl", "onEmergencyCallLongClickPerformed"),
                                        "EMERGENCY", "long click on  EmergencyAlertCallButton ");
                                CallLauncher.launchCall(callAction.context, null, null, 4, null, true, false,
                                        false, true, false, false, false, true, 2, false,
                                        new EmergencyCallCallback(callAction));
                            }
                        }
                    };
                    EmergencyAlertCallButton.this.postDelayed(mLongPressed, EmergencyAlertCallButton.CALL_LONG_PRESS_DURATION);
                    EmergencyAlertCallButton.this.setLongClicker(mLongPressed);
                }
            };
        this.postDelayed(slideRunnable, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * Stops the arrow animation and drops whichever step is still pending; once the call has
     * launched, there is nothing left to cancel.
     */
    public void actionUp() {
        stopSliding();
        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "actionUp"), "CUSTOM_VIEW", " MotionEvent action : ACTION_UP");
        if (slideRunnable != null)
            this.removeCallbacks(slideRunnable);
        if (longClicker != null)
            this.removeCallbacks(longClicker);
    }

    /**
     * Synchronized on this view, so it is serialized with the header bar's key handlers, which
     * lock the same object.
     */
    public synchronized void refreshEmergencyAlertButtonState(boolean isChannelButton) {
        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "refreshEmergencyAlertButtonState"), "EMERGENCY", "refreshEmergencyAlertButtonState");
        // The result is only logged; the state logic below still runs when the button has just
        // been hidden.
        if (!refreshVisibility()) {
            STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "refreshEmergencyAlertButtonState"), "EMERGENCY", "button not visible");
        }
        // From a channel screen, an emergency channel raised by this user switches the frame to
        // the single channel background.
        if (isChannelButton && STWEmergencyApi.INSTANCE.isExistRaisedChannelByCurrentUser()) {
            STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "refreshEmergencyAlertButtonState"), "EMERGENCY", "Exist Raised Channel By Current User checked from channel activity");
            setEmergencyButtonResourcesForChannel();
        } else {
            // Outside the channel case, a raised channel leaves the current look and touch
            // handling untouched.
            if (STWEmergencyApi.INSTANCE.isExistRaisedChannelByCurrentUser()) {
                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "refreshEmergencyAlertButtonState"), "EMERGENCY", "Exist Raised Channel By Current User : do not update emergency header button view");
                return;
            }
            List<STWVCall> outgoingEmergencyCalls = STWCallManager.getInstance().outgoingEmergencyCalls();
            // While any outgoing emergency call exists, the button blinks and stops taking
            // touches, so a hold cannot launch another call.
            if ((outgoingEmergencyCalls != null && !outgoingEmergencyCalls.isEmpty())
                    || STWEmergencyApi.INSTANCE.isExistRaisedChannelByCurrentUser()) {
                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "refreshEmergencyAlertButtonState"), "EMERGENCY", "exist EmergencySessionCall ");
                startBlinking();
                setAlertButtonEnabled(false);
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "refreshEmergencyAlertButtonState"), "EMERGENCY", "no EmergencySessionCall ");
                stopBlinking();
                setAlertButtonEnabled(true);
                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "refreshEmergencyAlertButtonState"), "EMERGENCY", "setBasicView refresh");
                // setBasicView restores the standard title, icon and text colour after a blink.
                setBasicView();
            }
        }
    }

    /**
     * Checks run in order: walkie-talkie allowed, required permissions, then emergency call
     * allowed. Returns true only when all pass and the view is made visible.
     */
    public final boolean refreshVisibility() {
        if (!STWCallManager.getInstance().isWalkieTalkieAllowed(getContext())) {
            STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "refreshVisibility"),
                    "EMERGENCY", "remove emergency Call if walkie talkie not allowed = ");
            setVisibility(View.GONE);
            // A queued call launch is dropped, so a hidden button cannot still fire one.
            if (longClicker != null)
                this.removeCallbacks(longClicker);
            return false;
        }
        if (!PermissionUtils.hasRequiredPermissions(getContext())) {
            setVisibility(View.GONE);
            if (longClicker != null)
                this.removeCallbacks(longClicker);
            return false;
        }
        boolean isCallAllowed = STWEmergencyManager.getInstance().isEmergencyCallAllowed(
                getContext());
        LogHelper.logValue("isEmergencyCallAllowed = ", isCallAllowed, STWLoggerHelper.LOGGER, Pair.create("EmergencyAlertCallButton", "refreshVisibility"), "EMERGENCY");
        if (isCallAllowed) {
            setVisibility(View.VISIBLE);
            // Making the button visible also reapplies the non-channel backgrounds through
            // setButtonView.
            setButtonView(false);
            return true;
        } else {
            setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * The body is posted, so it runs on the UI thread after the caller returns; background changes
     * the caller makes right after this call are applied before it.
     */
    public final synchronized void setBasicView() {
        this.post(new Runnable() {
            @Override
            public void run() {
                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "setBasicView"), "EMERGENCY", "setBasicView()");
                getAlertTitle().setVisibility(View.VISIBLE);
                // The arrow stays hidden while the blink animator runs and is shown otherwise.
                getArrowBackground().setVisibility(getEmergencyBlinkingAnimation() != null && getEmergencyBlinkingAnimation().isRunning() ? INVISIBLE : VISIBLE);
                getAlertTitle().setText(R.string.emergency_call_button_text);
                getAlertIcon().setVisibility(VISIBLE);
                getAlertTitle().setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryLightText, R.color.colorPrimaryLightText));
            }
        });
    }

    /**
     * When SOS is enabled, the frame gets a left-rounded background and an end margin that leaves
     * a gap before the neighbouring button; otherwise it gets the fully rounded background and its
     * margin is not changed.
     */
    private void setTwoButtonResources(boolean sosEnabled) {
        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "setTwoButtonResources"), "EMERGENCY", "setBasicView two buttons");
        setBasicView();
        FrameLayout.LayoutParams callParams = (FrameLayout.LayoutParams) callButtonFrame.getLayoutParams();

        // If the frame has no layout params yet, the background is left as it was and only the
        // arrow changes.
        if (callParams != null) {
            if (sosEnabled) {
                buttonBackground = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.rounded_red_alert_left);
                callParams.setMarginEnd(PermissionUtils.getDimensionOffset(getContext(), R.dimen.emergency_alert_margin_divider));
            } else {
                buttonBackground  =(GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.rounded_red_alert);
            }
            callButtonFrame.setBackground(buttonBackground);
        }
        arrowBackground.setBackgroundResource(R.drawable.ic_emergency_button_bg_arrow_3);
    }

    /**
     * Single-button look used while an emergency channel is active: one background and arrow, with
     * no margin change.
     */
    public final void setEmergencyButtonResourcesForChannel() {
        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "setEmergencyButtonResourcesForChannel"), "EMERGENCY", "setBasicView one button");
        setBasicView();
        buttonBackground = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.rounded_red_emergency);
        callButtonFrame.setBackground(buttonBackground);
        arrowBackground.setBackgroundResource(R.drawable.ic_emergency_button_bg_arrow_2);
    }

    /**
     * Sliding is stopped first so the slide animation does not run while the frame blinks.
     */
    public void startBlinking() {
        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "startBlinking"), "VOIP", "startBlinking");
        stopSliding();
        setBasicView();
        // If the view is not visible at the first call, no animation is built and only the arrow
        // is hidden; a later call while visible builds it.
        if (emergencyBlinkingAnimation == null && getVisibility() == View.VISIBLE) {
            emergencyBlinkingAnimation = new BlinkingAnimation(getContext(), callButtonFrame, alertTitle, alertIcon, buttonBackground);
        }
        if (emergencyBlinkingAnimation != null
                && !emergencyBlinkingAnimation.isRunning()
                && emergencyBlinkingAnimation.animator != null)
            emergencyBlinkingAnimation.animator.start();

        // Posted after setBasicView's runnable, and the queue runs them in order, so this hide is
        // applied last and wins.
        post(new Runnable() {
            @Override
            public void run() {
                getArrowBackground().setVisibility(INVISIBLE);
            }
        });
    }

    /**
     * The animation object is kept so startBlinking can restart the same animator later.
     */
    public void stopBlinking() {
        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "stopBlinking"), "VOIP", "stopBlinking");
        if (emergencyBlinkingAnimation != null) {
            emergencyBlinkingAnimation.stop();
        }
        post(new Runnable() {
            @Override
            public void run() {
                getArrowBackground().setVisibility(VISIBLE);
            }
        });
    }

    /**
     * The guard keeps a second press from restarting an arrow slide that is already attached.
     */
    void startSliding() {
        if (getArrowBackground().getAnimation() == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "startSliding"), "VOIP", "startSliding");
            Animation slideAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.slide);
            // 1000 ms matches CALL_LONG_PRESS_DURATION, so the slide runs for the same time as the
            // wait before the call launches.
            slideAnimation.setDuration(1000);
            getArrowBackground().startAnimation(slideAnimation);
        }
    }

    void stopSliding() {
        getArrowBackground().clearAnimation();
        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "stopSliding"), "VOIP", "stopSliding");
    }

    /**
     * Disabling cancels any pending slide or call and detaches the touch listener; enabling
     * reattaches the shared touchListener.
     */
    public void setAlertButtonEnabled(boolean enabled) {
        if (enabled) {
            callButtonFrame.setOnTouchListener(touchListener);
        } else {
            if (slideRunnable != null)
                this.removeCallbacks(slideRunnable);
            if (longClicker != null)
                this.removeCallbacks(longClicker);
            callButtonFrame.setOnTouchListener(null);
        }
    }

    /**
     * Example: with call and ambient listening allowed but SOS not, the second branch calls
     * setTwoButtonResources(false), giving the fully rounded background. With call not allowed,
     * the view is hidden whatever the other two flags are.
     */
    public void setButtonView(boolean isForChannel) {
        boolean isSosAllowed = STWEmergencyManager.getInstance().isEmergencyMessageAllowed(getContext());
        boolean isCallAllowed = STWEmergencyManager.getInstance().isEmergencyCallAllowed(
                getContext());
        boolean isChannelAllowed = STWEmergencyManager.getInstance().isEmergencyAmbientListeningAllowed(getContext());

        if (!isForChannel) {
            if (isChannelAllowed && isSosAllowed && isCallAllowed) {
                setTwoButtonResources(true);
            } else if (isCallAllowed && (isSosAllowed || isChannelAllowed)) {
                setTwoButtonResources(isSosAllowed);
            } else if (isCallAllowed) {
                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyAlertCallButton", "setOneButtonResources"), "EMERGENCY", "setBasicView one button");
                setBasicView();
                buttonBackground = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.rounded_red_alert);
                callButtonFrame.setBackground(buttonBackground);
                arrowBackground.setBackgroundResource(R.drawable.ic_emergency_button_bg_arrow_6);
            } else {
                setVisibility(GONE);
            }
        } else {
            setEmergencyButtonResourcesForChannel();
        }
    }


    @Nullable
    public EmergencyAlertListener getOnEmergencyAlertCallButtonClickListener() {
        return emergencyAlertListener;
    }

    public void setEmergencyAlertListener(@NonNull EmergencyAlertListener emergencyAlertListener) {
        this.emergencyAlertListener = emergencyAlertListener;
    }

    public BlinkingAnimation getEmergencyBlinkingAnimation() {
        return emergencyBlinkingAnimation;
    }

    public AppCompatImageView getArrowBackground() {
        return arrowBackground;
    }

    public TextView getAlertTitle() {
        return alertTitle;
    }

    public AppCompatImageView getAlertIcon() {
        return alertIcon;
    }

    public void setLongClicker(@NonNull Runnable longClicker) {
        this.longClicker = longClicker;
    }

    /**
     * Declares no methods; the long-press runnable casts the stored listener to
     * EmergencyCallAction to reach its context.
     */
    public interface EmergencyAlertListener {
    }

    /**
     * Delay in ms between the start of the slide and the call launch.
     */
    private static final int CALL_LONG_PRESS_DURATION = 1000;

    /**
     * Returns false so the frame keeps handling the touch itself. ACTION_CANCEL ends the hold like
     * a release, without the click.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // Starts the timed slide-then-call sequence; other actions such as moves fall
                    // through every case and are ignored.
                    actionDown();
                    break;
                // A cancelled gesture stops the sequence like a release but does not perform a
                // click.
                case MotionEvent.ACTION_CANCEL:
                    actionUp();
                    break;
                case MotionEvent.ACTION_UP:
                    actionUp();
                    // Calls the enclosing view's performClick, after the pending steps are already
                    // cancelled.
                    performClick();
            }
            return false;
        }
    };
}
