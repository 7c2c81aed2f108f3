/*
 * Reads the stored hardware-button action and checks whether the device is a Crosscall rugged
 * model, logging both values. Depending on these, it may publish whether the device counts as
 * having a hardware button through viewModel.isEmergency. Otherwise it emits nothing.
 */
package app.dispatch3

import android.os.Build
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
import app.util.DeviceCompatibility

suspend fun hardwareButtonSupportChecker(strategy: SharedPreferenceStrategy, viewModel: MainScreenViewModel) {
    // The value 1 is used when no action has been stored, so an unset preference passes the check
    // below.
    val hardwareButtonAction = strategy.getLong("hardware_button_action", 1)
    val isCrossCall = DeviceCompatibility.isCrosscallRugged()

    STWLoggerHelper.LOGGER.d(
        Pair.create(
            "MainScreenViewModel",
            "supportDeviceWithHardwarePTTButton"
        ),
        "APPLICATION",
        "actionHardwareButton = $hardwareButtonAction, isCrossCall = $isCrossCall"
    )

    // Example: a Crosscall device whose stored action is 2 skips the branch and emits nothing. A
    // non-Crosscall device always enters the branch, and the emitted value then depends on its
    // manufacturer and model.
    if (!isCrossCall || hardwareButtonAction == 1L) {
        // Galmerio, SM-G390 models and Crosscall rugged devices count as having a hardware button;
        // inside this branch a Crosscall device always yields true.
        val isSnapSKPro = Build.MANUFACTURER.equals("GALMERIO", ignoreCase = true) 
                        || Build.MODEL.contains("SM-G390") 
                        || DeviceCompatibility.isCrosscallRugged()
                        
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "MainScreenViewModel",
                "supportDeviceWithHardwarePTTButton"
            ),
            "APPLICATION",
            "isHardwareButtonSupported = $isSnapSKPro"
        )
        viewModel.isEmergency.emit(isSnapSKPro)
    }
}
