/*
 * Suspending wrapper that passes the stored attachment arguments to sendAttachment, and does
 * nothing when service is null.
 */
package app.attachment.upload

import app.upload.CloudOperationService

class ProcessSendCoroutine(
    private val service: CloudOperationService?,
    private val netId: String,
    private val attachmentId: Int,
    private val sessionId: String,
    private val sessionStatus: Boolean,
) {
    suspend fun run() {
        if (service != null) service.sendAttachment(netId, attachmentId, sessionId, sessionStatus)
    }
}
