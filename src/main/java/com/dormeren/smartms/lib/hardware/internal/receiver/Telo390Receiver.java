/*
 * Maps SOS key broadcasts onto the CriticalCommunicationController singleton's SOS key-down and
 * key-up calls; no PTT or channel actions are handled, and no state is kept between broadcasts.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

public class Telo390Receiver extends BaseReceiver {

    private static final String TAG = "Telo390Receiver";

    public Telo390Receiver() {
        addIntentFilter("android.intent.action.SOS.keydown");
        addIntentFilter("android.intent.action.SOS.keyup");
        addIntentFilter("com.android.action.KEYCODE_FUNC");
        // Top app priority, so ordered broadcasts reach this receiver before lower-priority
        // receivers.
        getIntentFilter().setPriority(1000);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.debug(TAG, "onDataReceived action : " + action);
        // The function key is treated as an SOS press, but no release action is registered for it,
        // so it produces a key-down with no matching key-up call.
        if (action.equalsIgnoreCase("android.intent.action.SOS.keydown") || action.equalsIgnoreCase("com.android.action.KEYCODE_FUNC")) {
            CriticalCommunicationController.getInstance().onSosKeyDown();
        } else if (action.equalsIgnoreCase("android.intent.action.SOS.keyup")) {
            CriticalCommunicationController.getInstance().onSosKeyUp();
        }
    }

}
