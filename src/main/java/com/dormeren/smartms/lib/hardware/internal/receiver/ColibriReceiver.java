/*
 * Maps hardware button broadcasts to CriticalCommunicationController: next and previous group
 * selection, PTT press and release, and emergency press. The emergency path skips broadcasts whose
 * extras carry a true "from_agnet" flag. It also debounces presses through the static
 * lastEventDownTime, which is kept apart from CatReceiver's field of the same name.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

import java.io.InvalidClassException;

/**
 * This class is responsible for tracking Colibri hardware button actions.
 * <p>
 * It is a subclass of {@link BaseReceiver}.
 */
public class ColibriReceiver extends BaseReceiver {

    private static final String TAG = "ColibriReceiver";
    public static long lastEventDownTime = -1;

    public ColibriReceiver() {
        addIntentFilter("com.airbus.pmr.action.GROUP_SELECT_NEXT");
        addIntentFilter("com.airbus.pmr.action.GROUP_SELECT_PREVIOUS");
        addIntentFilter("com.airbus.pmr.action.PTT_STOP");
        addIntentFilter("com.airbus.pmr.action.PTT_START");
        addIntentFilter("com.airbus.pmr.action.EMERGENCY_START");
        // set highest priority to handle the event as first!
        getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.debug(TAG, "onDataReceived action : " + action);

        // Group actions are compared case-sensitively and the PTT and emergency actions
        // case-insensitively; the three checks are independent, so each action reaches at most one
        // handler.
        if ("com.airbus.pmr.action.GROUP_SELECT_NEXT".equals(action)) {
            CriticalCommunicationController.getInstance().selectNextGroup();
        } else if ("com.airbus.pmr.action.GROUP_SELECT_PREVIOUS".equals(action)) {
            CriticalCommunicationController.getInstance().selectPreviousGroup();
        }

        if (action.equalsIgnoreCase("com.airbus.pmr.action.PTT_START")) {
            // handle ptt button down
            CriticalCommunicationController.getInstance().onPttButtonPressed();

        } else if (action.equalsIgnoreCase("com.airbus.pmr.action.PTT_STOP")) {
            // handle ptt button up
            CriticalCommunicationController.getInstance().onPttButtonReleased();
        }
        if (action.equalsIgnoreCase("com.airbus.pmr.action.EMERGENCY_START")) {
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {

                    // A missing "from_agnet" key leaves the flag false, and a flagged broadcast
                    // returns before the debounce time is touched.
                    boolean isIntentFromAgnet = false;
                    if (extras.containsKey("from_agnet"))
                        isIntentFromAgnet = extras.getBoolean("from_agnet");

                    if (isIntentFromAgnet) {
                        Logger.error(TAG, " Intent is received from current application, do not handle it");
                        return;
                    }
                }
            } catch (InvalidClassException e) {
                // If reading the extras fails, the exception is logged and the press still goes on
                // to the debounce check.
                Logger.error(TAG, "Exception = " + e);
            }

            long currentActionUpTime = System.currentTimeMillis();
            // Same 1000 ms window as CatReceiver: with lastEventDownTime at 5000, a press at 5400
            // is ignored and one at 6100 is handled, and the initial -1 lets the first press
            // through.
            if ((currentActionUpTime - lastEventDownTime) < 1000) {
                Logger.debug(TAG, "ignore ACTION_DOWN because : currentActionUpTime - lastEventDownTime < DELTA_TIME ");
                return;
            }
            // handle emergency button down
            CriticalCommunicationController.getInstance().onEmergencyButtonPressed();
            lastEventDownTime = System.currentTimeMillis();

        }

    }
}
