/*
 * Handles the cloud-transfer events of a template preview download. On start it launches
 * ProcessTask kind 2, which unzips fileName into a folder named after processUUID, and a
 * CallbackDispatcher passes the result to the optional STWOperationCallback. On finish it logs the
 * error and, when a callback exists, notifies it through LogHelper.notifyError. Progress and
 * status events are ignored.
 */
package app.mybusiness

import android.util.Pair

import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError
import logging.LogHelper
import com.dormeren.smartms.lib.logger.Logger

import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.dispatch2.CallbackDispatcher
import tasks.BackgroundTaskRunner
import app.upload.CloudTransferCallback
import kotlinx.coroutines.CoroutineScope

/**
 * callback may be null; in that case a failed download is only logged.
 */
class TemplatePreviewCallback(
    val manager: MyBusinessManager,
    val processUUID: String?,
    val fileName: String?,
    val callback: STWOperationCallback<MyBusinessError>?
) : CloudTransferCallback {

    override fun onTransferStarted(totalSize: Long, requestUUID: String?) {
        Logger.d(
            Pair.create("MyBusinessManager", "downloadTemplatePreview"), "MY_BUSINESS_PROCESS",
            "download template preview process file with [ processUUID : $processUUID] successfully downloaded"
        )
        // The downloaded archive is unzipped on a background coroutine
        val task = ProcessTask(this, processUUID, fileName, 2, false)
        // The dispatcher holds the caller's callback, so the unzip result reaches it without
        // passing through this object.
        val resultHandler = CallbackDispatcher(callback, 18)
        val scope = SdkEnvironment.mApplicationCoroutineScope
        scope.launch(Dispatchers.IO, block = BackgroundTaskRunner(task, resultHandler, null, 11) as suspend CoroutineScope.() -> Unit)
    }

    override fun onTransferFinished(
        responseCode: Int,
        requestUUID: String?,
        isInfected: Boolean,
        responseBody: String?
    ) {
        Logger.e(
            Pair.create("MyBusinessManager", "downloadTemplatePreview"),
            "MY_BUSINESS_PROCESS",
            "download template preview process file with [processUUID : $processUUID, " +
                    "responseCode : $responseCode, responseBody : $responseBody, isInfected : $isInfected] download error"
        )
        if (callback != null) {
            // The error code 2 and the message are passed on as they are, and nothing is retried.
            LogHelper.notifyError(2, "download process preview failed", callback)
        }
    }

    override fun onTransferProgress(uploadedSize: Long, totalSize: Long, requestUUID: String?) {
    }

    override fun onStatusChanged(requestUUID: String?, isInfected: Boolean) {

    }

}
