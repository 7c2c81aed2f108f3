/*
 * Computes which push-to-talk actions a Bluetooth button may be assigned, based on the permissions
 * reported by the call manager and the emergency API.
 */
package app.dialog;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi;

import java.util.ArrayList;

public final class AvailableActionsHelper {

    /**
     * Returns a new list that always starts with NONE. It then adds PTT, SOS, EMERGENCY_PTT and
     * EMERGENCY_AMBIENT_LISTENING in that order, each only when its permission is granted. PTT is
     * offered only for button id 0 or 1. Example: id 2 with every permission granted yields NONE,
     * SOS, EMERGENCY_PTT, EMERGENCY_AMBIENT_LISTENING.
     */
    @NonNull
    public static ArrayList<PttAction> getAvailableActions(int mBluetoothActionOneClickId, Context context) {
        ArrayList<PttAction> availableActions = new ArrayList<>();

        boolean isPttControlAllowed = STWCallManager.getInstance().isWalkieTalkieAllowed(context);
        boolean isEmergencyMessageAllowed = STWEmergencyApi.INSTANCE.isEmergencyMessageAllowed();
        boolean isEmergencyCallAllowed = STWEmergencyApi.INSTANCE.isEmergencyCallAllowed();
        boolean isEmergencyAmbientListeningAllowed = STWEmergencyApi.INSTANCE.isEmergencyAmbientListeningAllowed();

        // Logs all four permission flags in one debug line so the computed list can be traced.
        STWLoggerHelper.LOGGER.d(Pair.create("DialogUtilKt", "invalidateAvailableActionsForBLE"), "BLUETOOTH_LE", "isPTTControlAllowed : " + isPttControlAllowed
                + "isEmergencyMessageAllowed : " + isEmergencyMessageAllowed + " " +
                "isEmergencyCallAllowed : " + isEmergencyCallAllowed + ", isEmergencyAmbientListeningAllowed : " +
                isEmergencyAmbientListeningAllowed);

        availableActions.add(PttAction.NONE);

        if (mBluetoothActionOneClickId == 0 || mBluetoothActionOneClickId == 1) {
            if (isPttControlAllowed)
                availableActions.add(PttAction.PTT);
        }
        if (isEmergencyMessageAllowed)
            availableActions.add(PttAction.SOS);
        if (isEmergencyCallAllowed)
            availableActions.add(PttAction.EMERGENCY_PTT);
        if (isEmergencyAmbientListeningAllowed)
            availableActions.add(PttAction.EMERGENCY_AMBIENT_LISTENING);

        return availableActions;
    }
}
