package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

/**
 * This class is responsible for tracking Bittium press/release commands.
 * <p>
 * It is a subclass of {@link BaseReceiver}.
 */
public class BittiumReceiver extends BaseReceiver {

    private static final String TAG = "BittiumReceiver";

    public BittiumReceiver() {
        addIntentFilter("com.elektrobit.pttbutton.PTTBUTTON_DOWN");
        addIntentFilter("com.elektrobit.pttbutton.PTTBUTTON_UP");

        // set the highest priority to catch the intent as first.
        getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.debug(TAG, "onDataReceived | action : " + action);

        if (action.equalsIgnoreCase("com.elektrobit.pttbutton.PTTBUTTON_DOWN")) {
            // handle ptt button down
            CriticalCommunicationController.getInstance().onPttButtonPressed();

        } else if (action.equalsIgnoreCase("com.elektrobit.pttbutton.PTTBUTTON_UP")) {
            // handle ptt button up
            CriticalCommunicationController.getInstance().onPttButtonReleased();
        }
    }
}
