/*
 * Implements IBatteryLevelChanged for IxnoTroViewModel. Each battery-level change is logged at
 * debug level with its value, and then the owner view model refreshes itself using the application
 * context, whatever the level.
 */
package app.ixnotro

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IBatteryLevelChanged

class BatteryLevelListener(
    private val owner: IxnoTroViewModel
) : IBatteryLevelChanged {
    override fun onBatteryLevelChanged(batteryLevel: Int) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("IxnoTroViewModel", "onBatteryLevelChanged"),
            "MY_BUSINESS",
            " batteryLevel = $batteryLevel"
        )
        owner.refreshWithContext(MainApplication.context)
    }
}
