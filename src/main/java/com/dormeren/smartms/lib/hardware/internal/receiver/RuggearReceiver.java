/*
 * Turns SOS and channel-step broadcasts into calls on the CriticalCommunicationController
 * singleton, except on two device models of one manufacturer, where every broadcast is dropped. A
 * generic SOS action is debounced by one second and only starts an emergency. The key-code SOS
 * action reads the key event extra to choose press or release. The two channel actions step to the
 * next or previous channel.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

import java.io.InvalidClassException;

public class RuggearReceiver extends BaseReceiver {

    /**
     * Time in milliseconds of the last accepted generic SOS broadcast. It is static and shared by
     * all instances, and -1 lets the first broadcast pass.
     */
    public static long lastSosEventTime = -1;

    public RuggearReceiver() {
        addIntentFilter("android.intent.action.SOS_BUTTON");
        addIntentFilter("com.kodiak.intent.action.KEYCODE_SOS");
        addIntentFilter("com.ruggear.intent.action.PTT.CHANNEL.next");
        addIntentFilter("com.ruggear.intent.action.PTT.CHANNEL.prev");
        getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.debug("RuggearReceiver", "onDataReceived action : " + action);

        // Evaluated on each broadcast from the Build constants. It is true only when the
        // manufacturer matches and the model is one of the two listed, each compared ignoring
        // case.
        boolean isSiyataOrSonimDevice = Build.MANUFACTURER.equalsIgnoreCase("Sonimtech") && (Build.MODEL.equalsIgnoreCase("XP7700") || Build.MODEL.equalsIgnoreCase("XP8800"));

        if (isSiyataOrSonimDevice) {
            Logger.debug("RuggearReceiver", "onDataReceived do not accept event from Siyata/Sonim device ");
            return;
        }

        if (action.equalsIgnoreCase("android.intent.action.SOS_BUTTON")) {

            if (System.currentTimeMillis() - lastSosEventTime < 1000) {
                Logger.debug("RuggearReceiver", "ignore ACTION_DOWN because : currentActionUpTime - lastEventDownTime < DELTA_TIME ");
                return;
            }
            // Stored before the controller call, so the one-second window starts even if
            // onEmergencyPressed throws. For example, with the last broadcast at 2000 ms, one at
            // 2500 gives 500 < 1000 and is ignored.
            lastSosEventTime = System.currentTimeMillis();
            CriticalCommunicationController.getInstance().onEmergencyPressed();

        } else if (action.equalsIgnoreCase("com.ruggear.intent.action.PTT.CHANNEL.next")) {
            CriticalCommunicationController.getInstance().onNextChannel();

        } else if (action.equalsIgnoreCase("com.ruggear.intent.action.PTT.CHANNEL.prev")) {
            CriticalCommunicationController.getInstance().onPreviousChannel();

        } else if (action.equalsIgnoreCase("com.kodiak.intent.action.KEYCODE_SOS")) {

            try {
                KeyEvent keyEvent = intent.getKeyEvent("android.intent.extra.KEY_EVENT");

                // -1 matches neither ACTION_DOWN nor ACTION_UP, so this action without a key event
                // triggers nothing.
                int keyAction = -1;
                if (keyEvent != null) {
                    keyAction = keyEvent.getAction();
                    Logger.debug("RuggearReceiver", "keyAction : " + keyAction);
                }

                if (keyAction == KeyEvent.ACTION_DOWN) {
                    CriticalCommunicationController.getInstance().onEmergencyPressed();
                } else if (keyAction == KeyEvent.ACTION_UP) {
                    CriticalCommunicationController.getInstance().onEmergencyReleased();
                }


            } catch (InvalidClassException e) {
                Logger.error("RuggearReceiver", "Error when trying to retrieve some extras from Intent!", e);
            }
        }
    }
}
