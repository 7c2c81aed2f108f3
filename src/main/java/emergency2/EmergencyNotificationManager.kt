/*
 * Shows the notification for one emergency message. It looks up the message by id, then its
 * conversation by the message's thread id, and posts the notification on the main dispatcher.
 */
package emergency2

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.notification.emergency.EmergencyNotification

object EmergencyNotificationManager {

    suspend fun showEmergencyNotification(
        messageId: Int?
    ) {
        LOGGER.i(
            Pair.create("EmergencyNotificationManager", "showEmergencyNotification"), "EMERGENCY",
            "init show Emergency notification with message id : $messageId"
        )
        val context = MainApplication.context
        // If no message is found here, or no conversation is found below, the method logs a
        // warning and returns without showing anything.
        val message = STWMessagesApi.getMessageByMessageId(context, messageId)
        if (message == null) {
            LOGGER.w(
                Pair.create("EmergencyNotificationManager", "showEmergencyNotification"), "EMERGENCY",
                "stwBaseMessage is null"
            )
            return
        }
        val conversation = STWMessagesApi.getConversationById(context, message.threadId)
        if (conversation == null) {
            LOGGER.w(
                Pair.create("EmergencyNotificationManager", "showEmergencyNotification"), "EMERGENCY",
                "conversation is null"
            )
            return
        }
        // A box type 2 message in a subtype 6 conversation is skipped unless
        // isEmergencyAmbientListeningShowConversation() is true; any other combination of subtype
        // and box type gets a notification.
        if (
            conversation.conversationSubType == 6 &&
            message.boxType == 2 && !STWEmergencyApi.isEmergencyAmbientListeningShowConversation()
        )
            return
        val notification = EmergencyNotification(
            context,
            message,
            conversation
        )
        // The notification object is built on the caller's dispatcher, but showNotification()
        // itself runs on the main dispatcher.
        withContext(Dispatchers.Main) {
            notification.showNotification()
        }
    }
}
