/*
 * Handles CloudOperationService callbacks for one attachment transfer, in either download mode
 * (kind 0) or upload mode (kind 1). Each callback first turns kind into an upload flag and then
 * takes the matching branch. Progress in both modes goes to the scope lambda on Main. In download
 * mode the other callbacks write attachment statuses through ItemStatusCoroutine on IO, and the
 * success path also updates the entity and queues a SIP request. In upload mode the other
 * callbacks log and call the stored success or failure lambda on Main.
 */
package app.messaging2

import android.content.Context
import android.util.Pair
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request2.AttachmentDownloadedSipRequest
import account.response.ResponseResolver
import app.upload.CloudOperationService
import app.data.entity.AttachmentEntity
import app.data.ItemStatusCoroutine
import database.DatabaseProvider.DatabaseHolder
import com.dormeren.smartms.lib.logger.Logger
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * context and payload are stored as Any? and cast inside each branch. Kind 0 needs a Context and
 * an AttachmentEntity there, and kind 1 needs two one-argument lambdas, otherwise the casts throw
 * ClassCastException.
 */
class AttachmentRepository2 private constructor(
    private val kind: Int,
    //kind 0 = download attachment callbacks (context + attachment entity)
    //kind 1 = upload attachment callbacks (success + failure callbacks)
    private val scope : (Int, Long, Long) -> Unit,
    private val attachmentId : Int?,
    private val context : Any?,
    private val payload : Any?
) : CloudOperationService {

    /**
     * Download mode: the Context goes into the context slot and the entity into the payload slot.
     */
    constructor(
        context: Context,
        attachmentId: Int?,
        scope: (Int, Long, Long) -> Unit,
        attachment: AttachmentEntity
    ) : this(0, scope, attachmentId, context, attachment)

    /**
     * Upload mode: onSuccess goes into the context slot and onFailure into the payload slot, which
     * is where deleteAttachment and sendAttachment read them back.
     */
    constructor(
        scope: (Int, Long, Long) -> Unit,
        attachmentId: Int?,
        onSuccess: (Any?) -> Unit,
        onFailure: (Any?) -> Unit
    ) : this(1, scope, attachmentId, onSuccess, onFailure)

    /**
     * Both branches do the same thing: switch to Main and pass the id and byte counts to scope. A
     * null attachmentId throws NullPointerException here in either mode.
     */
    override suspend fun updateProgress(requestUUID: String, bytesSent: Long, bytesTotal: Long) {
        // Only kind 1 counts as upload; 0 and any other value take the download branch. The same
        // mapping opens every callback below.
        val isUpload = when (kind) {
            0 -> {
                false
            }
            1 -> {
                true
            }
            else -> {
                false
            }
        }

        //if attachment is upload
        if (isUpload) {
            withContext(Dispatchers.Main) {
                scope(attachmentId!!, bytesSent, bytesTotal)
            }
        }
        //if attachment is download
        else {
            withContext(Dispatchers.Main) {
                scope(attachmentId!!, bytesSent, bytesTotal)
            }
        }
    }

    /**
     * In upload mode, reports a failed upload through the failure lambda. In download mode, stores
     * status 7 when isCNS is true and 4 otherwise. requestUUID is not read.
     */
    override suspend fun sendAttachment(requestUUID: String, responseCode: Int, responseBody: String?, isCNS: Boolean) {
        val isUpload = when(kind) {
            0 -> {
                false
            }
            1 -> {
                true
            }
            else -> {
                false
            }
        }

        if (isUpload) {
            Logger.d(
                Pair.create("AttachmentRepository", "uploadAttachment"),
                "ATTACHMENT|ATTACHMENT_UPLOAD",
                "error when uploading attachment responseCode: $responseCode - responseBody: $responseBody"
            )

            val attach  = payload as ((Any?) -> Unit)

            // A 403 response selects TAG_FOLDER_ERROR as the second tag; every other response code
            // selects TAG_ATTACHMENT.
            if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                withContext(Dispatchers.Main) {
                    SendAttachmentFailureCoroutine(attach, TAG_UPLOAD, TAG_FOLDER_ERROR)
                }
            }
            else {
                withContext(Dispatchers.Main) {
                    SendAttachmentFailureCoroutine(attach, TAG_UPLOAD, TAG_ATTACHMENT)
                }
            }
        }

        else {
            // Throws NullPointerException when no id was given. After this statement the compiler
            // treats attachmentId as non-null for the call below.
            this.attachmentId!!

            val attachmentStatus = if (isCNS) {
                7
            } else {
                4
            }

            // ItemStatusCoroutine is called while the arguments are evaluated, on the caller's
            // dispatcher. Only the block it returns, cast to a suspend lambda, runs on IO.
            withContext(
                Dispatchers.IO,
                ItemStatusCoroutine(context as Context, attachmentId, attachmentStatus, null) as suspend CoroutineScope.() -> Any?
            )
        }
    }

    /**
     * Upload mode only logs the start. Download mode logs it and stores status 1 when isCNS is
     * true, otherwise 2.
     */
    override suspend fun downloadAttachment(requestUUID: String, isCNS: Boolean) {
        val isUpload = when (kind) {
            0 -> {
                false
            }
            1 -> {
                true
            }
            else -> {
                false
            }
        }

        if (isUpload) {
            Logger.d(
                Pair.create("AttachmentRepository", "uploadAttachment"),
                "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                "uploading started requestUUID = $requestUUID waiting = $isCNS"
            )
        }

        //if attachment is download
        else {
            Logger.d(
                Pair.create("AttachmentRepository", "downloadAttachment"),
                "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                "downloading started requestUUID = $requestUUID waiting = $isCNS"
            )

            this.attachmentId!!

            val attachmentStatus = if (isCNS) {
                1
            } else {
                2
            }

            withContext(
                Dispatchers.IO,
                ItemStatusCoroutine(context as Context, attachmentId, attachmentStatus, null) as suspend CoroutineScope.() -> Any?
            )
        }
    }

    /**
     * Upload mode only logs. Download mode stores status 8 for the attachment. mediaId and
     * requestUUID are not read.
     */
    override suspend fun fetchAttachment(mediaId: Long, requestUUID: String) {
        val isUpload = when (kind) {
            0 -> {
                false
            }
            1 -> {
                true
            }
            else -> {
                false
            }
        }
        //if attachment is upload
        if (isUpload) {
            Logger.d(
                Pair.create("AttachmentRepository", "uploadAttachment"),
                "ATTACHMENT|ATTACHMENT_UPLOAD",
                "cancel uploading"
            )
        }
        //if attachment is download
        else {
            Logger.d(
                Pair.create("AttachmentRepository", "downloadAttachment"),
                "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                "downloading canceled"
            )

            this.attachmentId!!

            withContext(
                Dispatchers.IO,
                ItemStatusCoroutine(context as Context, attachmentId, 8, null) as suspend CoroutineScope.() -> Any?
            )
        }
    }

    /**
     * Upload mode passes attachmentId to the onSuccess lambda on Main. Download mode saves the
     * entity with type 5, reads the row back by attachmentId and may queue a SIP request for its
     * server id.
     */
    override suspend fun deleteAttachment(mediaId: Long, requestUUID: String) {
        val isUpload = when (kind) {
            0 -> {
                false
            }
            1 -> {
                true
            }
            else -> {
                false
            }
        }

        if (isUpload) {
            Logger.d(
                Pair.create("AttachmentRepository", "uploadAttachment"),
                "ATTACHMENT|ATTACHMENT_UPLOAD",
                "attachment successfully uploaded"
            )

            val onSuccess = context as ((Any?) -> Unit)
            withContext(Dispatchers.Main) {
                onSuccess(attachmentId)
            }
        }

        else {
            // This statement-level cast lets the following lines use payload as an
            // AttachmentEntity without repeating the cast.
            payload as AttachmentEntity
            val context = this.context as Context

            // Mark the attachment for deletion
            payload.type = 5L

            // The update is written before the row is read back, so the lookup below sees type 5.
            DatabaseHolder.getInstance(context).attachmentDao().updateAttachment(payload)

            attachmentId!!
            // If no row has this id, nothing is queued.
            val attachment = DatabaseHolder.getInstance(context).attachmentDao().findAttachmentById(attachmentId)

            if (attachment != null) {
                val path = attachment.serverId
                // A null server id or one starting with webchat: is skipped.
                if (path != null && !path.startsWith("webchat:")) {
                    val fetchAttachmentRequest = AttachmentDownloadedSipRequest(context, path)
                    // The request's callback is ResultLogger(0), not this object, so its outcome
                    // never reaches this repository's callbacks.
                    SipManager.getInstance()
                        .addRequest(
                            RequestContext(
                                fetchAttachmentRequest,
                                ResultLogger(0),
                                ResponseResolver(false)
                            )
                        )
                }
            }
        }
    }
}
