package app.attachment.upload

import android.util.Pair
import app.download.HttpUploadConnection
import app.download.Task
import app.giphy.util.ContactsUpdater
import app.media.StringUtil
import com.dormeren.smartms.lib.core.data.provider.AttachmentUploadProvider
import com.dormeren.smartms.lib.logger.Logger

/**
 * Asks how many bytes of a log upload the server already holds: HEAD <base>/log_upload/<netId>,
 * parsed by ExtraAttachmentUploadService.requestUploadedSize (the ExtraAttachmentUploadService role
 * of the R8-merged app.dispatch3.DispatchListener, split out for that service). An empty id, or an
 * id with no stored upload, makes no request and gives null.
 */
class LogUploadedSizeRequest(
    private val service: ExtraAttachmentUploadService,
    private val uploadId: String?
) : Task {

    override fun execute(): Any? {
        if (!StringUtil.isEmpty(uploadId)) {
            val upload = AttachmentUploadProvider.getInstance().getAttachmentUploadById(uploadId)
            if (upload != null) {
                val url = ContactsUpdater.getBaseUrl()?.append("/log_upload/")?.append(upload.netId)?.toString()
                // The connection is built before the try, so it is disconnected whether parsing
                // returns or throws.
                val uploadConnection = HttpUploadConnection("HEAD", 30000, url, false, true)
                try {
                    return service.requestUploadedSize(uploadConnection)
                } finally {
                    uploadConnection.disconnect()
                }
            }
            Logger.w(
                Pair.create("ExtraAttachmentUploadService", "getAttachmentUploadedSize"),
                "ATTACHMENT|ATTACHMENT_UPLOAD", "AttachmentUpload is null"
            )
        }
        return null
    }
}
