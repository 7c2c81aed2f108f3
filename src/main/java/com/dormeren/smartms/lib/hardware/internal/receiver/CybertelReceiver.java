/*
 * Maps four vendor key broadcasts, press and release of a push-to-talk key and of an emergency
 * key, onto the matching calls of the shared CriticalCommunicationController singleton. The
 * constructor registers the actions and raises the filter priority. onDataReceived then picks the
 * controller call by comparing the action string, ignoring case.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

public class CybertelReceiver extends BaseReceiver {

    public CybertelReceiver() {
        addIntentFilter("com.cybertel.android.keyevent.KEY_PTT_PRESS");
        addIntentFilter("com.cybertel.android.keyevent.KEY_PTT_RELEASE");
        addIntentFilter("com.cybertel.android.keyevent.KEY_EMER_PRESS");
        addIntentFilter("com.cybertel.android.keyevent.KEY_EMER_RELEASE");

        // The priority is set after the actions are added; SYSTEM_HIGH_PRIORITY puts this filter
        // ahead of lower-priority receivers when a broadcast is delivered in order.
        getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.debug("CybertelReceiver", "onDataReceived action : " + action);

        // Each branch compares case-insensitively; an action that matches none of the four is
        // logged above and otherwise dropped.
        if (action.equalsIgnoreCase("com.cybertel.android.keyevent.KEY_EMER_PRESS")) {
            CriticalCommunicationController.getInstance().onEmergencyPressed();
        } else if (action.equalsIgnoreCase("com.cybertel.android.keyevent.KEY_EMER_RELEASE")) {
            CriticalCommunicationController.getInstance().onEmergencyReleased();
        } else if (action.equalsIgnoreCase("com.cybertel.android.keyevent.KEY_PTT_PRESS")) {
            CriticalCommunicationController.getInstance().onPttPressed();
        } else if (action.equalsIgnoreCase("com.cybertel.android.keyevent.KEY_PTT_RELEASE")) {
            CriticalCommunicationController.getInstance().onPttReleased();
        }
    }
}
