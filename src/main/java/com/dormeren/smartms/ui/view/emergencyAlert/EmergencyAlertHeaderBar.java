/*
 * Header bar that holds the emergency message, call and ambient-listening buttons side by side.
 * After each button refreshes its own state, the bar sizes them by layout weight according to
 * which emergency features are allowed. The bar hides itself when none is allowed. Hardware key
 * actions are forwarded to the matching button's press and release handlers, each while holding
 * that button's monitor. All three buttons get their own EmergencyCallAction listener built from
 * this bar's context.
 */
package com.dormeren.smartms.ui.view.emergencyAlert;

import text.StringFormatter;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.teamontherun.R;

import logging.LogHelper;

import app.call.emergency.EmergencyCallAction;

public class EmergencyAlertHeaderBar extends FrameLayout {

    public EmergencyAlertButton messageButton;
    public EmergencyAlertCallButton callButton;
    public EmergencyAmbientListeningCallButton ambientListeningButton;

    public EmergencyAlertHeaderBar(@NonNull Context context) {
        this(context, null);
    }

    public EmergencyAlertHeaderBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.emergency_alert_header_layout, this);
        initView();
    }

    /**
     * Delegates to the two-argument constructor, which inflates the layout and initializes the
     * children.
     */
    public EmergencyAlertHeaderBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    /**
     * The children must exist in the inflated layout with these ids and types; a missing id leaves
     * a null field that the calls below dereference.
     */
    private void initView() {
        messageButton = (EmergencyAlertButton) findViewById(R.id.alert_button_message);
        callButton = (EmergencyAlertCallButton) findViewById(R.id.alert_button_call);
        ambientListeningButton = (EmergencyAmbientListeningCallButton) findViewById(R.id.alert_button_ambient_listening);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.emergency_bg_color));
        callButton.setButtonView(false);
        // The first refresh runs before any listener is set; until the lines below run, a long
        // press on the call button slides the arrow but launches nothing.
        refreshEmergencyAlertButtonState();
        messageButton.setEmergencyAlertListener(new EmergencyCallAction(getContext()));
        callButton.setEmergencyAlertListener(new EmergencyCallAction(getContext()));
        ambientListeningButton.setEmergencyAlertListener(new EmergencyCallAction(getContext()));
    }

    /**
     * Forwards the state value unchanged to the message button; the other buttons are not touched.
     */
    public void switchButtonState(int buttonState) {
        EmergencyAlertButton button = this.messageButton;
        LogHelper.logValue("Switch Button to state : ", buttonState, STWLoggerHelper.LOGGER,
                Pair.create("EmergencyAlertButton", "onSendEmergencyAlertActionClicked"), "CUSTOM_VIEW");
        button.setAlertButtonState(buttonState);
    }

    /**
     * Action 0 presses and action 1 releases the message button; any other value is ignored.
     */
    public void handleSosKey(int action) {
        EmergencyAlertButton button = this.messageButton;
        synchronized (button) {
            if (action == 0) {
                STWLoggerHelper.LOGGER.i(Pair.create("EmergencyAlertButton", "customEmergencyKeyListener"),
                        "EMERGENCY", "SOS key down");
                button.onActionDown();
            } else if (action == 1) {
                STWLoggerHelper.LOGGER.i(Pair.create("EmergencyAlertButton", "customEmergencyKeyListener"),
                        "EMERGENCY", "SOS key up");
                button.onActionUp();
            }
        }
    }

    public void handleCallKey(int action) {
        EmergencyAlertCallButton button = this.callButton;
        // Locks the same monitor as the call button's synchronized
        // refreshEmergencyAlertButtonState, so a key press never interleaves with a state refresh.
        synchronized (button) {
            if (action == 0) {
                button.actionDown();
            } else if (action == 1) {
                button.actionUp();
            }
        }
    }

    public void handleAmbientListeningKey(int action) {
        EmergencyAmbientListeningCallButton button = this.ambientListeningButton;
        synchronized (button) {
            if (action == 0) {
                button.onActionDown();
            } else if (action == 1) {
                button.onActionUp();
            }
        }
    }

    /**
     * Each button refreshes first, so hidden buttons are already gone before the weights are set.
     * The casts assume the buttons sit in a LinearLayout; with another parent they throw
     * ClassCastException.
     */
    public void refreshEmergencyAlertButtonState() {
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        delegate.d(Pair.create("EmergencyAlertHeaderBar", "refreshEmergencyAlertButtonState"), "EMERGENCY",
                "refreshEmergencyAlertButtonState");
        messageButton.refreshState();
        callButton.refreshEmergencyAlertButtonState(false);
        // The ambient-listening button reports whether it is shown, and that result serves as the
        // channel flag for the layout choice below.
        boolean isChannelAllowed = ambientListeningButton.refreshButtonState();
        boolean isSosAllowed = STWEmergencyManager.getInstance().isEmergencyMessageAllowed(getContext());
        boolean isCallAllowed = STWEmergencyManager.getInstance().isEmergencyCallAllowed(getContext());
        StringFormatter.appendAndLog(LogHelper.buildFlagsMessage("isAmbientListeningButtonVisible = ", isChannelAllowed,
                        " isEmergencyMessageAllowed = ", isSosAllowed, " isEmergencyCallAllowed = "),
                isCallAllowed, delegate, Pair.create("EmergencyAlertHeaderBar",
                        "refreshEmergencyAlertButtonState"), "EMERGENCY");

        // Width 0 lets the weights alone share the row, and each branch's weights add up to 10.
        // Here message and call get 40% each and ambient listening gets 20%.
        if (isSosAllowed && isCallAllowed && isChannelAllowed) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageButton.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 4;
            messageButton.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) callButton.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 4;
            callButton.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) ambientListeningButton.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 2;
            ambientListeningButton.setLayoutParams(layoutParams);

            setVisibility(VISIBLE);
        } else if (isChannelAllowed && (isSosAllowed || isCallAllowed)) {
            if (isSosAllowed) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageButton.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 8;
                messageButton.setLayoutParams(layoutParams);
            }

            if (isCallAllowed) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) callButton.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 8;
                callButton.setLayoutParams(layoutParams);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ambientListeningButton.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 2;
            ambientListeningButton.setLayoutParams(layoutParams);

            setVisibility(VISIBLE);
        } else if (isSosAllowed && isCallAllowed) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageButton.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 5;
            messageButton.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) callButton.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 5;
            callButton.setLayoutParams(layoutParams);

            setVisibility(VISIBLE);
        } else if (isSosAllowed) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageButton.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 10;
            messageButton.setLayoutParams(layoutParams);
            setVisibility(VISIBLE);
        } else if (isCallAllowed) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) callButton.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 10;
            callButton.setLayoutParams(layoutParams);
            setVisibility(VISIBLE);
        } else if (isChannelAllowed) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ambientListeningButton.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 10;
            ambientListeningButton.setLayoutParams(layoutParams);
            setVisibility(VISIBLE);
        } else {
            // With no feature allowed, the whole bar is removed from layout.
            setVisibility(GONE);
        }
        // Requests a redraw after the layout params change.
        invalidate();
    }
}
