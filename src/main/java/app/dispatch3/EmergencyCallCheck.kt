package app.dispatch3

import android.util.Pair
import app.util.DeviceCompatibility
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Raises the emergency state of the [MainScreenViewModel] when an emergency call
 * exists on a Crosscall device.
 */
class EmergencyCallCheck(private val viewModel: MainScreenViewModel) {
    /**
     * Check Emergency Call For supportEmergencyCallOnCrossCall
     */
    fun check() {
        // Both conditions must hold: an emergency call alone on other devices leaves the flag
        // untouched.
        if (STWCallManager.getInstance().containsEmergencyCalls() && DeviceCompatibility.isCrosscallRugged()) {
            STWLoggerHelper.LOGGER.d(Pair.create(
                "MainScreenViewModel", "supportEmergencyCallOnCrossCall"),
                "APPLICATION", "isCrosscall = true && existEmergencyCall = true")
            // The flag is only ever raised here, never cleared.
            viewModel.isEmergency.value = true
        }
    }
}
