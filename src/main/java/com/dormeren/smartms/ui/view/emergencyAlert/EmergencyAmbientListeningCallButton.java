/*
 * Shows a button that starts an emergency ambient listening call only after it is held down for
 * the platform long-press timeout plus another 2000 ms. The touch listener on buttonLayout sends
 * ACTION_DOWN to onActionDown, which schedules longPressChecker; when that runs, it schedules
 * longClicker, which starts the call. ACTION_UP and ACTION_CANCEL go to onActionUp, which cancels
 * whichever of the two is still pending. refreshButtonState decides visibility from the
 * permission, outgoing ambient calls, the launched flag, whether ambient listening is allowed and
 * the alert state, and updateButtonResources sets the background and margin. The call starts only
 * if setEmergencyAlertListener has been given an EmergencyAlertListener.
 */
package com.dormeren.smartms.ui.view.emergencyAlert;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyManager;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.CustomFrameLayout;
import com.teamontherun.R;

import app.client.core.library.feature.android.dialog.DialogHelper;
import app.client.core.tools.events.EventBusHelper;
import events.MainEvent;
import com.dormeren.smartms.ui.view.emergencyAlert.EmergencyAlertListener;
import app.client.core.util.CallLauncher;
import app.client.core.utils.PermissionUtils;

import java.util.List;

public class EmergencyAmbientListeningCallButton extends FrameLayout {

    /**
     * Both runnables are kept in fields so removeCallbacks can cancel them. longPressChecker is
     * built once and reused, while longClicker is replaced each time the checker runs.
     */
    public Runnable longClicker, longPressChecker;
    public ClickListener clickListener;

    public interface ClickListener {
    }

    public CustomFrameLayout buttonLayout;

    public GradientDrawable ambientDrawable;
    /**
     * Set to true at the start of a launch and back to false once the launcher call returns. While
     * it is true, refreshButtonState hides the button.
     */
    public boolean ambientListeningLunched;

    public EmergencyAmbientListeningCallButton(@NonNull Context context) {
        this(context, null);
    }

    public EmergencyAmbientListeningCallButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmergencyAmbientListeningCallButton(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * buttonLayout must be looked up before updateButtonResources, which dereferences it, and
     * before the touch listener is attached.
     */
    private void initView(@NonNull final Context context) {
        inflate(context, R.layout.alert_ambient_listening_header, this);

        LOGGER.i(Pair.create("EmergencyAmbientListeningCallButton", "initView"), "CUSTOM_VIEW", " display ambient listening button view ");

        buttonLayout = findViewById(R.id.alert_ambient_listening_button);
        updateButtonResources();
        buttonLayout.setOnTouchListener(touchListener);
        refreshButtonState();
    }

    public void onActionDown() {
        LOGGER.d(Pair.create("EmergencyAmbientListeningCallButton", "actionDown"), "CUSTOM_VIEW", "MotionEvent action : ACTION_DOWN");
        // Clears timers left by an earlier press, so each ACTION_DOWN starts the full delay again
        // instead of stacking callbacks.
        if (longPressChecker != null) {
            removeCallbacks(longPressChecker);
        }

        if (longClicker != null) {
            removeCallbacks(longClicker);
        }

        // Built lazily on the first press; later presses repost the same instance.
        if (longPressChecker == null) {
            longPressChecker = new Runnable() {
                @Override
                public void run() {
                    // This local shadows the field; setLongClicker below stores it so onActionUp
                    // and refreshButtonState can cancel it.
                    Runnable longClicker = new Runnable() {
                        @Override
                        public void run() {
                            LOGGER.d(Pair.create("EmergencyAmbientListeningCallButton", "actionDown"), "VOIP", "performLongClick");

                            // Mark that an ambient listening has just been launched
                            setIsAmbientListeningLunched(true);

                            // The bus event with code 2103 is posted whether or not a listener is
                            // set.
                            EventBusHelper.getInstance().eventBus.post(new MainEvent(2103, null));
                            // With no listener, no call starts and the launched flag stays true,
                            // so the next refreshButtonState hides the button.
                            if (getOnEmergencyAmbientListeningCallButtonClickListener() != null) {
                                // The stored ClickListener is cast to EmergencyAlertListener,
                                // whose activity is handed to the launcher.
                                EmergencyAlertListener listener = (EmergencyAlertListener) getOnEmergencyAmbientListeningCallButtonClickListener();
                                LOGGER.i(Pair.create("EmergencyAlertButtonImpl", "onEmergencyAmbientListeningCallLongClickPerformed"), "EMERGENCY", "long click on EmergencyAmbientListeningCallButton ");
                                CallLauncher.startEmergencyAmbientListeningCall(listener.activity, null);
                                LOGGER.d(Pair.create("EmergencyAmbientListeningCallButton", "actionDown"), "CUSTOM_VIEW", "performClick , Start emergency ambient listening call");

                                setIsAmbientListeningLunched(false);
                            }
                        }
                    };
                    // This is posted on the view, so the view's removeCallbacks can cancel it.
                    postDelayed(longClicker, 2000);
                    setLongClicker(longClicker);

                }
            };
        }
        // Example: with a 500 ms long-press timeout, the call starts about 2500 ms after
        // ACTION_DOWN unless up or cancel comes first.
        postDelayed(longPressChecker, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * Cancels whichever stage is still pending; once longClicker has run, removing it has no
     * effect.
     */
    public void onActionUp() {
        LOGGER.d(Pair.create("EmergencyAmbientListeningCallButton", "actionUp"), "CUSTOM_VIEW", "MotionEvent action : ACTION_UP");

        if (longPressChecker != null) {
            removeCallbacks(longPressChecker);
        }

        if (longClicker != null) {
            removeCallbacks(longClicker);
        }
    }

    /**
     * This event listener is used to detect and handle as well 'simple click' as 'long click'.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getAction is compared without masking, so pointer-specific actions fall to default.
            // ACTION_CANCEL cancels the pending runnables like ACTION_UP, without a click.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onActionDown();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    onActionUp();
                    break;
                case MotionEvent.ACTION_UP:
                    onActionUp();
                    // Calls performClick on this outer view, not on buttonLayout.
                    performClick();
                    break;
                default:
                    break;
            }
            // Returning false lets buttonLayout's own touch handling see each event. Whether the
            // rest of the gesture reaches this listener depends on that view consuming
            // ACTION_DOWN.
            return false;
        }
    };

    /**
     * Returns true only when the button ends up visible. Checks run in this order: permission,
     * then existing outgoing ambient calls or the launched flag, then whether ambient listening is
     * allowed and the alert state. Each hiding branch also cancels the pending long press.
     */
    public boolean refreshButtonState() {

        LOGGER.d(Pair.create("EmergencyAmbientListeningCallButton", "refreshEmergencyAmbientListeningButtonState"), "EMERGENCY", "refreshEmergencyAlertButtonState");

        boolean canStartEmergencyAmbientListeningCall = PermissionUtils.canStartEmergencyAmbientListeningCall(getContext());
        LOGGER.d(Pair.create("EmergencyAmbientListeningCallButton", "refreshVisibility"), "EMERGENCY", "canStartEmergencyAmbientListeningCall = " + canStartEmergencyAmbientListeningCall);
        if (!canStartEmergencyAmbientListeningCall) {
            LOGGER.d(Pair.create("EmergencyAmbientListeningCallButton", "refreshEmergencyAmbientListeningButtonState"), "EMERGENCY", "button not visible");
            setVisibility(View.GONE);
            // Cancelling here means a press that began before the button was hidden cannot go on
            // to launch a call.
            if (longClicker != null) {
                removeCallbacks(longClicker);
            }
            if (longPressChecker != null) {
                removeCallbacks(longPressChecker);
            }
            return false;
        }


        // If even one outgoing ambient listening call exists, the button is hidden.
        final List<STWVCall> outgoingSessionCalls = STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls();

        LOGGER.d(Pair.create("EmergencyAmbientListeningCallButton", "refreshEmergencyAmbientListeningButtonState"), "EMERGENCY", "mIsAmbientListeningLunched = " + ambientListeningLunched);

        if (DialogHelper.isNotEmpty(outgoingSessionCalls) || ambientListeningLunched) {
            LOGGER.d(Pair.create("EmergencyAmbientListeningCallButton", "refreshEmergencyAmbientListeningButtonState"), "EMERGENCY", "exist EmergencyAmbientListeningSessionCall ");
            setVisibility(View.GONE);
            if (longClicker != null) {
                removeCallbacks(longClicker);
            }
            if (longPressChecker != null) {
                removeCallbacks(longPressChecker);
            }
            return false;
        } else {
            LOGGER.d(Pair.create("EmergencyAmbientListeningCallButton", "refreshEmergencyAmbientListeningButtonState"), "EMERGENCY", "no EmergencyAmbientListeningSessionCall ");
            String emergencyThreadId = STWEmergencyManager.getInstance().getEmergencyAmbientListeningThreadId();
            // The alert state is read for the thread used for ambient listening; if that alert is
            // on, the button is hidden.
            final boolean alertOn = STWEmergencyManager.getInstance().isAlertOn(getContext(), emergencyThreadId);
            // This branch hides the button and cancels any pending long press.
            if (!STWEmergencyManager.getInstance().isEmergencyAmbientListeningAllowed(getContext()) || alertOn) {
                setVisibility(View.GONE);
                if (longClicker != null) {
                    removeCallbacks(longClicker);
                }
                if (longPressChecker != null) {
                    removeCallbacks(longPressChecker);
                }
                return false;
            } else {
                LOGGER.d(Pair.create("EmergencyAmbientListeningCallButton", "refreshEmergencyAmbientListeningButtonState"), "EMERGENCY", "no EmergencyAmbientListeningSessionCall and no thread with alert ON");
                setVisibility(View.VISIBLE);
                // Backgrounds are refreshed on every visible refresh, since the allowed flags may
                // have changed since initView.
                updateButtonResources();
            }
        }
        return true;
    }

    /**
     * Three cases: ambient listening together with message or call allowed gives the background
     * plus a start margin; ambient listening alone gives only the background; otherwise the view
     * is hidden.
     */
    public final void updateButtonResources() {
        boolean isEmergencyMessageAllowed = STWEmergencyManager.getInstance().isEmergencyMessageAllowed(getContext());
        boolean isEmergencyCallAllowed = STWEmergencyManager.getInstance().isEmergencyCallAllowed(getContext());
        boolean isEmergencyAmbientListeningAllowed = STWEmergencyManager.getInstance().isEmergencyAmbientListeningAllowed(getContext());

        if (isEmergencyAmbientListeningAllowed && (isEmergencyMessageAllowed || isEmergencyCallAllowed)) {//if two buttons are visible we set the margin
            LOGGER.d(Pair.create("EmergencyAmbientListeningCallButton", "setTwoButtonResources"), "EMERGENCY", "setBasicView two buttons");

            ambientDrawable = ((GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.rounded_blue_ambient_listening_alert));
            buttonLayout.setBackground(ambientDrawable);

            // The params can be null before the view has been laid out under a parent, so the
            // margin is then skipped.
            LayoutParams params = (FrameLayout.LayoutParams) buttonLayout.getLayoutParams();
            if (params != null) {
                params.setMarginStart(PermissionUtils.getDimensionPixelSize(getContext(), R.dimen.emergency_alert_margin_end));
            }
        } else if (isEmergencyAmbientListeningAllowed) {
            LOGGER.d(Pair.create("EmergencyAmbientListeningCallButton", "setOneButtonResources"), "EMERGENCY", "setBasicView one button");

            ambientDrawable = ((GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.rounded_blue_ambient_listening_alert));
            buttonLayout.setBackground(ambientDrawable);
        } else {
            setVisibility(View.GONE);
        }
    }


    /**
     * Returns null until setEmergencyAlertListener is called, and in that state a long press
     * starts no call.
     */
    public ClickListener getOnEmergencyAmbientListeningCallButtonClickListener() {
        return clickListener;
    }

    public void setEmergencyAlertListener(@NonNull ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setIsAmbientListeningLunched(boolean value) {
        this.ambientListeningLunched = value;
    }

    public void setLongClicker(@NonNull Runnable longClicker) {
        this.longClicker = longClicker;
    }
}
