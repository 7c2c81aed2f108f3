package app.messaging2

import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError as KtxMessagingError

/**
 * Result of the pending-attachment clean-up (AttachmentSyncTask) handed to the API's
 * OperationListener (STWAttachmentApi.clearPendingAttachment); [target] may be null.
 * (Kind 0 of CallbackDispatcher.)
 */
class AttachmentSyncResultCallback(@JvmField val target: OperationListener<*>?) : STWOperationCallback<Error> {

    override fun onSuccess() {
        target?.success()
    }

    override fun onError(error: Error) {
        // The SDK reports a MessagingError here; any other Error subtype throws
        // ClassCastException.
        val messagingError = error as MessagingError
        target?.error(
            KtxMessagingError(
                messagingError.code,
                messagingError.message,
                null
            )
        )
    }
}
