/*
 * Reacts to the cloud-transfer events of one process download. When onTransferStarted fires with a
 * non-blank request id, BackgroundTaskRunner runs a ProcessDownloadAction on an IO coroutine in
 * SdkEnvironment's application scope. That action gets this callback and the constructor's process
 * id, action and attachment item, and its result goes to an ActionDispatcher. onTransferFinished
 * is handled as the error path: it finds the stored attachment by request id and reports failure
 * to the registered listeners and to the process event bus. Progress and status events are
 * ignored.
 */
package app.mybusiness

import android.content.Context
import android.util.Pair

import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessDownloadFailure
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider
import com.dormeren.smartms.lib.logger.Logger

import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.ProcessFailureNotifier
import app.process.ProcessListenerRegistry
import app.mybusiness.process.ProcessDownloadAction
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager
import tasks.BackgroundTaskRunner
import app.concurrent.MainThreadExecutor
import app.upload.CloudTransferCallback
import app.media.StringUtil
import app.messaging2.ActionDispatcher

import java.util.HashSet
import kotlinx.coroutines.CoroutineScope

/**
 * processUUID, action and attachmentItem describe this download and are handed unchanged to
 * ProcessDownloadAction together with this callback.
 */
class ProcessDownloadCallback(
        val manager: MyBusinessManager,
        val context: Context,
        val processUUID: String?,
        val action: Int,
        val attachmentItem: ProcessAttachmentItem?
) : CloudTransferCallback {


    override fun onTransferStarted(totalSize: Long, requestUUID: String?) {
        Logger.d(Pair.create("MyBusinessManager", "downloadProcess"), "MY_BUSINESS|PROCCESS_DOWNLOAD",
                "onCompleted with [requestUUID : $requestUUID, totalSize : $totalSize]")
        // A blank id leaves nothing to hand on, so the method logs and returns without launching
        // any work, and no failure reaches the listeners on this path.
        if (StringUtil.isBlank(requestUUID)) {
            Logger.e(Pair.create("MyBusinessManager", "downloadProcess"), "MY_BUSINESS_PROCESS",
                    "requestUUID is null!")
            return
        }

        // The downloaded process is handled on a background coroutine of the application scope
        val downloadAction = ProcessDownloadAction(this, requestUUID, context, processUUID, action, attachmentItem)
        // The result of the action is delivered through this ActionDispatcher built from the same
        // context.
        val resultHandler = ActionDispatcher(context, 8)
        val scope = SdkEnvironment.mApplicationCoroutineScope
        // The runner is cast to a suspend block so that launch accepts it, which runs the action
        // on Dispatchers.IO rather than on the thread that delivered this event.
        scope.launch(Dispatchers.IO, block = BackgroundTaskRunner(downloadAction, resultHandler, null, 11) as suspend CoroutineScope.() -> Unit)
    }

    /**
     * Download progress is not tracked.
     */
    override fun onTransferProgress(uploadedSize: Long, totalSize: Long, requestUUID: String?) {
    }

    override fun onTransferFinished(responseCode: Int, requestUUID: String?, isInfected: Boolean, responseBody: String?) {
        // Every finish event is treated as a failure here, but listeners and the event bus hear of
        // it only when the request id is non-blank and a stored attachment matches it.
        Logger.w(Pair.create("MyBusinessManager", "downloadProcess ERROR"), "MY_BUSINESS",
                "An error occurred while dowloading process preview, responseBody : $responseBody")

        if (!StringUtil.isBlank(requestUUID)) {
            val item = ProcessAttachmentDataProvider.getInstance().getProcessAttachmentByUploadId(requestUUID)
            if (item != null) {
                val registry = ProcessListenerRegistry.getInstance()
                // The process id and action name come from the stored attachment, not from the
                // constructor's processUUID and action, so the report names whatever process the
                // database links to this request id.
                val itemProcessUUID = item.processUUID
                val name = ProcessAttachmentItem.ActionEnum.getName(item.action)
                // Each registered listener gets its own ProcessFailureNotifier posted to the main
                // thread, in the set's iteration order, which a HashSet does not fix.
                for (listener in registry.listeners as HashSet<OnProcessUpdateListener>) {
                    MainThreadExecutor.post(ProcessFailureNotifier(listener, context, itemProcessUUID, name, 7))
                }
                // The event is dispatched right after the notifiers are posted, so event
                // subscribers may see it before the main-thread listener calls run.
                ProcessManager.dispatchEvent(
                        MyBusinessProcessDownloadFailure(
                                item.processUUID,
                                ProcessAttachmentItem.ActionEnum.getName(item.action)
                        )
                )
            }
        }
    }

    override fun onStatusChanged(requestUUID: String?, isInfected: Boolean) {

    }

}
