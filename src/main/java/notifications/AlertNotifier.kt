package notifications

import android.app.NotificationManager
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider

/**
 * The notifications of the emergency alerts this device received. A received alert is notified
 * under the tag "EMERGENCY" with its conversation's id (EmergencyNotification); once its
 * acknowledgement is taken by the server, the notification has nothing more to ask of the user.
 */
class AlertNotifier private constructor() {

    /** Takes away the notification of the alert whose message has this local id, if it is shown. */
    fun dismiss(messageId: String) {
        val threadId = MessageDataProvider.getInstance().getMessageById(messageId)?.threadId?.toIntOrNull()
        STWLoggerHelper.LOGGER.d(
            Pair.create("AlertNotifier", "dismiss"), "EMERGENCY",
            "dismiss the notification of alert message $messageId (thread $threadId)"
        )
        if (threadId != null) {
            (MainApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .cancel("EMERGENCY", threadId)
        }
    }

    companion object {
        private val instance = AlertNotifier()

        @JvmStatic
        fun getInstance(): AlertNotifier = instance
    }
}
