/*
 * Forwards one progress sample, the completed and total bytes from OperationInfo, to the holder's
 * operationListener under sessionId; nothing happens without a listener.
 */
package app.attachment.upload

import app.upload.RequestAttachmentHolderKt as RequestAttachmentHolder
import net.gotev.uploadservice.OperationInfo

class ProgressUpdateCoroutine(
    private val uploadHandler: RequestAttachmentHolder,
    private val sessionId: String,
    private val operationInfo: OperationInfo,
) {
    suspend fun run() {
        uploadHandler.operationListener?.updateProgress(sessionId, operationInfo.completedBytes, operationInfo.totalBytes)
    }
}
