/*
 * Turns two channel broadcasts into previous and next switch calls on the
 * CriticalCommunicationController singleton, with no key or SOS handling and no state kept between
 * broadcasts.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

public class Telo590Receiver extends BaseReceiver {

    private static final String TAG = "Telo590Receiver";

    public Telo590Receiver() {
        addIntentFilter("android.intent.action.CHANNELDOWN");
        addIntentFilter("android.intent.action.CHANNELUP");
        // Top app priority, so ordered broadcasts reach this receiver first.
        getIntentFilter().setPriority(1000);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.debug(TAG, "onDataReceived action : " + action);
        // CHANNELDOWN drives onNextSwitch and CHANNELUP drives onPreviousSwitch, the same pairing
        // TeloM6Receiver uses.
        if (action.equalsIgnoreCase("android.intent.action.CHANNELDOWN")) {
            CriticalCommunicationController.getInstance().onNextSwitch();
        } else if (action.equalsIgnoreCase("android.intent.action.CHANNELUP")) {
            CriticalCommunicationController.getInstance().onPreviousSwitch();
        }
    }
}
