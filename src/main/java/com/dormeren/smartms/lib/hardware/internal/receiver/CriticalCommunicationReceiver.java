package com.dormeren.smartms.lib.hardware.internal.receiver;

import app.ui.places.CriticalCommunicationController;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import java.io.InvalidClassException;

/**
 * Handle critical communication control key and SOS key broadcasts
 * <p>
 * <p>
 * Broadcast Actions:
 * - com.mcx.intent.action.CRITICAL_COMMUNICATION_CONTROL_KEY
 * - com.mcx.intent.action.CRITICAL_COMMUNICATION_SOS_KEY
 */

public class CriticalCommunicationReceiver extends BaseReceiver {

    private static final String TAG = "CriticalCommunicationReceiver";

    /**
     * Constructor : Register broadcast intent
     */
    public CriticalCommunicationReceiver() {
        Logger.debug(TAG, "instanciat CriticalCommunicationReceiver");

        addIntentFilter("com.mcx.intent.action.CRITICAL_COMMUNICATION_CONTROL_KEY");
        addIntentFilter("com.mcx.intent.action.CRITICAL_COMMUNICATION_SOS_KEY");

        // Priority 1000 is the highest value the platform allows for a user registration, so this
        // receiver runs before lower-priority receivers of the same ordered broadcast.
        getIntentFilter().setPriority(1000);
    }

    /**
     * Do some specific handling of the result returned by {@link #getKeyAction(ValidatingIntent)}
     * according the action of the intent
     * <p>
     * Error cases are handled just after the call to {@link #getKeyAction(ValidatingIntent)} if necessary
     * (inside the if/else block)
     */
    @Override
    public final void onDataReceived(Context context, String intentAction, ValidatingIntent intent) {
        Logger.debug(TAG, "onDataReceived action : " + intentAction);

        // On RS60 devices both key actions are logged and dropped; no controller callback is made
        // for any broadcast.
        if (Build.MODEL.equalsIgnoreCase("RS60")){
            Logger.debug(TAG, "ignore action when device is RS60");
        }else if ("com.mcx.intent.action.CRITICAL_COMMUNICATION_CONTROL_KEY".equals(intentAction)) {


            // A missing or unreadable key event yields -1, which matches neither ACTION_DOWN nor
            // ACTION_UP and falls through to the error log.
            int keyAction = getKeyAction(intent);
            Logger.debug(TAG, "onDataReceived keyAction : " + keyAction);

            if (keyAction == KeyEvent.ACTION_DOWN) {
                CriticalCommunicationController.getInstance().onControlKeyPressed();
            } else if (keyAction == KeyEvent.ACTION_UP) {
                CriticalCommunicationController.getInstance().onControlKeyReleased();
            }else {
                Logger.error(TAG, "onDataReceived keyAction is not supported ");
            }

        } else if ("com.mcx.intent.action.CRITICAL_COMMUNICATION_SOS_KEY".equals(intentAction)) {


            // Same mapping as the control key: -1 or any other action value only logs an error.
            int keyAction = getKeyAction(intent);
            Logger.debug(TAG, "onDataReceived keyAction : " + keyAction);

            if (keyAction == KeyEvent.ACTION_DOWN) {
                CriticalCommunicationController.getInstance().onSosKeyPressed();
            } else if (keyAction == KeyEvent.ACTION_UP) {
                CriticalCommunicationController.getInstance().onSosKeyReleased();
            } else {
                Logger.error(TAG, "onDataReceived keyAction is not supported ");
            }
        }
    }


    /**
     * Gets the key event action (e.g. key press down or key press up) from the given {@code intent}
     * containing the key event extra "android.intent.extra.KEY_EVENT"
     *
     * @param intent the intent : intent.
     * @return the value returned by {@link  KeyEvent#getAction()} if the {@link KeyEvent} is not null,  -1 otherwise.
     */
    public static int getKeyAction(ValidatingIntent intent) {

        // Stays null when the extra has the wrong class, so a bad extra takes the same -1 path as
        // an absent one.
        KeyEvent keyEvent = null;
        try {
            keyEvent = intent.getKeyEvent("android.intent.extra.KEY_EVENT");
        } catch (InvalidClassException e) {
            Logger.error(TAG, "Error when trying to retrieve some extras from Intent!", e);
        }

        int res;
        if (keyEvent != null) {
            res = keyEvent.getAction();
            Logger.debug(TAG, "action : " + res);
        } else {
            // -1 is outside the KeyEvent action constants, so callers can tell it apart from a
            // real press or release.
            res = -1;
            Logger.error(TAG, "key event is null");
        }
        return res;
    }
}
