package app.attachment.upload

import app.upload.CloudOperationService
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * run does nothing when service is null.
 */
class ProcessUpdateCoroutine(
    private val service: CloudOperationService?,
    private val sessionId: String,
    private val timestamp: Long,
) {
    suspend fun run() {
        if (service != null) suspendCoroutineUninterceptedOrReturn<Any?> { service.deleteAttachment(timestamp, sessionId, it) }
    }
}
