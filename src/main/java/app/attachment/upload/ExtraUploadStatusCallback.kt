package app.attachment.upload

import android.util.Pair
import app.upload.OperationParams
import com.dormeren.smartms.lib.logger.Logger

/**
 * Main-thread step after the log upload's status task (ExtraAttachmentUploadService, as
 * AttachmentUploadCallback is for AttachmentUploadService); [value] is the upload record the task
 * returned, null when none was found. Kind 1, a completed upload: the listener gets the success
 * signal (onTransferStarted with the total size), the request is cleared and the next upload
 * starts. Kind 0, an upload the server already held: the same signal and clearing, without
 * starting the next upload (the caller does that).
 */
class ExtraUploadStatusCallback(
    private val service: ExtraAttachmentUploadService,
    private val holder: OperationParams,
    private val totalBytes: Long,
    private val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        val method = if (kind == 1) "onCompletedTask" else "handleUploadAttachmentError"
        if (value != null) {
            val uploadUuid = holder.requestUUID
            // The listener is told before the request is removed, so it can still look it up.
            holder.listener?.onTransferStarted(totalBytes, uploadUuid)
            service.clearUploadRequest(uploadUuid)
        } else {
            Logger.w(
                Pair.create("ExtraAttachmentUploadService", method), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Could not retrieve attachment upload for uploadUUID : " + holder.requestUUID
            )
        }
        // A missing record does not stall the queue.
        if (kind == 1) service.processNextUpload()
    }
}
