/*
 * Forwards one upload-service error to a callback that may be null, passing the operation id, code
 * and message. The report is flagged only when the code equals
 * AttachmentCloudService.FLAGGED_ERROR_CODE.
 */
package app.attachment.download

import app.upload.AttachmentCloudService
import app.upload.CloudOperationService
import net.gotev.uploadservice.OperationInfo

class ErrorReportCoroutine(
    private val callback: CloudOperationService?,
    private val operationInfo: OperationInfo,
    private val errorCode: Int,
    private val message: String?
) {
    suspend operator fun invoke() {
        if (callback != null) {
            callback.sendAttachment(
                operationInfo.operationId,
                errorCode,
                message,
                errorCode == AttachmentCloudService.FLAGGED_ERROR_CODE
            )
        }
    }
}
