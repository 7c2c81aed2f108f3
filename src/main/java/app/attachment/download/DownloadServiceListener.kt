/*
 * Runs process-attachment downloads through the upload service and turns its operation events into
 * database status changes and callback calls. startDownload registers a CloudTransferCallback in
 * pendingCallbacks under the attachment's uploadId, marks the row with status 1 and starts a
 * BinaryDownloadRequest. The handle* overrides are keyed by the same operation id: progress is
 * forwarded, while cancel and error drop the entry. An error also sets status 2 and reports
 * failure. A completed operation is routed by its HTTP status class into background work.
 * pendingCallbacks is the state shared by all of them, and the rest of the class reads and changes
 * only that entry.
 */
package app.attachment.download

import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import android.content.ContentValues
import android.util.Pair
import app.async.tasks.MainThreadCallbackWorker
import app.callback.ProcessDownloadUrlSource
import app.dispatch5.DispatchingCallable
import app.media.FileUtils
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import app.upload.AttachmentCloudService
import app.upload.CloudTransferCallback
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import device2.NetworkComponent
import device2.NetworkManager
import java.io.FileNotFoundException
import java.net.MalformedURLException
import java.util.concurrent.ConcurrentSkipListMap
import net.gotev.uploadservice.BinaryDownloadRequest
import net.gotev.uploadservice.OperationInfo
import net.gotev.uploadservice.ServerResponse
import kotlinx.coroutines.Dispatchers

object DownloadServiceListener : AttachmentCloudService() {
    /**
     * Callbacks for downloads started here, keyed by the operation id, which is the attachment's
     * uploadId. An entry lives from startDownload until cancel, error or a failed start removes
     * it. Each removal runs under the map's monitor.
     */
    @JvmField val pendingCallbacks = ConcurrentSkipListMap<String, CloudTransferCallback>()

    /**
     * A cancel only forgets the callback: the row's status is left as it was and the callback is
     * not told.
     */
    override fun handleCancelled(info: OperationInfo) {
        synchronized(pendingCallbacks) {
            pendingCallbacks.remove(info.operationId)
        }
    }

    override fun handleError(info: OperationInfo, exception: Exception) {
        Logger.e(
            Pair.create("MyBusinessDownloadService", "onErrorTask"),
            exception,
            "MY_BUSINESS|PROCCESS_DOWNLOAD",
            "Error with " + info.operationId
        )
        val processDataProvider = ProcessAttachmentDataProvider.getInstance()
        val item = processDataProvider.getProcessAttachmentByUploadId(info.operationId)
        // With no network, a receiver is registered so downloads can be retried once connectivity
        // returns. Items whose action is FORWARD are skipped here.
        if (!NetworkManager.getInstance().imSendingAvailable()) {
            Logger.d(
                Pair.create("MyBusinessDownloadService", "onErrorTask"),
                "MY_BUSINESS|PROCCESS_DOWNLOAD",
                "listen to network until become available then start retry download attachments"
            )
            if (item != null && ProcessAttachmentItem.ActionEnum.FORWARD.value != item.action) {
                NetworkManager.getInstance()
                    .registerNetworkReceiver(NetworkComponent.MyBusinessManager)
            }
        }
        // Status 2 is the same failure value that reportStartFailure writes, so a failed transfer
        // and a failed start leave the row in one state.
        if (item != null) {
            val updateValues = ContentValues().also { values ->
                values.put("attachment_status", 2)
            }
            ProcessAttachmentDataProvider.getInstance().updateAttachment(item, updateValues)
        }
        synchronized(pendingCallbacks) {
            // remove returns the callback and takes it out of the map in one step, so a second
            // error event for the same id finds nothing and does not notify again.
            pendingCallbacks.remove(info.operationId)?.onTransferFinished(0, info.operationId, false, null)
        }
    }

    override fun handleCompleted(info: OperationInfo, response: ServerResponse) {
        Logger.d(
            Pair.create("MyBusinessDownloadService", "onCompletedTask"),
            "MY_BUSINESS|PROCCESS_DOWNLOAD",
            "Process download completed with [requestID : " + info.operationId + ", body : , HTTP code : " +
                response.httpCode + "]"
        )
        val responseCode = response.httpCode
        val callback = ProcessAttachmentDataProvider.getInstance().getProcessAttachmentByUploadId(
            info.operationId
        )
        // Integer division picks the status class: 204 gives 2 and takes the success branch, while
        // 304 gives 3 and 404 gives 4, and both go to the error branch.
        when (responseCode / 100) {
            2 -> {
                // ProcessStatusTask gets 0 on success and 1 otherwise. Both branches launch on the
                // IO dispatcher of the application-wide scope, so this handler returns without
                // waiting.
                val taskMap = ProcessStatusTask(callback, 0)
                val action = DispatchingCallable(8, this, info)
                SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { MainThreadCallbackWorker(10, action, taskMap).invoke(null) }
            }
            else -> {
                val taskMap = ProcessStatusTask(callback, 1)
                val action = UploadErrorTask(this, info, response, responseCode)
                SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { MainThreadCallbackWorker(10, action, taskMap).invoke(null) }
            }
        }
    }

    override fun handleProgress(info: OperationInfo) {
        // Uses get rather than remove, so the callback stays registered through every progress
        // event.
        val callback = pendingCallbacks[info.operationId]
        callback?.onTransferProgress(info.completedBytes, info.totalBytes, info.operationId)
    }

    fun startDownload(processAttachment: ProcessAttachmentItem?, callback: CloudTransferCallback) {
        if (processAttachment == null) {
            Logger.e(
                Pair.create("MyBusinessDownloadService", "downloadProcess"),
                "MY_BUSINESS|PROCCESS_DOWNLOAD",
                " process attachment is null"
            )
            return
        }
        // The uploadId is reused as the download request id, which is why later events can find
        // both the row and the callback by operationId.
        val requestId = processAttachment.uploadId
        // There are two duplicate checks. The first looks at this listener's own map, and the
        // second at the cloud queue, keyed by uploadId together with processUUID.
        if (pendingCallbacks.containsKey(requestId)) {
            Logger.i(
                Pair.create("MyBusinessDownloadService", "downloadProcess"),
                "MY_BUSINESS|PROCCESS_DOWNLOAD",
                " attachment already in the queue"
            )
            return
        }
        if (existOperationInQueue(requestId, processAttachment.processUUID)) {
            Logger.i(
                Pair.create("MyBusinessDownloadService", "downloadProcess"),
                "MY_BUSINESS|PROCCESS_DOWNLOAD",
                " attachment already in the cloud queue"
            )
            return
        }
        try {
            // The callback is registered before the request starts, so events that arrive early
            // can already find it by id.
            synchronized(pendingCallbacks) {
                pendingCallbacks.put(requestId, callback)
            }
            // Variant 0 is posted before the request is built, and variant 1 only after
            // startOperation returns without throwing.
            postToMainThread(UploadCallbackRunnable(callback, requestId, 0))
            addOperationToQueue(requestId, processAttachment.processUUID)
            val updateValues = ContentValues().also { values ->
                values.put("attachment_status", 1)
            }
            val processDataProvider = ProcessAttachmentDataProvider.getInstance()
            val sdkState = SdkEnvironment.sdkState
            // Status 1 is written before the request exists; every catch branch sets it to 2 so a
            // failed start does not leave the row at 1.
            processDataProvider.updateAttachment(processAttachment, updateValues)
            val context = sdkState.context
            val path = AppStorage.dottedAppId
            val fileStorage = SecureFileStorage()
            // Sends a GET whose body is written to attachmentPath. The completed file is kept, and
            // the request is retried up to 3 times. Its Content-Type header is guessed from that
            // same path.
            BinaryDownloadRequest(
                context,
                requestId,
                fileStorage,
                ProcessDownloadUrlSource(processAttachment)
            ).addHeader("Content-Type", FileUtils.getMimeType(processAttachment.attachmentPath))
                .setMethod("GET")
                .setFileToDownload(context, processAttachment.attachmentPath)
                .setAutoDeleteSuccessfullyCompletedFiles(false)
                .setUsesFixedLengthStreamingMode(true)
                .setMaxRetries(3)
                .setDelegate(statusDelegate)
                .startOperation()
            postToMainThread(UploadCallbackRunnable(callback, requestId, 1))
        } catch (exception: MalformedURLException) {
            Logger.e(
                Pair.create("MyBusinessDownloadService", "downloadProcess"),
                exception,
                "MY_BUSINESS|PROCCESS_DOWNLOAD",
                " an error occurred while downloading process"
            )
            // Undoes the queue entry and callback registration, then reports the failure to the
            // callback.
            removeOperation(requestId)
            // Removing the entry lets a later startDownload for the same uploadId pass the
            // duplicate check again.
            synchronized(pendingCallbacks) {
                pendingCallbacks.remove(requestId)
            }
            reportStartFailure(processAttachment, callback)
        } catch (exception: FileNotFoundException) {
            Logger.e(
                Pair.create("MyBusinessDownloadService", "downloadProcess"),
                exception,
                "MY_BUSINESS|PROCCESS_DOWNLOAD",
                " an error occurred while downloading process"
            )
            // Same rollback as for MalformedURLException: the queue entry and callback are
            // removed, then the row is marked failed.
            removeOperation(requestId)
            synchronized(pendingCallbacks) {
                pendingCallbacks.remove(requestId)
            }
            reportStartFailure(processAttachment, callback)
        } catch (exception: IllegalArgumentException) {
            Logger.e(
                Pair.create("MyBusinessDownloadService", "downloadProcess"),
                exception,
                "MY_BUSINESS|PROCCESS_DOWNLOAD",
                " Missing some arguments"
            )
            removeOperation(requestId)
            synchronized(pendingCallbacks) {
                pendingCallbacks.remove(requestId)
            }
            reportStartFailure(processAttachment, callback)
        } catch (exception: SecurityException) {
            Logger.e(
                Pair.create("MyBusinessDownloadService", "downloadProcess"),
                exception,
                "MY_BUSINESS|PROCCESS_DOWNLOAD",
                " Security exception"
            )
            removeOperation(requestId)
            synchronized(pendingCallbacks) {
                pendingCallbacks.remove(requestId)
            }
            reportStartFailure(processAttachment, callback)
        }
    }

    /**
     * Called directly on the thread that called startDownload, unlike the start notifications,
     * which are posted to the main thread. It writes status 2 first and then reports failure with
     * the same arguments handleError uses.
     */
    private fun reportStartFailure(processAttachment: ProcessAttachmentItem, callback: CloudTransferCallback) {
        val updateValues = ContentValues().also { values ->
            values.put("attachment_status", 2)
        }
        ProcessAttachmentDataProvider.getInstance().updateAttachment(processAttachment, updateValues)
        callback.onTransferFinished(0, processAttachment.uploadId, false, null)
    }
}
