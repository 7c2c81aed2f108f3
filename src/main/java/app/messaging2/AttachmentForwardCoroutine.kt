/*
 * Forwards one stored attachment to several threads. It loads the attachment by id, then either
 * runs forwardAttachmentToMultipleThreads on the IO dispatcher and returns its result, or returns
 * an error result without sending anything.
 */
package app.messaging2

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.Error
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * forwardAttachmentToMultipleThreads with the stored attachment of this id; an attachment that is
 * missing or no longer available (status 6) sends nothing.
 */
suspend fun forwardAttachmentIdToMultipleThreads(threadsIds: List<Int>,
                                                 forwardedMessage: String?,
                                                 attachmentId: Int,
                                                 deleteCashedFileAfterCompletion: Boolean,
                                                 onDeliveryStatus: ((Int, Int) -> Unit)?
) : Any? {
    // The lookup runs on the caller's dispatcher; only the forwarding below is moved to IO.
    val attachment = LoadAttachmentCoroutine(attachmentId)
    return if (attachment != null) {
        withContext(Dispatchers.IO) {
            forwardAttachmentToMultipleThreads(threadsIds, forwardedMessage, attachment, deleteCashedFileAfterCompletion, onDeliveryStatus)
        }
    } else {
        // Error code 33 is returned as a value, not thrown, so callers must check the returned
        // type.
        ApiResult.Error<Unit>(Error(33, "Attachment NOT AVAILABLE"))
    }
}
