/*
 * Shows an emergency alert button and turns touches on it into alert requests, using a mode and a
 * state read from STWEmergencyManager. Touches on the inner button reach touchListener, which
 * calls onActionDown and onActionUp. Depending on the mode, a press starts Timers and a slide
 * animation and then either sends an alert itself or asks the listener to handle the press.
 * alertButtonState is shared by the UI thread and by Timer and TaskExecutor threads. It is written
 * only through the synchronized setAlertButtonState, which posts the visual update to the button's
 * thread. refreshVisibility re-reads mode and permissions on each press and each state change.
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

import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.CustomFrameLayout;
import com.teamontherun.R;

import app.common.core.logic.feature.settings.data.NativeButtonHelper;
import app.common.core.ui.listener.emergency.AlertCallback;
import app.common.core.ui.listener.emergency.EmergencyAlertButtonImpl;
import app.common.core.ui.widget.Blinker;
import app.process.util.ProcessQueryHelper;
import app.common.core.util.DeviceModelUtils;
import app.common.core.util.PermissionUtils;
import app.common.core.util.RingtonePlayer;
import app.timer.TaskExecutor;

import java.util.Timer;
import java.util.TimerTask;

public class EmergencyAlertButton extends FrameLayout {

    private static final String TAG = "EmergencyAlertButton";

    /**
     * These values are compared with STWEmergencyManager.getEmergencyMessageState() and passed
     * through from it unchanged, so the stored state must use the same numbers. STATE_PROCESSING
     * has no branch in the update that setAlertButtonState posts, so while processing the view
     * keeps its previous text and icon.
     */
    public static final int STATE_INITIAL = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_PROCESSING = 3;

    /**
     * These are compared with getConfiguredEmergencyMessageType(). The posted update in
     * setAlertButtonState uses the literals 2 and 1 for CHEVRONRACE and LONGCLICK, so these
     * numbers must not change.
     */
    public static final int TYPE_OFF = 0;
    public static final int TYPE_LONGCLICK = 1;
    public static final int TYPE_CHEVRONRACE = 2;

    /**
     * Written from the UI thread and from Timer and TaskExecutor threads, always through
     * setAlertButtonState, but read directly by the touch handlers.
     */
    public int alertButtonState = STATE_INITIAL;
    public int alertButtonType = TYPE_OFF;
    public TextView alertTitle;
    public AppCompatImageView alertIcon;
    public AppCompatImageView arrowBackground;
    public CustomFrameLayout button;

    //region CATS60
    public Timer longClickerCat60;
    //endregion

    public Timer longClicker;
    /**
     * longClicker and longClickTask belong to the CHEVRONRACE hold. A new Timer is created for
     * each hold because a cancelled java.util.Timer throws IllegalStateException if it is asked to
     * schedule again.
     */
    public TimerTask longClickTask;

    /**
     * Replaced by refreshVisibility and setTwoButtonResources whenever permissions change, and
     * handed to Blinker when startBlinking first creates it.
     */
    public GradientDrawable backgroundDrawable;
    /**
     * Created once on the first CHEVRONRACE press and reused afterwards. It is posted after the
     * long-press timeout and removed again on release or when the button is disabled.
     */
    public Runnable pressRunnable;
    public Blinker blinker;
    /**
     * Every press path casts this to EmergencyAlertButtonImpl, so a listener of any other type
     * throws ClassCastException on the first press.
     */
    public EmergencyAlertListener listener;

    public interface EmergencyAlertListener {}

    /**
     * The listener reports through this whether the alert was sent. The LONGCLICK initial path
     * maps true to PENDING and false to INITIAL, while the STARTED paths always go back to
     * INITIAL.
     */
    public interface StateSwitchCallback {
        void onStateSwitch(boolean alertIsSent);
    }

    public EmergencyAlertButton(@NonNull Context context) {
        this(context, null);
    }

    public EmergencyAlertButton(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);

    }

    /**
     * Used when messaging plus exactly one of call or ambient listening is allowed. With call
     * enabled, the background is right-rounded and a start margin is applied; otherwise the
     * background is fully rounded. The background is only replaced when layout params exist, and
     * the start margin is set here but never cleared.
     */
    private void setTwoButtonResources(boolean callEnabled) {
        alertTitle.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryLightText, R.color.colorPrimaryLightText));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        if (params != null) {
            if (callEnabled) {
                backgroundDrawable = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.rounded_red_alert_right);
                params.setMarginStart(PermissionUtils.getDimensionPixelSize(getContext(), R.dimen.emergency_alert_margin_divider));
            } else {
                backgroundDrawable = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.rounded_red_alert);
            }

            button.setBackground(backgroundDrawable);
        }
        arrowBackground.setBackgroundResource(R.drawable.ic_emergency_button_bg_arrow_3);
    }

    /**
     * Reads the resource integer and multiplies it by 1000, giving the milliseconds for the Timer
     * and the slide animation. For example, a resource value of 3 gives 3000 ms.
     */
    private long getEmergencyAlertCustomDelayCatS60() {
        return getResources().getInteger(R.integer.delay_send_alert_message_cats60) * 1000L;
    }

    /**
     * Attached to the inner button, not to this view, because this class's own setOnTouchListener
     * does nothing.
     */
    public OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    STWLoggerHelper.LOGGER.i(
                            Pair.create(TAG, "onTouch"),
                            "EMERGENCY",
                            "Emergency button ACTION_DOWN!"
                    );
                    onActionDown();
                    break;
                case MotionEvent.ACTION_UP:
                    STWLoggerHelper.LOGGER.i(
                            Pair.create(TAG, "onTouch"),
                            "EMERGENCY",
                            "Emergency button ACTION_UP!"
                    );
                    onActionUp();
                    // performClick resolves to this outer view, since OnTouchListener has no such
                    // method. Only a real ACTION_UP produces the click.
                    performClick();
                    break;
                // A cancelled gesture is handled like a release, so timers and the slide stop, but
                // no click is performed.
                case MotionEvent.ACTION_CANCEL:
                    onActionUp();
            }

            // Returning false leaves the event unconsumed, so the inner button's own touch
            // handling still runs.
            return false;
        }
    };

    /**
     * Three paths run depending on the mode and state. CHEVRONRACE arms a delayed send that only
     * completes if the finger stays down. LONGCLICK either asks the listener at once or after the
     * fixed CatS60 delay. In STARTED, either mode asks the listener to handle the press, and the
     * listener's callback returns the button to INITIAL.
     */
    public void onActionDown() {
        // Refreshing first updates alertButtonType from the manager, so the branches below see the
        // currently configured mode.
        refreshVisibility();

        if (alertButtonType == TYPE_OFF) {
            STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "actionDown"),
                    "CUSTOM_VIEW",
                    "Current type is "+"OFF"
            );

        } else if (alertButtonState == STATE_PENDING) {
            STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "actionDown"),
                    "CUSTOM_VIEW",
                    "Current button state is "+"PENDING"
            );
            // A press during PENDING or PROCESSING is ignored, so a second alert cannot be started
            // while one is in flight.
            return;
        } else if (alertButtonState == STATE_PROCESSING) {
            STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "actionDown"),
                    "CUSTOM_VIEW",
                    "Current button state is "+"PROCESSING"
            );
            return;
        } else if (alertButtonType == TYPE_CHEVRONRACE) {
            STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "actionDown"),
                    "CUSTOM_VIEW",
                    " MotionEvent action : "+"ACTION_DOWN"
            );

            // Clears any hold left over from an earlier press before deciding what this press
            // does.
            if (pressRunnable != null) {
                removeCallbacks(pressRunnable);
            }
            if (longClicker != null) {
                longClicker.cancel();
            }

            // In STARTED, a press goes straight to the listener. The callback always resets to
            // INITIAL, whatever alertIsSent says.
            if (alertButtonState == STATE_STARTED){
                STWLoggerHelper.LOGGER.d(
                        Pair.create(TAG, "actionDown"),
                        "CUSTOM_VIEW",
                        "Current button state is "+"STARTED"
                );
                setAlertButtonState(STATE_PROCESSING);
                if (listener != null) {
                    ((EmergencyAlertButtonImpl)listener).onAlertButtonPressed(new StateSwitchCallback() {
                        @Override
                        public void onStateSwitch(boolean alertIsSent) {
                            STWLoggerHelper.LOGGER.d(
                                    Pair.create(TAG, "actionDown"),
                                    "CUSTOM_VIEW",
                                    "Switch Button state INIT"
                            );
                            setAlertButtonState(STATE_INITIAL);
                        }
                    });
                }
            } else if (alertButtonState == STATE_PROCESSING) {
                STWLoggerHelper.LOGGER.d(
                        Pair.create(TAG, "actionDown"),
                        "CUSTOM_VIEW",
                        "Button state is "+"PROCESSING"
                );
            } else {
                // The runnable fires only if the finger is still down after the long-press
                // timeout. It then starts the custom delay, during which the arrow slides.
                // Example: with a timeout of 500 ms and a custom delay of 3000 ms, the alert is
                // sent 3500 ms after touch down, unless release cancels it first.
                if (pressRunnable == null) {
                    pressRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // PROCESSING here is what lets onActionUp recognise an armed hold,
                            // reset the state to INITIAL and cancel the Timer.
                            setAlertButtonState(STATE_PROCESSING);
                            startSliding(getEmergencyAlertCustomDelay());
                            // A fresh Timer is needed because a release may already have cancelled
                            // the previous one.
                            setLongClicker(new Timer());
                            setLongClickTask(new TimerTask() {
                                @Override
                                public void run() {
                                    STWLoggerHelper.LOGGER.d(
                                            Pair.create(TAG, "actionDown"),
                                            "VOIP",
                                            "performLongClick onTouch"
                                    );
                                    // The listener is read when the Timer fires, on the Timer's
                                    // thread. If it is null at that moment, nothing is sent and
                                    // the state stays PROCESSING.
                                    EmergencyAlertButtonImpl listener =
                                            (EmergencyAlertButtonImpl) getOnEmergencyAlertButtonClickListener();
                                    if (listener != null) {
                                        // PENDING is set before the sound and the send, so a
                                        // release arriving now hits the PENDING return in
                                        // onActionUp and cannot cancel the alert.
                                        setAlertButtonState(STATE_PENDING);
                                        RingtonePlayer.getInstance(listener.context)
                                                .play(R.raw.alert_message_sent_sound,
                                                        0, false, 0);
                                        STWLoggerHelper.LOGGER.i(
                                                Pair.create("EmergencyAlertButtonImpl", "onLongClickPerformed"),
                                                "EMERGENCY",
                                                "long click on Emergency Alert button  from MainActivity : send CUSTOM alert"
                                        );
                                        STWEmergencyManager.getInstance().startEmergencyAlert(listener.context, 4, new AlertCallback(listener));
                                    }
                                }
                            });
                            // The slide animation and this Timer share the same duration, so the
                            // arrow finishes sliding as the alert is sent.
                            getLongClicker().schedule(getLongClickTask(), getEmergencyAlertCustomDelay());
                        }
                     };
                }
                // This waits for the platform's long-press timeout before arming. A short tap is
                // removed again in onActionUp before it runs.
                postDelayed(pressRunnable, ViewConfiguration.getLongPressTimeout());
            }
        } else if (alertButtonType == TYPE_LONGCLICK) {
            // Only INITIAL and STARTED are handled here; other states were returned from above.
            if (alertButtonState == STATE_INITIAL) {
                boolean emergencyCallAllowed = DeviceModelUtils.isEmergencyCallDevice() ||
                        DeviceModelUtils.isEmergencyCallDeviceVariant();
                boolean emergencyAmbientListeningAllowed =
                        DeviceModelUtils.isAmbientListeningDevice();
                boolean nativeButtonDisplayed = NativeButtonHelper.isNativeButtonDisplayed(getContext());
                // Parsed as (neither call nor ambient device) OR native button shown. For example,
                // a call-capable device that shows the native button still takes this immediate
                // path and skips the hold delay.
                if (!emergencyCallAllowed && !emergencyAmbientListeningAllowed || nativeButtonDisplayed) {
                    setAlertButtonState(STATE_PROCESSING);
                    ((EmergencyAlertButtonImpl)listener).onAlertButtonPressed(new StateSwitchCallback() {
                                @Override
                                public void onStateSwitch(boolean alertIsSent) {
                                    if (alertIsSent) {
                                        STWLoggerHelper.LOGGER.d(
                                                Pair.create(TAG, "actionDown"),
                                                "CUSTOM_VIEW",
                                                "Switch Button state PENDING"
                                        );
                                        setAlertButtonState(STATE_PENDING);
                                    } else {
                                        STWLoggerHelper.LOGGER.d(
                                                Pair.create(TAG, "actionDown"),
                                                "CUSTOM_VIEW",
                                                "Switch Button state INIT"
                                        );
                                        setAlertButtonState(STATE_INITIAL);
                                    }
                                }
                            }
                    );
                } else {
                    // On call or ambient-capable devices, the press must be held for the CatS60
                    // delay. The slide runs for the same time, and release before then cancels
                    // longClickerCat60 in onActionUp.
                    startSliding(getEmergencyAlertCustomDelayCatS60());
                    longClickerCat60 = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            // Clearing the field first means a release after the delay finds it
                            // null, so onActionUp neither cancels nor stops anything.
                            setLongClickerCat60(null);
                            // The listener call runs on TaskExecutor, while stopSliding is posted
                            // back to this view, because clearAnimation must run on the UI thread.
                            TaskExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopSliding();
                                        }
                                    });
                                    // PROCESSING blocks further presses until the listener's
                                    // callback moves the state to PENDING or INITIAL.
                                    setAlertButtonState(STATE_PROCESSING);
                                    EmergencyAlertListener listener = getOnEmergencyAlertButtonClickListener();
                                    ((EmergencyAlertButtonImpl)listener).onAlertButtonPressed(new StateSwitchCallback() {
                                                @Override
                                                public void onStateSwitch(boolean alertIsSent) {
                                                    if (alertIsSent) {
                                                        STWLoggerHelper.LOGGER.d(
                                                                Pair.create(TAG, "actionDown"),
                                                                "CUSTOM_VIEW",
                                                                "Switch Button state PENDING"
                                                        );
                                                        setAlertButtonState(STATE_PENDING);
                                                    } else {
                                                        STWLoggerHelper.LOGGER.d(
                                                                Pair.create(TAG, "actionDown"),
                                                                "CUSTOM_VIEW",
                                                                "Switch Button state INIT"
                                                        );
                                                        setAlertButtonState(STATE_INITIAL);
                                                    }
                                                }
                                            }
                                    );
                                }
                            });

                        }
                    };
                    // If onActionUp cancels the Timer first, the task never runs and no alert is
                    // requested.
                    longClickerCat60.schedule(task, getEmergencyAlertCustomDelayCatS60());
                }
            } else if (alertButtonState == STATE_STARTED) {
                // In STARTED, a LONGCLICK press asks the listener at once. The callback always
                // returns the button to INITIAL.
                setAlertButtonState(STATE_PROCESSING);
                EmergencyAlertListener listener = getOnEmergencyAlertButtonClickListener();
                if (listener != null) {
                    ((EmergencyAlertButtonImpl)listener).onAlertButtonPressed(new StateSwitchCallback() {
                                @Override
                                public void onStateSwitch(boolean alertIsSent) {
                                    STWLoggerHelper.LOGGER.d(
                                            Pair.create(TAG, "actionDown"),
                                            "CUSTOM_VIEW",
                                            "Switch Button state INIT"
                                    );
                                    setAlertButtonState(STATE_INITIAL);
                                }
                            }
                    );
                }
            }

        }
    }

    /**
     * Undoes whatever onActionDown armed for the current mode. A PENDING alert is never cancelled
     * from here.
     */
    public void onActionUp() {
        STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "actionUp"),
                "CUSTOM_VIEW",
                "mAlertButtonCurrentType = "+ alertButtonType
        );
        STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "actionUp"),
                "CUSTOM_VIEW",
                "mAlertButtonCurrentState = "+ alertButtonState
        );

        if (alertButtonType == TYPE_OFF) {
            STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "actionUp"),
                    "CUSTOM_VIEW",
                    "Current type is "+"OFF"
            );
        } else {
            if (alertButtonState == STATE_PENDING) {
                STWLoggerHelper.LOGGER.d(
                        Pair.create(TAG, "actionUp"),
                        "CUSTOM_VIEW",
                        "Current button state is "+"PENDING"
                );
                return;
            }

            if (alertButtonType == TYPE_CHEVRONRACE) {
                // The slide always stops on release. In PENDING, the earlier return skips this, so
                // the arrow stays as it was.
                stopSliding();
                STWLoggerHelper.LOGGER.d(
                        Pair.create(TAG, "actionUp"),
                        "CUSTOM_VIEW",
                        " MotionEvent action : "+"ACTION_UP"
                );

                // In INITIAL, pressRunnable may still be waiting for the long-press timeout, so
                // removing it turns the press into a plain tap.
                if (alertButtonState == 0) {
                    if (pressRunnable != null) {
                        removeCallbacks(pressRunnable);
                    }
                    if (longClicker != null) {
                        longClicker.cancel();
                    }
                }
                // In PROCESSING, the runnable has fired and the Timer is counting down. Cancelling
                // it and resetting to INITIAL aborts the alert.
                if (alertButtonState == STATE_PROCESSING) {
                    setAlertButtonState(STATE_INITIAL);
                    if (pressRunnable != null) {
                        removeCallbacks(pressRunnable);
                    }
                    if (longClicker != null) {
                        longClicker.cancel();
                    }
                }
            } else if (alertButtonType == TYPE_LONGCLICK) {
                STWLoggerHelper.LOGGER.d(
                        Pair.create(TAG, "actionUp"),
                        "CUSTOM_VIEW",
                        " MotionEvent action : "+"ACTION_UP"
                );

                boolean emergencyCallAllowed = DeviceModelUtils.isEmergencyCallDevice() ||
                        DeviceModelUtils.isEmergencyCallDeviceVariant();
                boolean emergencyAmbientListeningAllowed =
                        DeviceModelUtils.isAmbientListeningDevice();

                // The device check repeats the one in onActionDown, because longClickerCat60 is
                // only armed on these devices.
                if (emergencyCallAllowed || emergencyAmbientListeningAllowed) {
                    // A non-null field means the task has not fired yet. Cancelling stops it, and
                    // calling cancel again on an already cancelled Timer has no effect.
                    if (longClickerCat60 != null) {
                        longClickerCat60.cancel();
                        stopSliding();
                    }
                }
            }
        }
    }

    /**
     * Runs from the constructor and can be called again to resync the view with the stored state.
     * The state is applied even when the view is hidden.
     */
    public void refreshState() {
        if (!refreshVisibility()) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "refreshEmergencyAlertButtonState"),
                "EMERGENCY",
                "button not visible"
            );
        }
        int preferenceState = STWEmergencyManager.getInstance().getEmergencyMessageState();
        STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "refreshEmergencyAlertButtonState"),
                "CUSTOM_VIEW",
                " refreshEmergencyAlertButtonState preference state = "+ preferenceState
                        + " currentState = " + alertButtonState
        );
        // setAlertButtonState posts the visual update and calls refreshVisibility again on the
        // button's thread.
        setAlertButtonState(preferenceState);
    }

    /**
     * Returns false when the view is set to GONE. Otherwise it picks a background and arrow from
     * the three permissions and returns true.
     */
    public boolean refreshVisibility() {
        int preferenceState = STWEmergencyManager.getInstance().getEmergencyMessageState();
        // A STARTED or PENDING alert keeps the view shown even when messaging is no longer
        // allowed, so the running alert stays visible and can be handled.
        if (!STWEmergencyManager.getInstance().isEmergencyMessageAllowed(getContext()) &&
                preferenceState != EmergencyAlertButton.STATE_STARTED &&
                preferenceState != EmergencyAlertButton.STATE_PENDING) {
            setVisibility(GONE);
            if (longClicker != null) {
                longClicker.cancel();
            }
            return false;
        } else {
            // The configured mode is refreshed only on this path. When the view is hidden above,
            // alertButtonType keeps its last value.
            alertButtonType = STWEmergencyManager.getInstance().getConfiguredEmergencyMessageType();
            if (alertButtonType == EmergencyAlertButton.TYPE_OFF) {
                if (longClicker != null) {
                    longClicker.cancel();
                }
                setVisibility(GONE);
                return false;
            } else {
                // Switching to LONGCLICK cancels any CHEVRONRACE Timer still armed.
                // longClickerCat60 is not touched here.
                if (alertButtonType == EmergencyAlertButton.TYPE_LONGCLICK) {
                    if (longClicker != null) {
                        longClicker.cancel();
                    }
                }
                setVisibility(VISIBLE);
            }
        }
        // The messaging permission is read again because the branch above also lets through the
        // case where it is false.
        boolean emergencyMessageAllowed = STWEmergencyManager.getInstance().isEmergencyMessageAllowed(getContext());
        boolean emergencyCallAllowed = STWEmergencyManager.getInstance().isEmergencyCallAllowed(getContext());
        boolean emergencyAmbientListeningAllowed = STWEmergencyManager.getInstance().isEmergencyAmbientListeningAllowed(getContext());

        // With all three features allowed, the styling matches setTwoButtonResources(true), except
        // that the background is applied even when layout params are missing.
        if (emergencyAmbientListeningAllowed && emergencyMessageAllowed && emergencyCallAllowed) {
            alertTitle.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryLightText, R.color.colorPrimaryLightText));
            backgroundDrawable = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.rounded_red_alert_right);
            button.setBackground(backgroundDrawable);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
            if (params != null) {
                params.setMarginStart(PermissionUtils.getDimensionPixelSize(getContext(), R.dimen.emergency_alert_margin_divider));
            }
            arrowBackground.setBackgroundResource(R.drawable.ic_emergency_button_bg_arrow_3);
        } else if (emergencyMessageAllowed && (emergencyCallAllowed || emergencyAmbientListeningAllowed)) {
            setTwoButtonResources(emergencyCallAllowed);
        } else if (emergencyMessageAllowed) {
            alertTitle.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryLightText, R.color.colorPrimaryLightText));
            backgroundDrawable = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.rounded_red_alert);
            button.setBackground(backgroundDrawable);
            // With messaging only, the fully rounded background is used with a different arrow,
            // and the start margin is left unchanged.
            arrowBackground.setBackgroundResource(R.drawable.ic_emergency_button_bg_arrow_6);
        } else {
            // This is reached when messaging is not allowed but an alert is started or pending.
            // The view stays shown so the alert can be stopped, and the method returns true.
            setVisibility(VISIBLE);
        }
        return true;
    }

    /**
     * Sliding is stopped first because the blink replaces the hold animation in PENDING and
     * STARTED.
     */
    public void startBlinking() {
        STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "startBlinking"),
                "VOIP",
                "startBlinking"
        );
        stopSliding();
        // The Blinker is created only once, on the first call made while visible. A call while
        // hidden creates nothing, so no blink starts.
        if (blinker == null && getVisibility() == VISIBLE) {
            blinker = new Blinker(getContext(), button, alertTitle, alertIcon,
                    backgroundDrawable);

        }
        // isRunning prevents restarting an animator that is already blinking when the state is set
        // repeatedly.
        if (blinker != null && !blinker.isRunning() && blinker.animator != null) {
            blinker.animator.start();
        }
    }

    public void startSliding(long pressDuration) {
        // A running slide is left alone, so a second start does not restart it. stopSliding clears
        // the animation, which allows the next start.
        if (arrowBackground.getAnimation() == null) {
            STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "startSliding"),
                    "VOIP",
                    "startSliding"
            );
            arrowBackground.setVisibility(VISIBLE);
            Animation slideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide);
            // The animation's duration is overridden with the hold delay, so its length follows
            // the configured delay rather than the resource.
            slideAnimation.setDuration(pressDuration);
            arrowBackground.startAnimation(slideAnimation);
        }
    }

    public void stopBlinking() {
        STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "stopBlinking"),
                "VOIP",
                "stopBlinking"
        );
        if (blinker != null) {
            blinker.stop();
        }
    }

    public int getAlertButtonCurrentState() {
        return alertButtonState;
    }

    public AppCompatImageView getAlertIcon() {
        return alertIcon;
    }

    public TextView getAlertTitle() {
        return alertTitle;
    }

    public AppCompatImageView getArrowBackground() {
        return arrowBackground;
    }

    public long getEmergencyAlertCustomDelay() {
        return STWEmergencyManager.getInstance().getCustomEmergencyMessageDelay();
    }

    public TimerTask getLongClickTask() {
        return longClickTask;
    }

    public Timer getLongClicker() {
        return longClicker;
    }

    public EmergencyAlertListener getOnEmergencyAlertButtonClickListener() {
        return this.listener;
    }

    public void stopSliding() {
        // Clearing the animation also makes getAnimation() return null, which startSliding relies
        // on.
        arrowBackground.clearAnimation();
        STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "stopSliding"),
                "VOIP",
                "stopSliding"
        );
    }

    /**
     * Disabling drops any armed CHEVRONRACE hold and detaches the inner button's listeners, so
     * touches are ignored until enabled again. longClickerCat60 is not cancelled here.
     */
    public void setAlertButtonEnabled(boolean enabled) {
        if (!enabled) {
            if (pressRunnable != null) {
                removeCallbacks(pressRunnable);
            }
            if (longClicker != null) {
                longClicker.cancel();
            }
            button.setOnTouchListener(null);
            button.setOnClickListener(null);
        } else {
            button.setOnTouchListener(touchListener);
        }
    }

    /**
     * Synchronized because Timer and TaskExecutor threads call it too. Only the field write
     * happens on the caller's thread; all view changes are posted to the button so they run on its
     * UI thread.
     */
    public synchronized void setAlertButtonState(int state) {
        STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "setAlertButtonState"),
                "CUSTOM_VIEW",
                "old alert button state : " + alertButtonState + ", new alert button state : " +
                        "" + state
        );
        alertButtonState = state;
        // The posted runnable re-reads the state when it runs. Two quick calls can therefore both
        // render the later state.
        button.post(new Runnable() {
            @Override
            public void run() {
                refreshVisibility();
                // INITIAL resets the text, icon and colour and re-enables touch. The arrow is
                // shown for mode 2 (CHEVRONRACE), hidden for mode 1 (LONGCLICK), and left
                // unchanged for any other value.
                if (getAlertButtonCurrentState() == STATE_INITIAL) {
                    stopBlinking();
                    getAlertTitle().setText(R.string.emergency_message_button_text);
                    getAlertTitle().setTextColor(
                            ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryLightText, R.color.colorPrimaryLightText)
                    );
                    getAlertTitle().setVisibility(VISIBLE);
                    getAlertIcon().setVisibility(VISIBLE);
                    getAlertIcon().setImageResource(R.drawable.ic_action_new_message_pressed);
                    long buttonType = STWEmergencyManager.getInstance().getConfiguredEmergencyMessageType();
                    if (buttonType == 2L) {
                        getArrowBackground().setVisibility(VISIBLE);
                    } else if (buttonType == 1L) {
                        getArrowBackground().setVisibility(INVISIBLE);
                    }
                    setAlertButtonEnabled(true);
                } else if (getAlertButtonCurrentState() == STATE_PENDING) {
                    // PENDING disables touch, so the alert cannot be interrupted from this view
                    // while it is being sent.
                    getArrowBackground().setVisibility(INVISIBLE);
                    getAlertTitle().setText(R.string.emergency_alert_button_pending_text);
                    getAlertIcon().setImageResource(R.drawable.ic_emergency_alert_white);
                    getAlertIcon().setVisibility(VISIBLE);
                    setAlertButtonEnabled(false);
                    startBlinking();
                } else {
                    // STARTED keeps touch enabled, so the next press reaches the listener through
                    // the STARTED branches of onActionDown.
                    if (getAlertButtonCurrentState() == STATE_STARTED) {
                        getArrowBackground().setVisibility(INVISIBLE);
                        getAlertTitle().setText(R.string.emergency_alert_button_on_text);
                        getAlertIcon().setImageResource(R.drawable.ic_emergency_alert_white);
                        getAlertIcon().setVisibility(VISIBLE);
                        setAlertButtonEnabled(true);
                        startBlinking();
                    }
                }
            }
        });
    }

    public void setEmergencyAlertListener(@NonNull EmergencyAlertListener listener) {
        this.listener = listener;
    }

    public void setLongClickTask(TimerTask task) {
        longClickTask = task;
    }

    public void setLongClicker(Timer timer) {
        longClicker = timer;
    }

    public void setLongClickerCat60(Timer timer) {
        longClickerCat60 = timer;
    }

    /**
     * Both overrides discard the listener, so outside code cannot replace the touch handling. That
     * handling is attached to the inner button instead.
     */
    @Deprecated
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {

    }

    @Deprecated
    @Override
    public void setOnTouchListener(@Nullable OnTouchListener l) {

    }

    /**
     * Field initialisers run after super(), so touchListener already exists when it is attached
     * below.
     */
    public EmergencyAlertButton(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleRes) {
        super(context, attributeSet, defStyleRes);

        // The child lookups below depend on these ids being present in the inflated layout.
        inflate(context, R.layout.alert_message_header, this);
        STWLoggerHelper.LOGGER.i(
                Pair.create(TAG, "initView"),
                "CUSTOM_VIEW",
                " display alert button view "
        );
        button = findViewById(R.id.alert_message_button);
        alertTitle = findViewById(R.id.alert_message_title);
        arrowBackground = findViewById(R.id.alert_message_arrow_background);
        alertIcon = findViewById(R.id.alert_message_icon);

        button.setOnTouchListener(touchListener);

        // Applies the stored alert state, so a view created while an alert is running shows that
        // alert straight away.
        refreshState();
    }

}
