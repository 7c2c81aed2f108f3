package com.dormeren.smartms.lib.hardware.internal.receiver.xcover;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

import java.io.InvalidClassException;

/**
 * Receives the hardware key broadcast and turns PTT and SOS press and release reports into calls
 * on CriticalCommunicationController.
 */
public class XCoverReceiver extends BaseReceiver {

    private static final String TAG = "XCoverReceiver";

    public XCoverReceiver() {
        // Broadcast reçu lors d'une simple action (appui sur touches sos ou physical ptt d’un rugged device)
        addIntentFilter("com.samsung.android.knox.intent.action.HARD_KEY_REPORT");
        // Priority 1000 puts this receiver ahead of lower-priority receivers of the same ordered
        // broadcast.
        getIntentFilter().setPriority(1000);
    }


    /**
     * gestion des actions des touches matérielles
     * @param extraKeycode code de la touche pressée ou relachée
     * @param extraKeyReport type d'action pour la touche pressée
     */
    public final void handleHardwareButtonsAction(int extraKeycode, int extraKeyReport){
        // 1015 : touche PTT, 1079 : touche SOS ; type 1 : appui, type 2 : relâchement
        if (extraKeycode == 1015) {
            // Any other report type, including the -1 default for a missing extra, is ignored.
            if (extraKeyReport == 1) {
                Logger.debug(TAG, "handleHardwareButtonsAction : action ptt down");
                CriticalCommunicationController.getInstance().onPttDown();
            } else if (extraKeyReport == 2) {
                Logger.debug(TAG, "handleHardwareButtonsAction : action ptt up");
                CriticalCommunicationController.getInstance().onPttUp();
            }
        } else if (extraKeycode == 1079) {
            if (extraKeyReport == 1) {
                Logger.debug(TAG, "handleHardwareButtonsAction : action sos down");
                CriticalCommunicationController.getInstance().onSosDown();
            } else if (extraKeyReport == 2) {
                Logger.debug(TAG, "handleHardwareButtonsAction : action sos up");
                CriticalCommunicationController.getInstance().onSosUp();
            }
        }
    }


    /**
     * Only HARD_KEY_REPORT is handled; a missing key code or report type becomes -1 and matches no
     * branch.
     */
    @Override
    public void onDataReceived(@NonNull final Context context, @NonNull final String action, @NonNull final ValidatingIntent intent) {
        Logger.debug(TAG, "onDataReceived action : " + action);

        try {
            if (action.equals("com.samsung.android.knox.intent.action.HARD_KEY_REPORT")) {
                int extraKeycode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_CODE", -1);
                int extraKeyReport = intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE", -1);

                Logger.debug(TAG, "onDataReceived extraKeycode = " + extraKeycode + " ,extraKeyReport = " + extraKeyReport);
                handleHardwareButtonsAction(extraKeycode, extraKeyReport);
            }
        } catch (InvalidClassException e) {
            Logger.error(TAG, "Error when trying to retrieve some extras from Intent!", e);
        }

    }


}
