/*
 * Sends the acknowledgement for one alert id through the emergency API and logs whether it
 * succeeded. No UI state is changed.
 */
package app.emergency3

import android.util.Pair
import androidx.annotation.WorkerThread
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi

/**
 * @suppress
 */
private class SetEmergencyAlertAcknowledgedCoroutine(
    private val viewModel: EmergencyViewModel,
    private val alertId: Int,
) {
    /**
     * @suppress
     */
    @WorkerThread
    suspend fun run() {
        // A null result skips both log lines. Success logs at debug level, and any other result
        // logs a warning without details.
        STWEmergencyApi.setEmergencyAlertAcknowledged(alertId)?.let { it ->
            when (it) {
                is ApiResult.Success<*> -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("EmergencyViewModel", "setEmergencyAlertAcknowledged"),
                        "EMERGENCY",
                        " send Emergency Alert acknowledged successfully"
                    )
                }

                else -> {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("EmergencyViewModel", "setEmergencyAlertAcknowledged"),
                        "EMERGENCY",
                        "Error sending Emergency Alert acknowledged : "
                    )
                }
            }
        }
    }
}
