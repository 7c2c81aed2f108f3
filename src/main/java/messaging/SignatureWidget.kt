package messaging

import android.content.Context
import app.data.entity.AttachmentEntity
import account.response.ResponseResolver
import app.data.ItemStatusCoroutine
import app.messaging2.ResultLogger
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request2.AttachmentDownloadedSipRequest
import kotlinx.coroutines.CoroutineScope
import app.upload.CloudOperationService
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Transfer listener of one attachment started through STWAttachmentApi: progress goes to
 * [progressChanged] as (attachmentId, total, current) on the main thread, like the
 * MessagingRepository data source; an upload reports its end through [onSuccess] (attachment id)
 * or [onFailure] (a MessagingError: 27 MSG_SIZE_EXCEEDED when the server answers
 * MSG_SIZE_QUOTA_EXCEEDED, else 36 UPLOADING_ATTACHMENT_FAILED). A download writes its status on the row as
 * AttachmentRepository2's download form does (5 downloaded, 4 failed, 8 cancelled) and, once done, reports
 * AttachmentDownloaded to the server.
 */
class SignatureWidget private constructor(
    @JvmField val context: Context?,
    @JvmField val attachmentId: Int?,
    private val progressChanged: (Any?, Any?, Any?) -> Unit,
    private val onSuccess: ((Any?) -> Unit)?,
    private val onFailure: ((Any?) -> Unit)?,
    /** The attachment row of a download. */
    @JvmField val attachment: AttachmentEntity?
) : CloudOperationService {

    /** Upload of a message attachment (UploadAttachmentLambda). */
    constructor(
        progressChanged: (Any?, Any?, Any?) -> Unit,
        attachmentId: Int?,
        onSuccess: (Any?) -> Unit,
        onFailure: (Any?) -> Unit
    ) : this(null, attachmentId, progressChanged, onSuccess, onFailure, null)

    /** Download of a stored attachment (DownloadAttachmentLambda). */
    constructor(
        context: Context,
        attachmentId: Int?,
        progressChanged: (Any?, Any?, Any?) -> Unit,
        attachment: AttachmentEntity
    ) : this(context, attachmentId, progressChanged, null, null, attachment)

    /** A download's new status on its row (ItemStatusCoroutine); false when this one follows an upload. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun downloadStatus(status: Int): Boolean {
        val context = this.context ?: return false
        withContext(Dispatchers.IO, ItemStatusCoroutine(context, attachmentId!!, status, null) as suspend CoroutineScope.() -> Any?)
        val serverId = attachment?.serverId
        if (status == 5 && serverId != null && !serverId.startsWith("webchat:")) {
            SipManager.getInstance().addRequest(RequestContext(AttachmentDownloadedSipRequest(context, serverId), ResultLogger(0), ResponseResolver(false)))
        }
        return true
    }

    override suspend fun sendAttachment(attachmentUUID: String, format: Int, requestUUID: String?, status: Boolean) {
        if (downloadStatus(4)) return
        // Here the second and third values are the server's response code and body.
        val errorCode = requestUUID?.let {
            try {
                JSONObject(it).optString("error")
            } catch (e: JSONException) {
                ""
            }
        } ?: ""
        val error = if (errorCode.contains("MSG_SIZE_QUOTA_EXCEEDED")) MessagingError(27, "MSG_SIZE_EXCEEDED", null)
        else MessagingError(36, "UPLOADING_ATTACHMENT_FAILED", null)
        onFailure?.invoke(error)
    }

    /** The upload finished. */
    override suspend fun deleteAttachment(attachmentId: Long, channelId: String) {
        if (downloadStatus(5)) return
        onSuccess?.invoke(this.attachmentId)
    }

    override suspend fun downloadAttachment(attachmentUUID: String, status: Boolean) {}

    override suspend fun fetchAttachment(attachmentId: Long, channelId: String) {
        downloadStatus(8)
    }

    override suspend fun updateProgress(operationId: String, totalBytes: Long, uploadedBytes: Long) {
        withContext(Dispatchers.Main) { progressChanged(attachmentId, totalBytes, uploadedBytes) }
    }
}
