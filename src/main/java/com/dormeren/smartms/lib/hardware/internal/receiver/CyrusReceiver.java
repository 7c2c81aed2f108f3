/*
 * Turns vendor button broadcasts into push-to-talk, emergency and channel-step calls on the
 * CriticalCommunicationController singleton. PTT and SOS broadcasts read the key event extra to
 * tell press from release, and fall back to alternating press and release when the extra is
 * absent. A plain SOS broadcast only ever starts an emergency. The two programmable-button actions
 * step to the next or previous channel and share one one-second debounce timestamp. The static
 * fields hold this state for all instances across broadcasts.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

import java.io.InvalidClassException;

public class CyrusReceiver extends BaseReceiver {

    /**
     * Fallback state for a PTT broadcast without a key event: false means the next such broadcast
     * is treated as a press, true as a release. It is static, so every instance shares it, and it
     * is not reset when a key event does arrive.
     */
    public static boolean pttToggleState = false;
    public static boolean sosToggleState = false;
    /**
     * Time in milliseconds of the last accepted channel-step broadcast, for either button.
     * Starting at -1 makes the first difference larger than one second, so the first press always
     * passes.
     */
    public static long lastFpbEventTime = -1;

    public CyrusReceiver() {
        addIntentFilter("com.cyrus.intent.action.PTT_BUTTON");
        addIntentFilter("cyrus.intent.action.SOS");
        addIntentFilter("com.cyrus.intent.action.FPB_Button");
        addIntentFilter("com.cyrus.intent.action.FPB_Button_2");
        addIntentFilter("android.intent.action.SOS");

        getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.info("CyrusReceiver", "onDataReceived action : " + action);

        if (("com.cyrus.intent.action.PTT_BUTTON").equalsIgnoreCase(action)) {
            try {
                // getKeyEvent can throw InvalidClassException, which is caught below; the
                // broadcast is then only logged and dropped.
                KeyEvent keyEvent = intent.getKeyEvent("android.intent.extra.KEY_EVENT");
                if (keyEvent != null) {
                    int keyEventReceived = keyEvent.getAction();
                    Logger.info("CyrusReceiver", "Cyrus key event received = " + keyEventReceived);
                    // Key actions other than ACTION_DOWN and ACTION_UP fall through with no call.
                    if (keyEventReceived == KeyEvent.ACTION_DOWN) {
                        CriticalCommunicationController.getInstance().onPttPressed();
                    } else if (keyEventReceived == KeyEvent.ACTION_UP) {
                        CriticalCommunicationController.getInstance().onPttReleased();
                    }
                } else {
                    Logger.error("CyrusReceiver", "Key event is null");

                    // Without a key event, alternate between press and release

                    if (!pttToggleState) {
                        pttToggleState = true;
                        CriticalCommunicationController.getInstance().onPttPressed();
                    } else {
                        pttToggleState = false;
                        CriticalCommunicationController.getInstance().onPttReleased();
                    }

                }
            } catch (InvalidClassException e) {
                Logger.error("CyrusReceiver", "Error when trying to retrieve some extras from Intent!", e);
            }
        } else if ("cyrus.intent.action.SOS".equals(action)) {
            try {
                KeyEvent keyEvent = intent.getKeyEvent("android.intent.extra.KEY_EVENT");
                if (keyEvent != null) {
                    int keyEventReceived = keyEvent.getAction();
                    Logger.info("CyrusReceiver", "Cyrus key event received = " + keyEventReceived);
                    if (keyEventReceived == KeyEvent.ACTION_DOWN) {
                        CriticalCommunicationController.getInstance().onEmergencyPressed();
                    } else if (keyEventReceived == KeyEvent.ACTION_UP) {
                        CriticalCommunicationController.getInstance().onEmergencyReleased();
                    }
                } else {
                    Logger.info("CyrusReceiver", "Key event is null");

                    // Without a key event, alternate between press and release

                    if (!sosToggleState) {
                        sosToggleState = true;
                        CriticalCommunicationController.getInstance().onEmergencyPressed();
                    } else {
                        sosToggleState = false;
                        CriticalCommunicationController.getInstance().onEmergencyReleased();
                    }
                }
            } catch (InvalidClassException e) {
                Logger.error("CyrusReceiver", "Error when trying to retrieve some extras from Intent!", e);
            }
        } else if ("android.intent.action.SOS".equals(action)) {
            // This action has no release counterpart here; it only calls onEmergencyPressed.
            Logger.debug("CyrusReceiver", "Start Emergency ");
            CriticalCommunicationController.getInstance().onEmergencyPressed();
        } else if ("com.cyrus.intent.action.FPB_Button".equals(action)) {

            // Debounce: with the last accepted step at 10000 ms, a broadcast at 10600 gives 600 <
            // 1000 and is ignored, while one at 11200 passes. Ignored broadcasts do not move the
            // timestamp, so the window counts from the last accepted step.
            if (System.currentTimeMillis() - lastFpbEventTime < 1000) {
                Logger.debug("CyrusReceiver", "ignore ACTION_DOWN because : currentActionUpTime - lastEventDownTime < DELTA_TIME ");
                return;
            }
            CriticalCommunicationController.getInstance().onNextChannel();
            lastFpbEventTime = System.currentTimeMillis();
        } else if ("com.cyrus.intent.action.FPB_Button_2".equals(action)) {

            // Shares lastFpbEventTime with the next-channel button, so a previous-channel press
            // within one second of a next-channel press is also ignored.
            if (System.currentTimeMillis() - lastFpbEventTime < 1000) {
                Logger.debug("CyrusReceiver", "ignore ACTION_DOWN because : currentActionUpTime - lastEventDownTime < DELTA_TIME ");
                return;
            }
            CriticalCommunicationController.getInstance().onPreviousChannel();
            lastFpbEventTime = System.currentTimeMillis();
        }
    }
}
