/*
 * Handles the cloud-transfer events of one process upload for a MyBusinessManager. On
 * onTransferStarted, which its log labels as completion, a non-blank request id is passed to
 * ProcessTask kind 0. That task runs on an IO coroutine of the application scope and sends the
 * ProcessUpdate request. onTransferFinished is the failure path: it notifies every registered
 * listener on the main thread and dispatches a MyBusinessProcessUploadFailure event. Progress is
 * ignored and status changes are only logged.
 */
package app.mybusiness

import android.content.Context
import android.util.Pair

import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessUploadFailure
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider
import com.dormeren.smartms.lib.logger.Logger

import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.ProcessFailureNotifier
import app.process.ProcessListenerRegistry
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager
import tasks.BackgroundTaskRunner
import app.concurrent.MainThreadExecutor
import app.upload.CloudTransferCallback
import app.media.StringUtil

import java.util.HashSet
import kotlinx.coroutines.CoroutineScope

/**
 * Kind 0 takes the manager from this callback to build its ProcessCallback; context is passed to
 * the task separately as primary.
 */
class ProcessUploadCallback(
        val manager: MyBusinessManager,
        val context: Context
) : CloudTransferCallback {

    override fun onTransferStarted(totalSize: Long, requestUUID: String?) {
        Logger.d(Pair.create("MyBusinessManager", "uploadProcess"), "MY_BUSINESS_PROCESS",
                "onCompleted : [requestUUID = $requestUUID, totalSize = $totalSize]")
        // With a blank id no task is launched and nothing is reported to listeners.
        if (StringUtil.isBlank(requestUUID)) {
            Logger.e(Pair.create("MyBusinessManager", "uploadProcess"), "MY_BUSINESS_PROCESS",
                    "onCompleted : UploadUUID is null!")
            return
        }
        // This argument order puts this callback in secondary, the context in primary and the id
        // in tertiary, which is where kind 0 casts them from.
        val task = ProcessTask(this, context, 0, requestUUID)
        val resultHandler: () -> Unit = {} // ProcessTask kind 0 does all the work; nothing is left for the main thread
        val scope = SdkEnvironment.mApplicationCoroutineScope
        scope.launch(Dispatchers.IO, block = BackgroundTaskRunner(task, resultHandler, null, 10) as suspend CoroutineScope.() -> Unit)
    }

    override fun onTransferProgress(uploadedSize: Long, totalSize: Long, requestUUID: String?) {}

    override fun onStatusChanged(requestUUID: String?, isInfected: Boolean) {
        Logger.d(Pair.create("MyBusinessManager", "uploadProcess"), "MY_BUSINESS_PROCESS",
                "onStarted : [requestUUID = $requestUUID]")
    }

    override fun onTransferFinished(responseCode: Int, requestUUID: String?, isInfected: Boolean, responseBody: String?) {
        Logger.w(Pair.create("MyBusinessManager", "uploadProcess"), "MY_BUSINESS_PROCESS",
                "onError with uploadUUID = $requestUUID")
        // The lookup runs even for a null or blank id. When no attachment matches, the method only
        // logs the warning above.
        val item = ProcessAttachmentDataProvider.getInstance().getProcessAttachmentByUploadId(requestUUID)
        if (item != null) {
            Logger.e(Pair.create("MyBusinessManager", "uploadProcess"), "MY_BUSINESS_PROCESS",
                    "There is no Process attachment in DB with UploadUUID : $requestUUID")
            val registry = ProcessListenerRegistry.getInstance()
            val processUUID = item.processUUID
            val name = ProcessAttachmentItem.ActionEnum.getName(item.action)
            // One ProcessFailureNotifier per listener is posted to the main thread, carrying the
            // stored process id and the action name.
            for (listener in registry.listeners as HashSet<OnProcessUpdateListener>) {
                MainThreadExecutor.post(ProcessFailureNotifier(listener, context, processUUID, name, 4))
            }

            // The event carries the same process id and action name as the listener notifications.
            ProcessManager.dispatchEvent(
                    MyBusinessProcessUploadFailure(
                            item.processUUID,
                            ProcessAttachmentItem.ActionEnum.getName(item.action)
                    )
            )

        }
    }
}
