/*
 * Forwards emergency-key down and up broadcasts to the CriticalCommunicationController singleton
 * as emergency press and release.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

public class SOSReceiver extends BaseReceiver {

    public SOSReceiver() {
        // Both capitalizations are registered because intent-filter action matching is exact and
        // case-sensitive, so each spelling needs its own entry to be delivered.
        addIntentFilter("android.intent.action.SOS.down");
        addIntentFilter("android.intent.action.SOS.up");
        addIntentFilter("android.intent.action.sos.down");
        addIntentFilter("android.intent.action.sos.up");
        getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.debug("SOSReceiver", "onDataReceived action : " + action);

        // The comparison ignores case, so both registered spellings, and any other capitalization
        // that reaches this method, map to the same call.
        if (action.equalsIgnoreCase("android.intent.action.SOS.down") || action.equalsIgnoreCase("android.intent.action.sos.down")) {
            CriticalCommunicationController.getInstance().onEmergencyPressed();
        } else if (action.equalsIgnoreCase("android.intent.action.SOS.up") || action.equalsIgnoreCase("android.intent.action.sos.up")) {
            CriticalCommunicationController.getInstance().onEmergencyReleased();
        }
    }
}
