/*
 * Receives the response to a forward request for one message. On success it starts a background
 * mark-read step for the message and reports success to the listener. On any error or failure it
 * reports an INVALID_PARAMETER error.
 */
package app.messaging2

import android.content.Context
import app.data.entity.MessageEntity
import app.sip.request.BaseRequest
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MessageForwardCallback(private val listener: OperationListener<*>?,
                             private val message : MessageEntity,
                             private val context: Context,
                             private val messageId : Int
) : DataProvider(24)
{
    override fun onSuccess(data: Any?) {
        // The mark-read step is launched on the application scope and not awaited, so
        // listener.success() is called before it finishes.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            ConversationMarkReadCoroutine(message, context, messageId, null).invokeSuspend(Unit)
        }

        listener?.success()
    }

    override fun onError(requestContext: BaseRequest?, code: Int) {
        // The request and code are not read; the listener gets the same error as in onFailure.
        listener?.error(MessagingError(MessagingError.ErrorCode.INVALID_PARAMETER, "message not found!", null))
    }

    override fun onFailure(message: String?) {
        listener?.error(MessagingError(MessagingError.ErrorCode.INVALID_PARAMETER, "message not found!", null))
    }
}
