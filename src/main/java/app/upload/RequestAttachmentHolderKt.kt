package app.upload

import java.io.InputStream
import net.gotev.uploadservice.stream.UploadStreamReader

/**
 * @param localAttachmentId identifier of the local attachment
 * @param isRetry true if the attachment upload request is a retry
 * @param operationListener listener of the upload operation
 * @param uploadStreamReader reader of the stream to upload
 * @param downloadStream always null
 */
data class RequestAttachmentHolderKt(
    val requestUUID: String?,
    val localAttachmentId: Int?,
    val isRetry: Boolean,
    val operationListener: CloudOperationService?,
    val uploadStreamReader: UploadStreamReader?,
    val downloadStream: InputStream? = null
)
