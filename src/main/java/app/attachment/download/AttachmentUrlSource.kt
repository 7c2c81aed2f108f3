package app.attachment.download

import app.giphy.util.ContactsUpdater
import app.data.entity.AttachmentEntity
import net.gotev.uploadservice.http.CallbackUrlSource

/**
 * Builds the download URL for attachment; kind 0 and 1 build it by hand, any other kind goes
 * through buildDownloadUrl.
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
                    return if (serverId != null) ContactsUpdater.buildDownloadUrl(serverId) else null
                }
                val serverId = attachment.serverId
                return serverId?.let { it -> ContactsUpdater.buildDownloadUrl(it) }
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
