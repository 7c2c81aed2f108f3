package alert

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import emergency2.HardwareKeyEmergencyManager

/**
 * The ambient listening key of a screen that shows the emergency call button alone (no ambient listening
 * button of its own): the key acts as it does in the background.
 */
object BeaconScanner {
    fun updateState(keyAction: Int) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyCallButtonBuilderImpl", "startEmergencyAmbientListeningCall"),
            "EMERGENCY",
            "ambient listening key $keyAction"
        )
        HardwareKeyEmergencyManager.onEmergencyStateChanged(keyAction)
    }
}
