/*
 * Translates function-key broadcasts into CriticalCommunicationController calls: the first key
 * drives PTT and the KEY1 actions drive the emergency button. Both the long-press and the
 * down-press action of the first key count as a PTT press, and its release action counts as the
 * PTT release.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

/**
 * This class is responsible for tracking CrossCall press/release commands.
 * <p>
 * It is a subclass of {@link BaseReceiver}.
 */
public class CrossCallReceiver extends BaseReceiver {

    private static final String TAG = "CrossCallReceiver";

    public CrossCallReceiver() {
        addIntentFilter("android.intent.action.FUNCTION_KEY_LONG_PRESSED");
        addIntentFilter("android.intent.action.FUNCTION_KEY_RELEASED");
        addIntentFilter("android.intent.action.FUNCTION_KEY_DOWN_PRESSED");

        addIntentFilter("android.intent.action.FUNCTION_KEY1_LONG_PRESSED");
        addIntentFilter("android.intent.action.FUNCTION_KEY1_SHORT_PRESSED ");
        addIntentFilter("android.intent.action.FUNCTION_KEY1_RELEASED");
        addIntentFilter("android.intent.action.FUNCTION_KEY1_DOWN_PRESSED");

        // set the highest priority to catch the intent as first.
        getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.debug(TAG, "onDataReceived action : " + action);

        // The first key's actions are compared case-insensitively and the KEY1 actions with exact
        // equals; each action takes at most one branch of the chain, and an action with no branch
        // is only logged.
        if (action.equalsIgnoreCase("android.intent.action.FUNCTION_KEY_LONG_PRESSED")) {
            {
                // handle ptt button press
                CriticalCommunicationController.getInstance().onPttButtonPressed();
            }

        } else if (action.equalsIgnoreCase("android.intent.action.FUNCTION_KEY_RELEASED")) {
            {
                // handle ptt button up
                CriticalCommunicationController.getInstance().onPttButtonReleased();
            }
        } else if (action.equalsIgnoreCase("android.intent.action.FUNCTION_KEY_DOWN_PRESSED")) {
            {
                // handle ptt button down
                CriticalCommunicationController.getInstance().onPttButtonPressed();
            }
        } else if (action.equals("android.intent.action.FUNCTION_KEY1_LONG_PRESSED")) {
            {
                // handle emergency button down
                CriticalCommunicationController.getInstance().onEmergencyButtonPressed();
            }
        } else if (action.equals("android.intent.action.FUNCTION_KEY1_RELEASED")) {
            {
                // handle emergency button up
                CriticalCommunicationController.getInstance().onEmergencyButtonReleased();
            }
        }
    }
}
