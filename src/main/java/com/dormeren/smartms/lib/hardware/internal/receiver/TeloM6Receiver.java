/*
 * Maps programmable-key and channel broadcasts onto the CriticalCommunicationController singleton.
 * Every down action among P1, P2, P3 and MAP becomes onPttKeyDown and every up action becomes
 * onPttKeyUp, so the four keys act as interchangeable PTT buttons. The two channel actions become
 * next and previous switches. Each broadcast is handled on its own, with no state kept between
 * them.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

public class TeloM6Receiver extends BaseReceiver {

    private static final String TAG = "TeloM6Receiver";

    public TeloM6Receiver() {
        addIntentFilter("android.intent.action.P1.down");
        addIntentFilter("android.intent.action.P1.up");
        addIntentFilter("android.intent.action.P2.down");
        addIntentFilter("android.intent.action.P2.up");
        addIntentFilter("android.intent.action.P3.down");
        addIntentFilter("android.intent.action.P3.up");
        addIntentFilter("android.intent.action.MAP.down");
        addIntentFilter("android.intent.action.MAP.up");
        addIntentFilter("android.intent.action.CHANNELDOWN");
        addIntentFilter("android.intent.action.CHANNELUP");
        // Top app priority, so ordered broadcasts reach this receiver before lower-priority
        // receivers.
        getIntentFilter().setPriority(1000);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.debug(TAG, "onDataReceived action : " + action);
        // No state is tracked per button: pressing P1 then P2 and releasing P1 sends onPttKeyUp
        // while P2 is still held.
        if (action.equalsIgnoreCase("android.intent.action.P1.down") ||
                action.equalsIgnoreCase("android.intent.action.P2.down") ||
                action.equalsIgnoreCase("android.intent.action.P3.down") ||
                action.equalsIgnoreCase("android.intent.action.MAP.down")) {
            CriticalCommunicationController.getInstance().onPttKeyDown();
        } else if (action.equalsIgnoreCase("android.intent.action.P1.up") ||
                action.equalsIgnoreCase("android.intent.action.P2.up") ||
                action.equalsIgnoreCase("android.intent.action.P3.up") ||
                action.equalsIgnoreCase("android.intent.action.MAP.up")) {
            CriticalCommunicationController.getInstance().onPttKeyUp();
        } else if (action.equalsIgnoreCase("android.intent.action.CHANNELDOWN")) {
            // CHANNELDOWN goes to next and CHANNELUP goes to previous, the same pairing
            // Telo590Receiver uses.
            CriticalCommunicationController.getInstance().onNextSwitch();
        } else if (action.equalsIgnoreCase("android.intent.action.CHANNELUP")) {
            CriticalCommunicationController.getInstance().onPreviousSwitch();
        }
    }

}
