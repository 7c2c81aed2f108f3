/*
 * Forwards four vendor broadcasts, separate down and up actions for a push-to-talk key and an
 * emergency key, to the CriticalCommunicationController singleton. No extras are read, so the
 * action string alone decides the call.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

public class EcomReceiver extends BaseReceiver {

    public EcomReceiver() {
        addIntentFilter("com.ecom.intent.action.PTT_BUTTON_DOWN");
        addIntentFilter("com.ecom.intent.action.PTT_BUTTON_UP");
        addIntentFilter("com.ecom.intent.action.SOS_BUTTON_DOWN");
        addIntentFilter("com.ecom.intent.action.SOS_BUTTON_UP");

        getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @Nullable ValidatingIntent intent) {
        // The intent parameter is marked @Nullable here and is never dereferenced, so a null
        // intent does not affect dispatch.
        Logger.debug("EcomReceiver", "onDataReceived action : " + action);

        // The PTT actions are matched case-sensitively with equals, the SOS actions
        // case-insensitively; an action that matches none of the four triggers nothing.
        if ("com.ecom.intent.action.PTT_BUTTON_DOWN".equals(action)) {
            CriticalCommunicationController.getInstance().onPttPressed();
        } else if ("com.ecom.intent.action.PTT_BUTTON_UP".equals(action)) {
            CriticalCommunicationController.getInstance().onPttReleased();
        } else if (action.equalsIgnoreCase("com.ecom.intent.action.SOS_BUTTON_DOWN")) {
            CriticalCommunicationController.getInstance().onEmergencyPressed();
        } else if (action.equalsIgnoreCase("com.ecom.intent.action.SOS_BUTTON_UP")) {
            CriticalCommunicationController.getInstance().onEmergencyReleased();
        }
    }
}
