package app.dispatch3

import app.attachment.upload.AttachmentUploadService2
import app.download.HttpUploadConnection
import app.download.Task
import app.giphy.util.ContactsUpdater
import java.io.IOException

/**
 * GET on the server's attachment upload URL, whose answer gives the net id of a new attachment
 * upload of [fileSize] bytes. (Kind 16 of DispatchListener.)
 */
class AttachmentNetIdRequest(@JvmField val fileSize: kotlin.jvm.internal.Ref.LongRef) : Task {

    @Throws(IOException::class)
    override fun execute(): Any? {
        var connection: HttpUploadConnection? = null
        var result: Any? = null
        try {
            val buffer = ContactsUpdater.getBaseUrl()
            val url: String?
            if (buffer == null) {
                url = null
            } else {
                url = buffer.append("/attachment_upload").toString()
            }
            if (url != null) {
                connection = HttpUploadConnection("GET", 30000, url, false, true)
                result = connection
            }
            // With no base URL, connection stays null and is still passed on, so parseUploadedSize
            // must cope with a null connection.
            return AttachmentUploadService2.requestAttachmentNetId(connection, fileSize.element)
        } finally {
            if (result != null) {
                connection?.disconnect()
            }
        }
    }
}
