package app.messaging2

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.ui.activity.NotificationMessagePopupActivity

/**
 * The message loaded for a "message.received" event of the notification pop-up
 * (NotificationMessagePopupActivity's messaging subscriber): an MGM message sent to the user is put
 * first in the pop-up's pages. Type 1 of the ConversationActionHandler merge, as a class of its own;
 * [conversationId] is the received message's conversation id (logged).
 */
class PopupMessageReceivedHandler(val conversationId: Int, val activity: NotificationMessagePopupActivity) : (Any?) -> Any {

    override fun invoke(value: Any?): Any {
        // Type 1: a message is added only if messageType is 1, boxType is 2 and it is not
        // already listed.
        val message = value as STWBaseMessage?
        val popupActivity = activity
        if (message != null) {
            val logger = STWLoggerHelper.LOGGER
            logger.d(Pair.create("NotificationMessagePopupActivity", "subscriberForMessagingEvent"), "MESSAGE",
                "MESSAGE_RECEIVED  ... conversationId = " + conversationId + " message id" + message.messageId)
            if (message.messageType == 1) {
                logger.d(Pair.create("NotificationMessagePopupActivity", "onChanged"), "MESSAGE",
                    "Message is an MGM")
                if (message.boxType == 2 && !popupActivity.messages.contains(message)) {
                    // Index 0 puts the newest message first. The adapter gets a copy
                    // through toList, so every change needs a reassignment and
                    // notifyDataSetChanged.
                    popupActivity.messages.add(0, message)
                    val adapter = popupActivity.pagerAdapter
                    adapter.items = ArrayList(popupActivity.messages)
                    adapter.notifyDataSetChanged()
                    popupActivity.messageCount = popupActivity.messages.size
                    // a message inserted at the front shifts the displayed page
                    if (popupActivity.keepCurrentPosition) {
                        popupActivity.currentPosition++
                    }
                    // The views refresh only after the list, count and position are all
                    // updated.
                    popupActivity.updateCountView()
                    popupActivity.updateCurrentPage(false)
                    popupActivity.updateNavigationViews()
                    popupActivity.refreshActionButton()
                }
            }
        }
        return Unit
    }
}
