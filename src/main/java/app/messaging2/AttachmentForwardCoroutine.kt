package app.messaging2

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.Error
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * action is not called here when the attachment is missing. Its use is left to
 * ForwardAttachmentCoroutine.
 */
suspend fun CoroutineScope.AttachmentForwardCoroutine(threadsIds: MutableList<Int>,
                                                      requestUUID : String?,
                                                      attachmentId : Int,
                                                      isIsWaiting : Boolean,
                                                      action: suspend (ApiResult<*>) -> Unit
) : ApiResult<*> {
    // Starting async and awaiting it at once works like a direct call, and any exception surfaces
    // through await.
    val attachment = async { LoadAttachmentCoroutine(attachmentId) }.await()

    return if (attachment != null) {
        withContext(Dispatchers.IO) {
            ForwardAttachmentCoroutine(threadsIds, requestUUID, attachment, isIsWaiting, action)
        }
    } else {
        // Error code 33 is returned when the attachment is missing or has status 6.
        ApiResult.Error(Error(33, "Attachment NOT AVAILABLE"))
    }
}
