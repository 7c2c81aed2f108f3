package app.contact.tasks

import android.content.Context
import android.util.Pair
import account.AccountManager
import core.SdkEnvironment
import app.upload.CloudTransferCallback
import app.galnelia.AttachmentSyncTask
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.logger.Logger
import java.net.HttpURLConnection.HTTP_OK
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles one sync attachment download. Success passes the file to the owning SyncTask, and a
 * non-200 error drops the task's sync entry.
 */
class AttachmentDownloadCallback(
    private val syncTask: SyncTask,
    private val taskId: Long,
    private val userChannelId: String,
    private val context: Context
) : CloudTransferCallback {

    override fun onTransferStarted(totalBytes: Long, requestUUID: String) {
        // Authentication is checked again at completion because the transfer can finish after
        // sign-out. Returning here leaves the downloaded file unprocessed.
        if (!AccountManager.isUserAuthenticated(SdkEnvironment.sdkState.context)) {
            Logger.i(
                Pair.create("BaseSyncTask", "doSync"),
                "SYNC",
                "abort sync file downloaded task since user is not authenticated"
            )
            return
        }

        // Handle the downloaded file off the main thread, then pass the result back to the task
        val task = { AttachmentSyncTask(syncTask, requestUUID, taskId, userChannelId, 1)() }
        val onResult = { _: Any? -> syncTask.syncData(context) }
        // Kind 1 moves the file into the sync queue; the sync then runs again to process it.
        // Both steps run in the same IO coroutine, so the
        // result callback is never on the main thread.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            onResult(task())
        }
    }

    override fun onTransferFinished(
        errorCode: Int,
        requestUUID: String?,
        isInfected: Boolean,
        msg: String?
    ) {
        Logger.e(
            Pair.create("BaseSyncTask", "doSync"),
            "SYNC",
            "could not download attachment with id : $requestUUID, isInfected : $isInfected, responseCode : $errorCode, responseBody : $msg"
        )

        // Only a code other than 200 deletes the sync row and calls handleFailure. An error
        // reported with 200 is only logged.
        if (errorCode != HTTP_OK) {
            DataProvider.getInstance().localDao.deleteSync(taskId)
            syncTask.handleFailure()
        }
    }

    override fun onTransferProgress(current: Long, total: Long, requestUUID: String) {
    }

    override fun onStatusChanged(requestUUID: String, pending: Boolean) {
    }
}
