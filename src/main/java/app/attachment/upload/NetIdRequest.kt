package app.attachment.upload

import app.download.HttpUploadConnection
import app.download.Task
import app.giphy.util.ContactsUpdater

/**
 * Asks the server for the net id of a log upload: GET <base>/log_upload with the file's total
 * size in the AttachmentSize header (ExtraAttachmentUploadService.doAttachmentNetIdRequest; the
 * response body is the net id). The same request the R8-merged app.attachment.upload.TransportJob
 * executes as its Task role (updateId = the size, context = the uploading service). The connection
 * is always disconnected; with no base URL it gets a null url rather than being skipped.
 */
class NetIdRequest(
    private val totalFileSize: Long,
    private val service: ExtraAttachmentUploadService
) : Task {

    override fun execute(): Any? {
        var uploadConnection: HttpUploadConnection? = null
        try {
            val url = ContactsUpdater.getBaseUrl()?.append("/log_upload")?.toString()
            uploadConnection = HttpUploadConnection("GET", 30000, url, false, true)
            return service.doAttachmentNetIdRequest(uploadConnection, totalFileSize)
        } finally {
            uploadConnection?.disconnect()
        }
    }
}
