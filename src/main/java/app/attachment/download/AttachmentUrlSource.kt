package app.attachment.download

import app.giphy.util.ContactsUpdater
import app.data.entity.AttachmentEntity
import net.gotev.uploadservice.http.CallbackUrlSource

/**
 * Builds the URL for attachment: kinds 0 and 1 the download URL, built by hand; the upload service's
 * kinds (2 and 3) the upload URL, through buildAttachmentUploadUrl.
 */
class AttachmentUrlSource(
    private val attachment: AttachmentEntity,
    private val kind: Int
) : CallbackUrlSource {
    override fun getURL(): String? {
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    val serverId = attachment.serverId
                    // Kinds other than 0, 1 and 2 return null when serverId is null instead of
                    // throwing.
                    return if (serverId != null) ContactsUpdater.buildAttachmentUploadUrl(serverId) else null
                }
                val serverId = attachment.serverId
                return serverId?.let { it -> ContactsUpdater.buildAttachmentUploadUrl(it) }
            }
            // Kinds 0 and 1 require serverId: a null one throws here rather than yielding a null
            // URL.
            val serverId = attachment.serverId!!
            // Null when buildBaseUrl returns null, so callers must handle a missing URL.
            return ContactsUpdater.getBaseUrl()?.append("/attachment_download/")?.append(serverId)?.toString()
        }
        val serverId = attachment.serverId!!
        return ContactsUpdater.getBaseUrl()?.append("/attachment_download/")?.append(serverId)?.toString()
    }
}
