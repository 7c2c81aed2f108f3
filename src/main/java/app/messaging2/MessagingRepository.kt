/*
 * MessagingRepository is a link in a chain of CloudOperationService handlers. Each handler records
 * an attachment status for the active account and passes the same call to next when next is set.
 * sendAttachment reports a failed upload to the callback, derives the error from the response
 * body, and restarts processing of the queued messages. deleteAttachment also queues the onReport
 * request with SipManager, and updateProgress sends progress to dataSource on the main thread.
 */
package app.messaging2

import account.response.ResponseResolver
import android.content.Context
import android.util.Pair
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.ServiceRequest
import app.upload.CloudOperationService
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.internal_ktx.messaging.updateAttachmentStatus
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class MessagingRepository constructor(
    private val context: Context,
    private val activeAccountUid: Int,
    val next: CloudOperationService?,
    private val dataSource: ((Int, Long, Long) -> Any?)?,
    private val onReport: RequestContext,
    private val callback: CompletionCallback?,
    private val attempts: Int
) : CloudOperationService {
    override suspend fun sendAttachment(requestUUID: String, responseCode: Int, responseBody: String?, isInfected: Boolean) {
        Logger.w(Pair.create("MessagingRepository", "sendSipMessageRequest"), "MESSAGING",
            "onError with [requestUUID : $requestUUID responseCode : $responseCode responseBody : $responseBody isInfected $isInfected ]")
        // errorCode is empty when the body is null or is not valid JSON, and optString also gives
        // an empty string when there is no error key.
        val errorCode = if (responseBody != null) {
            try {
                val json = JSONObject(responseBody)
                json.optString("error")
            } catch (e: JSONException) {
                Logger.w(Pair.create("MessagingRepository", "sendSipMessageRequest"), "MESSAGING", "An error occurred while parsing JSON", e)
                ""
            }
        } else {
            ""
        }

        // For example, a body of {"error":"MSG_SIZE_QUOTA_EXCEEDED"} queues a ServiceRequest and
        // reports error 27. Any other body, including a missing or unparsable one, reports error
        // 36.
        if (errorCode.isNotEmpty() && errorCode.contains("MSG_SIZE_QUOTA_EXCEEDED")) {
            val request = ServiceRequest(context, 3)
            val resultProcessor = ResultLogger(3)
            val responseResolver = ResponseResolver(false)
            SipManager.getInstance().addRequest(RequestContext(request, resultProcessor, responseResolver))

            val error = MessagingError(27, "MSG_SIZE_EXCEEDED", null)
            MessagingRepository2.notifyError(callback, error)
        } else {
            val error = MessagingError(36, "UPLOADING_ATTACHMENT_FAILED", null)
            MessagingRepository2.notifyError(callback, error)
        }

        // Infected uploads are recorded as status 7, and every other failure as status 4.
        val event = if (isInfected) 7L else 4L
        updateAttachmentStatus(context, activeAccountUid, event)
        // Queue processing is launched on the application scope, so this method does not wait for
        // it to finish.
        SdkEnvironment.mApplicationCoroutineScope.launch { enqueueQueuedMessages(context, attempts) }
        next?.sendAttachment(requestUUID, responseCode, responseBody, isInfected)
    }


    override suspend fun deleteAttachment(requestId: Long, requestUUID: String) {
        updateAttachmentStatus(context, activeAccountUid, 5L)
        // The next handler runs before onReport is queued.
        next?.deleteAttachment(requestId, requestUUID)
        SipManager.getInstance().addRequest(onReport)
    }

    override suspend fun downloadAttachment(requestUUID: String, isFull: Boolean) {
        val event = if (isFull) 1L else 2L
        updateAttachmentStatus(context, activeAccountUid, event)
        next?.downloadAttachment(requestUUID, isFull)
    }

    override suspend fun fetchAttachment(listMessageId: Long, requestUUID: String) {
        updateAttachmentStatus(context, activeAccountUid, 8L)
        next?.fetchAttachment(listMessageId, requestUUID)
    }

    override suspend fun updateProgress(requestUUID: String, total: Long, current: Long) {
        next?.updateProgress(requestUUID, total, current)
        // The dataSource listener runs on Dispatchers.Main after the next handler. A null
        // dataSource is skipped.
        withContext(Dispatchers.Main) {
            dataSource?.invoke(activeAccountUid, total, current)
        }
    }
}
