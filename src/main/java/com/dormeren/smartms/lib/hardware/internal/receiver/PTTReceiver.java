/*
 * Maps two generic push-to-talk down and up broadcast actions onto the press and release calls of
 * the CriticalCommunicationController singleton, matching the action ignoring case.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

public class PTTReceiver extends BaseReceiver {

    public PTTReceiver() {
        addIntentFilter("android.intent.action.PTT.down");
        addIntentFilter("android.intent.action.PTT.up");
        // Set after both actions are added; SYSTEM_HIGH_PRIORITY orders this filter ahead of
        // lower-priority receivers.
        getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.debug("PTTReceiver", "onDataReceived action : " + action);

        // Any other action results in only the log line above.
        if (action.equalsIgnoreCase("android.intent.action.PTT.down")) {
            CriticalCommunicationController.getInstance().onPttPressed();
        } else if (action.equalsIgnoreCase("android.intent.action.PTT.up")) {
            CriticalCommunicationController.getInstance().onPttReleased();
        }
    }
}
