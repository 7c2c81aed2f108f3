/*
 * Suspends to call deleteAttachment with the stored timestamp and id; a null service makes it a
 * no-op.
 */
package app.attachment.upload

import app.upload.CloudOperationService

class ProcessUpdateCoroutine(
    private val service: CloudOperationService?,
    private val sessionId: String,
    private val timestamp: Long,
) {
    suspend fun run() {
        if (service != null) service.deleteAttachment(timestamp, sessionId)
    }
}
