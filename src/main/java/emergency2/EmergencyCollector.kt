package emergency2

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi

/**
 * The hardware stop of an emergency custom alert (HardwareMainManager.stopEmergency option 2): the
 * alert of the current emergency thread is stopped; without a current thread nothing happens. The
 * outcome is only logged, as on the emergency screen.
 */
object EmergencyCollector {

    suspend fun collect() {
        val emergencyThreadId = STWEmergencyApi.getCurrentEmergencyThread()
        if (emergencyThreadId.isNullOrEmpty()) {
            LOGGER.d(Pair.create("EmergencyHardwareManager", "stopEmergencyCustomAlert"), "EMERGENCY", "emergencyThreadId is empty")
            return
        }
        when (STWEmergencyApi.stopEmergencyAlert(emergencyThreadId.toInt())) {
            is ApiResult.Success<*> -> LOGGER.d(
                Pair.create("EmergencyHardwareManager", "stopEmergencyCustomAlert"), "EMERGENCY",
                "Emergency Alert stopped successfully"
            )
            else -> LOGGER.w(
                Pair.create("EmergencyHardwareManager", "stopEmergencyCustomAlert"), "EMERGENCY",
                "Error stopping Emergency Alert"
            )
        }
    }
}
