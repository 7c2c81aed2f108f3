/*
 * Routes button events from a classic Bluetooth accessory to call and push-to-talk handling. The
 * plain PTT and SOS buttons are forwarded straight to HardwareButtonModeManager, and the SOS ones
 * only while deviceController reports the application alive. The custom accessory button is read
 * as a press/release pair that shares the PressState singleton. The press records a timestamp and
 * may start PTT. The release measures how long the button was held, then answers, refuses or sends
 * DTMF to a waiting call, stops an ongoing call, or ends PTT. Presses build up a text sequence in
 * needToStopCall, which is compared with stopCallSequence to decide when a call is stopped.
 */
package app.main;

import app.util.VoipCallUtil;
import app.util.PressState;

import android.content.Context;
import android.util.Pair;


import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.hardware.api.bluetooth.classic.IClassicBluetoothEventCallback;

import app.notify2.CallsMainManager;
import app.call.notification.VoipNotificationManager;

import logging.LogHelper;

import text.StringFormatter;

public class AccessoryEventHandler implements IClassicBluetoothEventCallback {

    /**
     * Only used to ask isApplicationAlive, which gates the SOS buttons and shouldHandleActions.
     */
    private final MainManager deviceController;

    public AccessoryEventHandler(MainManager deviceController) {
        this.deviceController = deviceController;
    }

    @Override
    public void onButtonPressed() {
        STWLoggerHelper.LOGGER.d(Pair.create("MainManager", "mClassicBluetoothEventCallback"), "BLUETOOTH", "onButtonPressed");
        // Unlike the SOS handlers, PTT press and release are forwarded without checking whether
        // the application is alive.
        HardwareButtonModeManager.pressPttAction(null, false);
    }

    @Override
    public void onButtonReleased() {
        STWLoggerHelper.LOGGER.d(Pair.create("MainManager", "mClassicBluetoothEventCallback"), "BLUETOOTH", "onButtonReleased");
        HardwareButtonModeManager.releasePttAction(null, false);
    }

    @Override
    public void onSOSButtonPressed() {
        STWLoggerHelper.LOGGER.d(
                Pair.create("MainManager",
                        /* fct name */
                        "onSOSButtonPressed"), "BLUETOOTH",
                "SOS button pressed");
        // While the application is not alive the SOS event is only logged. Otherwise
        // handleSosButtonAction gets 0 for a press and 1 for a release.
        if (!deviceController.isApplicationAlive()) {
            return;
        }
        HardwareButtonModeManager.getInstance().handleSosButtonAction(0);
    }

    @Override
    public void onSOSButtonReleased() {
        STWLoggerHelper.LOGGER.d(
                Pair.create("MainManager",
                        /* fct name */
                        "onSOSButtonReleased"), "BLUETOOTH",
                "SOS button released");
        if (!deviceController.isApplicationAlive()) {
            return;
        }
        HardwareButtonModeManager.getInstance().handleSosButtonAction(1);
    }

    @Override
    public void onCustomAccessoryPressed() {
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        delegate.d(
                Pair.create("MainManager",
                        /* fct name */
                        "onActionDown"), "BLUETOOTH", "PTT action DOWN Received");
        // Both custom-accessory handlers create the shared PressState lazily, so either one may
        // arrive first.
        if (PressState.instance == null) {
            PressState.instance = new PressState();
        }
        PressState pressState = PressState.instance;
        long currentTimeMillis = System.currentTimeMillis();
        // Cleared on every press so that the release skips call handling only when this press
        // started PTT.
        pressState.pttActionHandled = false;
        // a quick press right after a short press extends the stop-call sequence
        if (currentTimeMillis - pressState.lastActionTime < 1000L && pressState.needToStopCall.equals("short_press")) {
            // Example: a short release at t=0 left "short_press", and a press at t=600 ms gives
            // 600 < 1000, so the sequence becomes "short_press+no_think". A press at t=1500 ms
            // clears it instead.
            pressState.needToStopCall = pressState.needToStopCall.concat("+".concat("no_think"));
        } else {
            pressState.needToStopCall = "";
        }
        delegate.d(Pair.create("BluetoothEventUtil", "handleActionDown"), "BLUETOOTH",
                "mNeedToStopCall = " + pressState.needToStopCall);
        // The release measures the hold time from this timestamp.
        pressState.lastActionTime = currentTimeMillis;
        STWVCall waitingCall = CallsMainManager.INSTANCE.getCurrentVoipCall();
        boolean existWaitingCall = CallsMainManager.hasCurrentCall();
        STWVCall ongoingActiveSession = STWCallManager.getInstance().getOngoingActiveSession();
        boolean isPttCall;
        // The press starts PTT only when the session has call type 4 and status 3. The release
        // checks type 4 alone.
        if (ongoingActiveSession != null && ongoingActiveSession.getCurrentCallType() == 4
                && ongoingActiveSession.getCallStatus() == 3) {
            isPttCall = true;
        } else {
            isPttCall = false;
        }
        delegate.d(Pair.create("BluetoothEventUtil", "handleActionDown"), "BLUETOOTH",
                StringFormatter.concat(" existWaitingCall = ", existWaitingCall, " ,isPTTCall = ", isPttCall));
        // A waiting call takes precedence, and the press does nothing, so the release alone
        // decides whether to send DTMF or refuse.
        if (existWaitingCall) {
            delegate.d(Pair.create("BluetoothEventUtil", "handleActionDown"), "BLUETOOTH",
                    " nothing to do, exist waiting call ");
        } else if (isPttCall) {
            // Marks the press as consumed by PTT, so the release ends PTT instead of answering or
            // refusing a call.
            pressState.pttActionHandled = true;
            HardwareButtonModeManager.handlePttButtonAction(0, true);
        } else {
            delegate.d(Pair.create("BluetoothEventUtil", "handleActionDown"), "BLUETOOTH", " Call is not a  PTT Call");
        }
    }

    @Override
    public void onCustomAccessoryReleased() {
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        delegate.d(
                Pair.create("MainManager",
                        /* fct name */
                        "onActionUp"), "BLUETOOTH", "PTT action UP Received");
        if (PressState.instance == null) {
            PressState.instance = new PressState();
        }
        PressState pressState = PressState.instance;
        Context context = MainApplication.getContext();
        long currentTimeMillis = System.currentTimeMillis();
        boolean isShortPress;
        // The hold counts as short under 2000 ms. Example: press at 10,000 and release at 11,500
        // gives 1500, which is short. Release at 12,500 gives 2500, which is long and clears the
        // sequence.
        if (currentTimeMillis - pressState.lastActionTime < 2000L) {
            isShortPress = true;
        } else {
            isShortPress = false;
        }
        STWVCall ongoingActiveSession = STWCallManager.getInstance().getOngoingActiveSession();
        STWVCall previousWaitingCall = CallsMainManager.INSTANCE.getCurrentVoipCall();
        boolean existWaitingCall = CallsMainManager.hasCurrentCall();
        STWVCall waitingCall = CallsMainManager.INSTANCE.getCurrentVoipCall();
        boolean isPttCall;
        boolean isChannel;
        // The cast assumes that every session of call type 4 is an STWPTTCall; any other class
        // would throw ClassCastException here.
        if (ongoingActiveSession != null && ongoingActiveSession.getCurrentCallType() == 4) {
            if (((STWPTTCall) ongoingActiveSession).isChannel()) {
                isPttCall = true;
                isChannel = true;
            } else {
                isPttCall = true;
                isChannel = false;
            }
        } else {
            isPttCall = false;
            isChannel = false;
        }
        delegate.d(Pair.create("BluetoothEventUtil", "handleActionUp"), "BLUETOOTH",
                StringFormatter.concat(new StringBuilder("isShortPress = ").append(isShortPress).append(" ,existWaitingCall = ").append(existWaitingCall)
                        .append(" ,isPTTCall = "), isPttCall, " ,isChannel = ", isChannel));
        // A short release appends "+short_press" to a non-empty sequence or starts a new one. For
        // example, "short_press+no_think" becomes "short_press+no_think+short_press".
        if (isShortPress) {
            String needToStopCall = pressState.needToStopCall;
            if (needToStopCall != null && !needToStopCall.isEmpty()) {
                pressState.needToStopCall = pressState.needToStopCall.concat("+".concat("short_press"));
            } else {
                pressState.needToStopCall = "short_press";
            }
            delegate.d(Pair.create("BluetoothEventUtil", "handleActionUp"), "BLUETOOTH",
                    "mNeedToStopCall = " + pressState.needToStopCall);
        } else {
            pressState.needToStopCall = "";
        }
        boolean pttActionHandled = pressState.pttActionHandled;
        // Read once and compared with .equals below, so stopCallSequence must not be null.
        String stopCallSequence = pressState.stopCallSequence;
        // A short release sends DTMF 1 to the waiting call, and a long release refuses it with
        // reason 2. The sequence is then cleared, so this release never counts toward stopping a
        // call.
        if (!pttActionHandled && existWaitingCall && waitingCall != null) {
            LogHelper.logValue("Exist waiting Call and it is not null and isShortPress = ", isShortPress, delegate,
                    Pair.create("BluetoothEventUtil", "handleActionUp"), "BLUETOOTH");
            if (isShortPress) {
                CallsMainManager.sendDtmf(1);
            } else {
                STWCallManager.getInstance().refuseVoipCall(context, waitingCall, 2);
            }
            pressState.needToStopCall = "";
        } else if (ongoingActiveSession != null) {
            // Applies to an incoming session with status 1 that PTT did not claim on press.
            // Accepting it also shows the call notification for its session identifier.
            if (!pttActionHandled && ongoingActiveSession.getCallStatus() == 1
                    && !ongoingActiveSession.isSessionOutgoing()) {
                LogHelper.logValue("vCall is not null,is not yet accepted and isShortPress = ", isShortPress,
                        delegate, Pair.create("BluetoothEventUtil", "handleActionUp"), "BLUETOOTH");
                // a short press accepts the incoming call, a long press refuses it
                if (isShortPress) {
                    STWCallManager.getInstance().acceptCall(context, ongoingActiveSession, null);
                    VoipNotificationManager.getInstance(context)
                            .showNotification(ongoingActiveSession.getSessionIdentifier(), false);
                } else {
                    STWCallManager.getInstance().refuseVoipCall(context, ongoingActiveSession, 2);
                }
                pressState.needToStopCall = "";
            } else {
                delegate.d(Pair.create("BluetoothEventUtil", "handleActionUp"), "BLUETOOTH", "Ongoing call");
                // A non-channel call is stopped only when the presses built so far spell exactly
                // stopCallSequence. pressStartTime is then reset to -1. Otherwise any PTT session,
                // channel or not, gets release action 1.
                if (!isChannel && stopCallSequence.equals(pressState.needToStopCall)) {
                    pressState.needToStopCall = "";
                    STWCallManager.getInstance().stopCall(context, ongoingActiveSession);
                    HardwareButtonModeManager.pressStartTime = -1L;
                } else if (isPttCall) {
                    HardwareButtonModeManager.handlePttButtonAction(1, true);
                }
            }
        } else {
            delegate.d(Pair.create("BluetoothEventUtil", "handleActionUp"), "BLUETOOTH", "vCall is null");
        }
        // A matching sequence that nothing consumed, for example on a channel call or with no
        // session, is cleared so the next press starts from scratch.
        if (stopCallSequence.equals(pressState.needToStopCall)) {
            delegate.d(Pair.create("BluetoothEventUtil", "handleActionUp"), "BLUETOOTH",
                    "reset mNeedToStopCall because sequence to stop call has not been consumed");
            pressState.needToStopCall = "";
        }
        // A press arriving less than 1000 ms after this release continues the sequence.
        pressState.lastActionTime = currentTimeMillis;
    }

    @Override
    public void onSwitchToNextChannel() {
        // logAndGetContext logs the event, and its result becomes the first argument. Next passes
        // 4 and previous passes 5 to switchChannel.
        HardwareButtonModeManager.switchChannel(
                StringFormatter.logAndGetContext("MainManager", "onSwitchNext", STWLoggerHelper.LOGGER,
                        "BLUETOOTH", "switch next event received"), 4, true);
    }

    @Override
    public void onSwitchToPreviousChannel() {
        HardwareButtonModeManager.switchChannel(
                StringFormatter.logAndGetContext("MainManager", "onSwitchNext", STWLoggerHelper.LOGGER,
                        "BLUETOOTH", "switch previous event received"), 5, true);
    }

    @Override
    public boolean shouldHandleActions() {
        // The accessory layer is told to handle actions only while the application is alive.
        return deviceController.isApplicationAlive();
    }
}
