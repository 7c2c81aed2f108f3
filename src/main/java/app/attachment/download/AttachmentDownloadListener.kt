/*
 * Tracks attachment downloads run through OperationService and forwards each progress, completion,
 * error and cancel event to the CloudTransferCallback stored under that operation id in
 * pendingDownloads. Completion, error and cancel remove the callback from the map, while progress
 * only reads it. localAttachments holds OperationParams under the same ids and is consulted only
 * when a completion has a non-2xx code. A matching unreachable code then schedules an
 * AttachmentStatusTask. One shared instance lives in the companion object, and
 * cancelDownloadAttachment stops a download by id.
 */
package app.attachment.download

import com.dormeren.smartms.R

import android.util.Pair
import app.async.tasks.MainThreadCallbackWorker
import app.media.StringUtil
import app.upload.AttachmentCloudService
import app.upload.CloudTransferCallback
import app.upload.OperationParams
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import java.io.UnsupportedEncodingException
import java.util.concurrent.ConcurrentSkipListMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.gotev.uploadservice.OperationInfo
import net.gotev.uploadservice.OperationService
import net.gotev.uploadservice.ServerResponse

class AttachmentDownloadListener : AttachmentCloudService() {
    /**
     * Callbacks keyed by operation id. Compound get-then-call and remove-then-call steps lock on
     * this map object itself, so a lookup and its callback run without a removal between them.
     */
    @JvmField
    val pendingDownloads = ConcurrentSkipListMap<String, CloudTransferCallback?>()
    /**
     * Attachment parameters keyed by operation id. An entry is dropped on error, on a cancel
     * request, or on a failed completion that finds it.
     */
    val localAttachments = ConcurrentSkipListMap<String, OperationParams>()

    /**
     * The `!!` makes a null operationInfo throw before anything is logged. The callback, if
     * present, gets completed and total bytes while the map lock is held.
     */
    override fun handleProgress(operationInfo: OperationInfo?) {
        Logger.d(Pair.create("AttachmentDownloadService", "onProgressTask"), "ATTACHMENT|ATTACHMENT_DOWNLOAD", "operationInfo.getUploadId(): " + operationInfo!!.operationId)
        synchronized(pendingDownloads) {
            pendingDownloads.get(operationInfo.operationId)?.let {
                Logger.d(Pair.create("AttachmentDownloadService", "onProgressTask"), "ATTACHMENT|ATTACHMENT_DOWNLOAD", "[operationInfo.getCompletedBytes(): " + operationInfo.completedBytes.toString() + ", operationInfo.getTotalBytes(): " + operationInfo.totalBytes.toString() + "]")
                it.onTransferProgress(operationInfo.completedBytes, operationInfo.totalBytes, operationInfo.operationId)
            }
        }
    }

    /**
     * Success is judged by HTTP class. For example, 204 / 100 = 2 takes the success path, while
     * 404 / 100 = 4 takes the failure path.
     */
    override fun handleCompleted(operationInfo: OperationInfo?, serverResponse: ServerResponse?) {
        var str: String? = null
        val bArr = serverResponse!!.body
        val i = serverResponse.httpCode
        val totalBytes = operationInfo!!.totalBytes
        val completedBytes = operationInfo.completedBytes
        // The body is decoded only for the log line and for the failure callback. A null body
        // leaves str null.
        if (bArr != null) {
            try {
                str = String(bArr, charset("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
            }
        }
        Logger.d(Pair.create("AttachmentDownloadService", "onCompletedTask"), "ATTACHMENT|ATTACHMENT_DOWNLOAD", "Download completed [requestID : " + operationInfo.operationId + ", HTTP code : " + i + ", totalBytes : " + totalBytes + ", uploadBytes = " + completedBytes + ", responseBody = " + str + ", getBodyAsString = " + serverResponse.bodyAsString + "]")
        // On a 2xx code the callback is removed and notified through onTransferStarted with the
        // total byte count. localAttachments is left as it is on this path.
        if (i / 100 == 2) {
            synchronized(pendingDownloads) {
                pendingDownloads.remove(operationInfo.operationId)?.onTransferStarted(operationInfo.totalBytes, operationInfo.operationId)
            }
        } else {
            val uuid = operationInfo.operationId
            Logger.d(Pair.create("AttachmentDownloadService", "handleDownloadAttachmentError"), "ATTACHMENT|ATTACHMENT_UPLOAD", "HTTP response [Code : $i ]")
            // A blank id skips the attachment lookup, but the callback is still finished below.
            if (!StringUtil.isBlank(uuid)) {
                val data = localAttachments.get(uuid)
                if (data != null) {
                    // The entry is dropped whether or not the code matches the unreachable
                    // resource.
                    synchronized(localAttachments) { localAttachments.remove(uuid) }
                    // The code is compared with the integer resource msg_attachments_unreachable,
                    // read from the SDK context.
                    if (i == SdkEnvironment.sdkState.context.resources.getInteger(R.integer.msg_attachments_unreachable)) {
                        Logger.d(Pair.create("AttachmentDownloadService", "handleDownloadAttachmentError"), "ATTACHMENT|ATTACHMENT_UPLOAD", "localAttachmentId : " + data.attachmentUUID)
                        // The worker runs on the application scope's IO dispatcher.
                        // SwitchSupplier(0) only touches this class's shared instance.
                        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { MainThreadCallbackWorker(10, SwitchSupplier(0), AttachmentStatusTask(0, data)).invoke(null) }
                    }
                }
            }
            synchronized(pendingDownloads) {
                // Every failed completion ends the callback with the HTTP code, the id, whether
                // the code equals maxConcurrentOperations, and the decoded body.
                pendingDownloads.remove(operationInfo.operationId)?.onTransferFinished(i, operationInfo.operationId, i == maxConcurrentOperations, str)
            }
        }
    }

    /**
     * The callback is finished with code 0, false and no body, and the attachment entry is
     * dropped. A null exception throws at the `!!`.
     */
    override fun handleError(operationInfo: OperationInfo?, iOException: Exception?) {
        Logger.e(Pair.create("AttachmentDownloadService", "onErrorTask"), iOException!!, "ATTACHMENT|ATTACHMENT_DOWNLOAD", "Error with " + operationInfo!!.operationId)
        synchronized(pendingDownloads) { pendingDownloads.remove(operationInfo.operationId)?.onTransferFinished(0, operationInfo.operationId, false, null) }
        synchronized(localAttachments) { localAttachments.remove(operationInfo.operationId) }
    }

    override fun handleCancelled(operationInfo: OperationInfo?) {
        Logger.d(Pair.create("AttachmentDownloadService", "onCancelledTask"), "ATTACHMENT|ATTACHMENT_DOWNLOAD", "uploadId = " + operationInfo!!.operationId)
        // The callback is read and notified outside the lock, then removed under it.
        pendingDownloads.get(operationInfo.operationId)?.onTransferFinished(0, operationInfo.operationId, false, null)
        synchronized(pendingDownloads) { pendingDownloads.remove(operationInfo.operationId) }
    }

    /**
     * A null or blank id does nothing. pendingDownloads is not touched here.
     */
    fun cancelDownloadAttachment(str: String?) {
        if (!StringUtil.isBlank(str)) {
            Logger.d(Pair.create("AttachmentDownloadService", "cancelDownloadAttachment"), "ATTACHMENT|ATTACHMENT_DOWNLOAD", "uploadId = $str")
            synchronized(localAttachments) { localAttachments.remove(str) }
            if (StringUtil.isBlank(str)) {
                Logger.w(Pair.create("AttachmentDownloadService", "removeAttachment"), "ATTACHMENT|ATTACHMENT_DOWNLOAD", "uploadUUID is null")
            } else {
                OperationService.stopDownload(str)
            }
        }
    }

    companion object {
        /**
         * Created when the companion object is first used. SwitchSupplier(0) reads it.
         */
        val instance = AttachmentDownloadListener()
    }
}
