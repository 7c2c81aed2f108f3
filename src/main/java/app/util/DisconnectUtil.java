/*
 * Holds the automatic-disconnect dialog and vibrator in static fields shared by the click
 * listeners. It offers the two steps those listeners run: closing the dialog while stopping
 * vibration, and starting a local account disconnect.
 */
package app.util;

import android.app.Activity;
import android.os.Vibrator;
import android.util.Pair;

import android.app.AlertDialog;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public abstract class DisconnectUtil {
    public static AlertDialog dialog;
    public static Vibrator vibrator;

    public static void dismissDialogAndStopVibrator() {
        // The dialog must be assigned before this is called; the vibrator may be null.
        dialog.dismiss();
        STWLoggerHelper.LOGGER.i(Pair.create("AccountUtil", "stopVibrator"), "APPLICATION", "---stopVibrator");
        Vibrator vo = vibrator;
        if (vo != null) {
            vo.cancel();
        }
    }

    public static void disconnectAutomatically(Activity activity) {
        STWLoggerHelper.LOGGER.i(Pair.create("AccountUtil", "doAutomaticDisconnect"), "SETTINGS", "doAutomaticDisconnect");
        STWAccountManager.getInstance().localDisconnect(MainApplication.getContext(), new ConferenceDisconnectCallback(activity));
    }
}
