/*
 * Reads the key event carried by two button broadcasts and turns it into PTT or SOS calls on the
 * CriticalCommunicationController singleton. The broadcast action names the button and the event's
 * own action gives press or release, so one broadcast action covers both edges of a key.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

import java.io.InvalidClassException;

public class ZebraReceiver extends BaseReceiver {
    private static final String TAG = "ZebraReceiver";
    public ZebraReceiver() {
        addIntentFilter("com.symbol.button.L2");
        addIntentFilter("com.symbol.button.R2");
        // Top app priority, so ordered broadcasts reach this receiver first.
        getIntentFilter().setPriority(1000);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.debug(TAG, "onDataReceived action : " + action);

        // Starts null, so a failed read falls through to the null check below and is logged twice,
        // with no controller call.
        KeyEvent event = null;
        try {
            event = intent.getKeyEvent("android.intent.extra.KEY_EVENT");
        } catch (InvalidClassException e) {
            Logger.error(TAG, "InvalidClassException = " + e);
        }
        if (event == null) {
            Logger.error(TAG, "onDataReceived event is null");
        } else if (event.getRepeatCount() != 0) {
            Logger.error(TAG, "onDataReceived Repeat count different to 0");
        } else {
            int keyAction = event.getAction();

            Logger.debug(TAG, "onDataReceived received key action = " + keyAction);

            // L2 drives PTT, R2 drives SOS
            if ("com.symbol.button.L2".equalsIgnoreCase(action)) {
                // Any other key action matches neither branch and is ignored.
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    CriticalCommunicationController.getInstance().onPttKeyDown();
                } else if (keyAction == KeyEvent.ACTION_UP) {
                    CriticalCommunicationController.getInstance().onPttKeyUp();
                }
            } else if ("com.symbol.button.R2".equalsIgnoreCase(action)) {
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    CriticalCommunicationController.getInstance().onSosKeyDown();
                } else if (keyAction == KeyEvent.ACTION_UP) {
                    CriticalCommunicationController.getInstance().onSosKeyUp();
                }
            }
        }
    }
}
