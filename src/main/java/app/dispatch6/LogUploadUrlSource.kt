package app.dispatch6

import app.giphy.util.ContactsUpdater
import com.dormeren.smartms.lib.core.data.item.AttachmentUpload
import net.gotev.uploadservice.http.CallbackUrlSource

/**
 * Upload URL of an extra attachment (the log / bug-report files of ExtraAttachmentUploadService):
 * `<base>/log_upload/<netId>`, the resource whose HEAD gives the bytes already uploaded (the
 * uploaded-size request of the same service) and which the PUT of the remaining bytes goes to. Null
 * without a server FQDN. (Kind 16 of the CallbackDispatcher calls.)
 */
class LogUploadUrlSource(@JvmField val attachment: AttachmentUpload) : CallbackUrlSource {
    override fun getURL(): String? =
        ContactsUpdater.getBaseUrl()?.append("/log_upload/")?.append(attachment.netId)?.toString()
}
