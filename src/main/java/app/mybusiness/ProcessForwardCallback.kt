/*
 * Receives cloud-transfer events for the process-forward flow, where taskType picks one of two
 * roles: 0 downloads a process PDF and any other value uploads a process zip. On start, the PDF
 * role runs a ProcessPdfUriCallable and the zip role runs ProcessTask kind 1. Each runs through
 * BackgroundTaskRunner on an IO coroutine, with a CallbackDispatcher that receives the result. On
 * finish, both roles log the error, delete the stored attachment, call the ProcessForwardManager's
 * failure callback and clear its current process. How owner is cast depends on taskType: it is the
 * manager itself for 0 and a BaseAsyncTask holding the manager otherwise.
 */
package app.mybusiness

import android.util.Pair

import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider
import com.dormeren.smartms.lib.logger.Logger

import app.dispatch5.ProcessPdfUriCallable
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.dispatch2.CallbackDispatcher
import tasks.BackgroundTaskRunner
import app.upload.CloudTransferCallback
import app.media.StringUtil
import app.task.BaseAsyncTask
import kotlinx.coroutines.CoroutineScope

/**
 * owner must match taskType: with 0 it is cast straight to ProcessForwardManager, and with any
 * other value to BaseAsyncTask, whose reference yields the manager. A mismatch throws
 * ClassCastException.
 */
class ProcessForwardCallback(
        val owner: Any?,
        val processAttachmentItem: ProcessAttachmentItem?,
        val taskType: Int
) : CloudTransferCallback {

    private fun reportTotalProgress(uploadedSize: Long, totalSize: Long, requestUUID: String?) {}

    private fun reportStatus(requestUUID: String?, isInfected: Boolean) {}

    private fun reportProgress(uploadedSize: Long, totalSize: Long, requestUUID: String?) {}

    private fun reportStatusChange(requestUUID: String?, isInfected: Boolean) {}

    override fun onTransferStarted(totalSize: Long, requestUUID: String?) {
        // Worked case: taskType 0 takes the PDF branch, while 1, 2 or -1 all take the zip-upload
        // branch.
        when (taskType) {
            0 -> {
                Logger.d(Pair.create("ProcessForwardManager", "downloadPDF"), "MY_BUSINESS|PROCCESS_DOWNLOAD",
                        "onCompleted : onPdfDownloadCompleted with [requestUUID : $requestUUID, totalSize : $totalSize]")
                // ProcessPdfUriCallable gets this callback and the request id, and its result
                // comes back through a CallbackDispatcher that also holds this callback.
                val downloadTask = ProcessPdfUriCallable(this, requestUUID)
                val resultHandler = CallbackDispatcher(this, 16)
                val scope = SdkEnvironment.mApplicationCoroutineScope
                scope.launch(Dispatchers.IO, block = BackgroundTaskRunner(downloadTask, resultHandler, null, 11) as suspend CoroutineScope.() -> Unit)
            }
            else -> {
                Logger.d(Pair.create("ProcessForwardManager", "uploadProcessZip"), "MY_BUSINESS_PROCESS",
                        "onCompleted with [requestUUID = $requestUUID, totalSize = $totalSize]")
                // A blank upload id cannot be matched to a stored attachment, so the upload is
                // dropped: the manager's failure callback is invoked, if set, and
                // currentProcessUUID is cleared.
                if (StringUtil.isBlank(requestUUID)) {
                    Logger.e(Pair.create("ProcessForwardManager", "uploadProcessZip"), "MY_BUSINESS_PROCESS",
                            "onCompleted : UploadUUID is null!")

                    val holder = owner as BaseAsyncTask
                    if ((holder.reference.get() as ProcessForwardManager).callback != null) {
                        (holder.reference.get() as ProcessForwardManager).callback?.onFailed()
                    }
                    (holder.reference.get() as ProcessForwardManager).currentProcessUUID = null
                } else {
                    // ProcessTask kind 1 receives this callback, the request id and
                    // processAttachmentItem as primary. It finds the attachment by id, sends
                    // GenerateProcessPdf and then deletes processAttachmentItem from the database.
                    val task = ProcessTask(this, requestUUID, processAttachmentItem, 1, false)
                    val resultHandler = CallbackDispatcher(this, 17)
                    val scope = SdkEnvironment.mApplicationCoroutineScope
                    scope.launch(Dispatchers.IO, block = BackgroundTaskRunner(task, resultHandler, null, 11) as suspend CoroutineScope.() -> Unit)

                }
            }
        }
    }

    /**
     * Both roles treat this event as failure and run the same steps in order: log, delete the
     * stored attachment record, call the manager's failure callback, then clear
     * currentProcessUUID.
     */
    override fun onTransferFinished(responseCode: Int, requestUUID: String?, isInfected: Boolean, responseBody: String?) {
        when (taskType) {
            0 -> {
                Logger.e(Pair.create("ProcessForwardManager", "downloadPDF"), "MY_BUSINESS_PROCESS",
                        "onError : processPDfDownload Failed with requestUUID : $requestUUID, " +
                                "responseCode : $responseCode, responseBody : $responseBody, isInfected : $isInfected")
                // The record removed is the item given to the constructor, not one looked up by
                // requestUUID.
                ProcessAttachmentDataProvider.getInstance().deleteProcessAttachment(processAttachmentItem)
                (owner as ProcessForwardManager).apply {
                    this.callback?.onFailed()
                    this.currentProcessUUID = null
                }
            }
            else -> {
                Logger.e(Pair.create("ProcessForwardManager", "uploadProcessZip"), "MY_BUSINESS_PROCESS",
                        "onError with requestUUID = $requestUUID, responseCode = $responseCode, responseBody = $responseBody, " +
                                "isInfected : $isInfected")
                ProcessAttachmentDataProvider.getInstance().deleteProcessAttachment(processAttachmentItem)
                // Same cleanup as the PDF role, except that the manager is reached through the
                // BaseAsyncTask's reference.
                val holder = owner as BaseAsyncTask
                if ((holder.reference.get() as ProcessForwardManager).callback != null) {
                    (holder.reference.get() as ProcessForwardManager).callback?.onFailed()
                }
                (holder.reference.get() as ProcessForwardManager).currentProcessUUID = null
            }
        }
    }

    /**
     * Status and progress events are ignored in both roles.
     */
    override fun onStatusChanged(requestUUID: String?, isInfected: Boolean) {}

    override fun onTransferProgress(uploadedSize: Long, totalSize: Long, requestUUID: String?) {}
}
