/*
 * Passes one OperationInfo event to a CloudOperationService that may be null, choosing the call by
 * variant. Variant 0 sends completed bytes, 1 sends total bytes and 2 reports completion with code
 * 0 and no message. Any other value sends full progress.
 */
package app.attachment.download

import app.upload.CloudOperationService
import net.gotev.uploadservice.OperationInfo

class ProgressReportCoroutine(
    private val callback: CloudOperationService?,
    private val operationInfo: OperationInfo,
    private val variant: Int
) {
    suspend operator fun invoke() {
        // Every branch uses a safe call, so a null callback makes each variant a no-op.
        when (variant) {
            0 -> {
                callback?.fetchAttachment(operationInfo.completedBytes, operationInfo.operationId)
            }
            1 -> {
                callback?.deleteAttachment(operationInfo.totalBytes, operationInfo.operationId)
            }
            2 -> {
                callback?.sendAttachment(operationInfo.operationId, 0, null, false)
            }
            else -> {
                callback?.updateProgress(
                    operationInfo.operationId,
                    operationInfo.completedBytes,
                    operationInfo.totalBytes
                )
            }
        }
    }
}
