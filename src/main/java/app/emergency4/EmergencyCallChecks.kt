/*
 * Answers yes/no questions asked before an emergency or PTT action. Each answer comes from
 * querying STWEmergencyApi, STWCallApi or STWCallManager at call time, with nothing cached.
 */
package app.emergency4

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi

/**
 * The emergency checks of BleAccessoryMainManager's button handlers (its accessory state stays in
 * BleAccessoryMainManager's companion).
 */
object EmergencyCallChecks {

    fun isEmergencyAlertAvailable(): Boolean {
        // A configured message type of 0 means the feature is off. The checks run in order and
        // stop at the first failure, and each failure is logged as a warning.
        val emergencyAlertButtonActivatedByPlatform = STWEmergencyApi.getConfiguredEmergencyMessageType() != 0
        if (!emergencyAlertButtonActivatedByPlatform) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "BleAccessoryMainManager",
                    "canStartEmergencyAlert"
                ), "HARDWARE_BLE",
                " emergency alert feature is not activated abort action"
            )
            return false
        }

        val emergencyAlertButtonState = STWEmergencyApi.getEmergencyMessageState()
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "BleAccessoryMainManager",
                "canStartEmergencyAlert"
            ), "HARDWARE_BLE",
            " emergencyAlertButtonState $emergencyAlertButtonState"
        )
        // Any nonzero state blocks a new alert, so only state 0 reaches the final
        // isEmergencyMessageAllowed check.
        if (emergencyAlertButtonState != 0) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "BleAccessoryMainManager",
                    "canStartEmergencyAlert"
                ), "HARDWARE_BLE",
                " emergency alert activated abort action"
            )
            return false
        }
        return STWEmergencyApi.isEmergencyMessageAllowed()
    }

    fun isWalkieTalkieOrEmergencyCallAllowed(): Boolean {
        // Both conditions must hold. The && skips the emergency check when walkie-talkie is not
        // allowed.
        return STWCallManager.getInstance().isWalkieTalkieAllowed(MainApplication.context)
                && STWEmergencyApi.isEmergencyCallAllowed()
    }

    /**
     * firstOrNull != null is true as soon as one outgoing call exists and false for an empty list.
     */
    fun hasOutgoingAmbientListeningCall()=
      STWCallManager.getInstance().getAllAmbientListeningCalls().
            firstOrNull { it.isSessionOutgoing } != null


    fun hasOutgoingEmergencyCall()=
      STWCallApi.allEmergencyCalls().firstOrNull { it.isSessionOutgoing } != null


}
