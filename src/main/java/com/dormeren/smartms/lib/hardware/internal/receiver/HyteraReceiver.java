/*
 * Reads one key broadcast whose integer extras carry a key code and an action type. Key code 142
 * is forwarded as push-to-talk and key code 132 as emergency to the
 * CriticalCommunicationController singleton, with action 0 as press and action 1 as release.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

import java.io.InvalidClassException;

public class HyteraReceiver extends BaseReceiver {


    public HyteraReceiver() {
        addIntentFilter("com.meigsmart.meigkeyaccessibility.onkeyevent");

        getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.info("HyteraReceiver", "onDataReceived action : " + action);

        // The action is compared with equals, so it must match exactly.
        if (action.equals("com.meigsmart.meigkeyaccessibility.onkeyevent")) {
            try {
                // Both extras default to -1, so a broadcast missing either one matches no branch
                // and is dropped.
                int actionTypeReceived = intent.getIntExtra("action", -1);
                int keycode = intent.getIntExtra("keycode", -1);
                // Any other key code, and any action value other than 0 or 1, falls through with
                // no call.
                if (keycode == 142) {
                    Logger.debug("HyteraReceiver", "onDataReceived keycode : " + 142);
                    if (actionTypeReceived == 0) {
                        // action 0 -> KEY DOWN
                        CriticalCommunicationController.getInstance().onPttPressed();
                    } else if (actionTypeReceived == 1) {
                        // action 1 -> KEY UP
                        CriticalCommunicationController.getInstance().onPttReleased();
                    }
                } else if (keycode == 132) {
                    Logger.debug("HyteraReceiver", "onDataReceived keycode : " + 132);
                    if (actionTypeReceived == 0) {
                        // action 0 -> KEY DOWN
                        CriticalCommunicationController.getInstance().onEmergencyPressed();
                    } else if (actionTypeReceived == 1) {
                        // action 1 -> KEY UP
                        CriticalCommunicationController.getInstance().onEmergencyReleased();
                    }
                }
            } catch (InvalidClassException e) {
                // The integer reads on the validating wrapper can throw InvalidClassException; the
                // broadcast is then only logged.
                Logger.error("HyteraReceiver", "Error when trying to retrieve some extras from Intent!", e);
            }
        }
    }
}
