package app.dispatch3

import app.attachment.upload.AttachmentUploadService2
import app.data.entity.AttachmentEntity
import app.download.HttpUploadConnection
import app.download.Task
import app.giphy.util.ContactsUpdater
import java.io.IOException

/**
 * HEAD on the upload URL of [attachment], whose answer gives the bytes the server already holds.
 * (Kind 17 of DispatchListener.)
 */
class AttachmentUploadedSizeRequest(@JvmField val attachment: AttachmentEntity) : Task {

    @Throws(IOException::class)
    override fun execute(): Any? {
        var connection: HttpUploadConnection? = null
        var result: Any? = null
        try {
            val url: String? = ContactsUpdater.buildAttachmentUploadUrl(attachment.serverId)
            if (url != null) {
                connection = HttpUploadConnection("HEAD", 30000, url, false, true)
                result = connection
            }
            // A missing path or unresolvable URL passes a null connection to parseHeadResponse.
            return AttachmentUploadService2.requestUploadedSize(connection)
        } finally {
            if (result != null) {
                connection?.disconnect()
            }
        }
    }
}
