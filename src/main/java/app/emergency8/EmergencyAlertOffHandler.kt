/*
 * Handles the "status off" event for an emergency alert by logging it and then showing the
 * emergency notification for the message id. The notification is shown inside a coroutine on the
 * application-wide scope, so this method returns before it appears.
 */
package app.emergency8

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object EmergencyAlertOffHandler : EmergencyNotificationHandler() {

    override fun onEmergencyStatusOff(messageId: Int, threadId: String) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("OnEmergencyAlertStatusOff", "onEmergencyStatusOffReceived"), "EMERGENCY",
            "handle handle emergency alert received  messageId : $messageId, threadId : $threadId"
        )

        val mainApplicationCoroutineScope: CoroutineScope =
            MainApplication.mMainApplicationCoroutineScope
        // Dispatchers.Main runs the notification call on the main thread, whatever thread
        // delivered the event.
        mainApplicationCoroutineScope.launch(Dispatchers.Main) {
            emergencyAlertSend(messageId)
        }
    }
}
