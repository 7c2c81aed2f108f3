package valviro

import kotlinx.coroutines.launch


import core.SdkEnvironment

import database.DatabaseProvider

import app.data.entity.MessageEntity



import app.messaging2.MessagingRepository2
import app.messaging2.MessagingManager
import notifications.AlertNotifier

import android.content.Context
import android.util.Pair

import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageUpdated
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import app.sip.request.BaseRequest
import com.dormeren.smartms.lib.logger.Logger

/**
 * Request callback used for the Man Down alert acknowledgement (mode 0)
 * and for sending a message (any other mode).
 */
class DradaVoAcknowledgeCallback : DataProvider {

    @JvmField
    val mode: Int
    @JvmField
    val message: MessageEntity
    @JvmField
    val context: Context

    /**
     * Constructor used for sending a message
     *
     * @param message The message being sent
     * @param context The application context
     */
    constructor(message: MessageEntity, context: Context) : super(24) {
        // Any mode other than 0 takes the message-sending branches in every callback.
        mode = 1
        this.message = message
        this.context = context
    }

    /**
     * Constructor used for the Man Down alert acknowledgement
     *
     * @param context The application context
     * @param message The message to acknowledge
     */
    constructor(context: Context, message: MessageEntity) : super(24) {
        mode = 0
        this.context = context
        this.message = message
    }

    override fun onSuccess(result: Any?) {
        when (mode) {
            0 -> {
                Logger.d(
                    Pair.create("ValviRoManagerKt", "sendDradaVoAlertAcknowledged"),
                    "LONE_WORKER|MAN_DOWN", "send DradaVoAlertAcknowledgedRequest succeeds!"
                )
                // On acknowledgement success the message is stored and its notification, keyed by
                // the message id as text, is dismissed.
                val messageDao = DatabaseProvider.getInstance(context).messageDao()
                // The acknowledged state is persisted on success, as AcknowledgeAlertCoroutine does
                // for the received alerts.
                message.wasEmergencyAlertAcknowledged = 1L
                messageDao.update(message)
                AlertNotifier.getInstance().dismiss(message.id.toString())
            }
            else -> {
                // The result must be a String here, otherwise this cast throws. The conversation
                // update runs only when the message has a thread id.
                val response = result as String
                val threadId = message.refThreadId
                if (threadId != null) {
                    val scope = SdkEnvironment.mApplicationCoroutineScope
                    scope.launch { MessagingRepository2.updateSentMessage(context, message, response, true) }
                }
                // The sent event needs both a message id and a thread id; if either is null no
                // event is posted.
                val id = message.retryCount
                if (id != null) {
                    val idValue = id.toInt()
                    val sentThreadId = message.refThreadId
                    if (sentThreadId != null) {
                        val sentThreadIdValue = sentThreadId.toInt()
                        MessagingManager.dispatchEvent(MessageUpdated(idValue, sentThreadIdValue, "message.sent"))
                    }
                }
            }
        }
    }

    override fun onError(request: BaseRequest?, code: Int) {
        when (mode) {
            0 -> {
                Logger.e(
                    Pair.create("ValviRoManagerKt", "sendDradaVoAlertAcknowledged"),
                    "LONE_WORKER|MAN_DOWN", "send DradaVoAlertAcknowledgedRequest error : $code"
                )
            }
            // Error and failure are handled alike: both post "message.failed", and only when the
            // thread id is present.
            else -> markSendFailed()
        }
    }

    override fun onFailure(reason: String?) {
        when (mode) {
            0 -> {
                Logger.e(
                    Pair.create("ValviRoManagerKt", "sendDradaVoAlertAcknowledged"),
                    "LONE_WORKER|MAN_DOWN", "send DradaVoAlertAcknowledgedRequest failed : $reason"
                )
            }
            else -> markSendFailed()
        }
    }

    private fun markSendFailed() {
        val threadId = message.refThreadId
        if (threadId != null) {
            val scope = SdkEnvironment.mApplicationCoroutineScope
            scope.launch { MessagingRepository2.updateSentMessage(context, message, null, false) }
            val id = message.retryCount
            if (id != null) {
                MessagingManager.dispatchEvent(MessageUpdated(id.toInt(), threadId, "message.failed"))
            }
        }
    }
}
