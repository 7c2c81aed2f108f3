/*
 * Runs one of four fixed actions, casting target to the type that action needs. A kind other than
 * 0, 23, 25 or 26 makes run do nothing.
 */
package app.dispatch3

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.messaging.read.AcknowledgeMessageTask
import app.messaging.read.MarkThreadMessagesReadTask
import app.messaging3.MessagingManager
import com.dormeren.smartms.lib.core.api.messaging.MessagingError

// Shared runnable: [kind] selects the action performed on [target].
class SwitchRunnable(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Runnable {


    override fun run() {
        when (this.kind) {
            0 -> {
                // A null target skips the call, but the IDLE state is still logged.
                @Suppress("UNCHECKED_CAST")
                (this.target as Function1<String, Any?>?)?.invoke("IDLE")
                STWLoggerHelper.LOGGER
                    .d(
                        Pair.create(
                            "BaseViewModel",
                            "handleConnectionStateChanged"
                        ), "APPLICATION", "connectionState = IDLE"
                    )
            }
            // If the manager has no listener, nothing happens.
            23 -> {
                (this.target as MessagingManager).listener?.onMessageDeletionPeriodicallyTaskFinished()
            }
            // Kinds 25 and 26 report fixed MessagingError codes and texts to the task's callback
            // instead of throwing.
            25 -> (target as AcknowledgeMessageTask).callback.onError(MessagingError(2, "Message not found"))
            26 -> (target as MarkThreadMessagesReadTask).callback.onError(MessagingError(8, "No unread messages or voip session found"))
        }
    }

}
