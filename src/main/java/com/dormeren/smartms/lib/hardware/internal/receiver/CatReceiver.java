/*
 * Turns PTT broadcasts into press and release calls on CriticalCommunicationController. On the one
 * device matched by Build.MANUFACTURER and Build.MODEL, only the PTT_BUTTON action is used: the
 * action of its key event decides press or release, and presses are debounced through
 * lastEventDownTime. On all other devices the up and down actions map directly, with
 * LAUNCH_PRIVILEGED_APP counted as a press.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

import java.io.InvalidClassException;

/**
 * This class is responsible for tracking CAT commands action.
 * <p>
 * It is a subclass of {@link BaseReceiver}.
 */
public class CatReceiver extends BaseReceiver {

    private static final String TAG = "CatReceiver";
    /**
     * Time in milliseconds of the last accepted press on the matched device; it is static, so all
     * instances share it, and it starts at -1 so the first press always passes the debounce.
     */
    public static long lastEventDownTime = -1;

    public CatReceiver() {
        addIntentFilter("com.android.ptt.up");
        addIntentFilter("com.android.ptt.down");
        addIntentFilter("com.kodiak.intent.action.PTT_BUTTON");
        addIntentFilter("com.zello.ptt.up");
        addIntentFilter("com.zello.ptt.down");
        addIntentFilter("android.intent.LAUNCH_PRIVILEGED_APP");

        // set highest priority to handle the event as first!
        getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.debug(TAG, "onDataReceived action : " + action);

        boolean isBullityDevice = Build.MANUFACTURER.equalsIgnoreCase("BullittGroupLimited")
                && Build.MODEL.equalsIgnoreCase("S48c");

        if (isBullityDevice) {
            if ("com.kodiak.intent.action.PTT_BUTTON".equalsIgnoreCase(action)) {
                KeyEvent keyEvent = null;
                try {
                    // If the key event can't be read, it stays null, action1 stays -1 and the
                    // broadcast is ignored.
                    keyEvent = intent.getKeyEvent(Intent.EXTRA_KEY_EVENT);
                } catch (InvalidClassException e) {
                    Logger.error(TAG, "Error when trying to retrieve some extras from Intent!", e);
                }
                int action1 = -1;
                if (keyEvent != null) {
                    action1 = keyEvent.getAction();
                    Logger.debug(TAG, "action : " + action1);
                }
                if (action1 != -1) {
                    if (KeyEvent.ACTION_DOWN == action1) {
                        long currentActionUpTime = System.currentTimeMillis();
                        // Presses less than 1000 ms after the last accepted one are dropped: with
                        // lastEventDownTime at 10000, a press at 10600 gives 600 and is ignored,
                        // while one at 11200 gives 1200 and goes through. Dropped presses don't
                        // move the timestamp, and releases are never debounced.
                        if ((currentActionUpTime - lastEventDownTime) < 1000) {
                            Logger.debug(TAG, "ignore ACTION_DOWN because : currentActionUpTime - lastEventDownTime < DELTA_TIME ");
                            return;
                        }
                        // handle ptt button down
                        CriticalCommunicationController.getInstance().onPttButtonPressed();
                        lastEventDownTime = System.currentTimeMillis();

                    } else if (KeyEvent.ACTION_UP == action1) {
                        // handle ptt button up
                        CriticalCommunicationController.getInstance().onPttButtonReleased();
                    }
                }
            }
        } else {
            // The up and down checks are separate ifs, and the PTT_BUTTON action has no effect on
            // devices other than the matched one.
            if (("com.android.ptt.up".equalsIgnoreCase(action)) || ("com.zello.ptt.up".equalsIgnoreCase(action))) {
                // handle ptt button up
                CriticalCommunicationController.getInstance().onPttButtonReleased();
            }
            if (("com.android.ptt.down".equalsIgnoreCase(action)) || ("com.zello.ptt.down".equalsIgnoreCase(action))
                    || "android.intent.LAUNCH_PRIVILEGED_APP".equalsIgnoreCase(action)) {
                // handle ptt button down
                CriticalCommunicationController.getInstance().onPttButtonPressed();
            }
        }
    }
}
