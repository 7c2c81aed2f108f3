package app.contact.tasks

import android.content.Context
import android.util.Pair
import account.AccountManager
import core.SdkEnvironment
import app.di.PreferenceStore
import scheduler.TaskScheduler
import app.template.download.TaskExecutor
import com.dormeren.smartms.lib.core.exception.RequestException
import com.dormeren.smartms.lib.core.exception.ResponseException
import com.dormeren.smartms.lib.core.network.sip.request.incoming.ReceiveTaskException
import com.dormeren.smartms.lib.logger.Logger
import java.util.ArrayList
import app.attachment.download.AttachmentDownloadListener
import app.giphy.util.ContactsUpdater
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import com.dormeren.smartms.lib.core.data.sync.item.SyncItem
import net.gotev.uploadservice.BinaryDownloadRequest
import net.gotev.uploadservice.http.CallbackUrlSource
import java.io.File
import java.util.UUID

/**
 * Base for scheduled sync jobs. Subclasses supply the runner, name, priority, request execution
 * and failure handling.
 */
abstract class SyncTask(@JvmField val context: Context) {

    open fun syncData(context: Context) {
        val appInstance = SdkEnvironment.sdkState
        // A missing flag defaults to true, so sync is skipped only when false has been stored
        // explicitly.
        if (!PreferenceStore.getPreferences(appInstance.context).getBoolean("MIGRATION_PROCESS_COMPLETED", true)) {
            Logger.i(
                Pair.create("BaseSyncTask", "syncData"),
                "SYNC",
                "abort task since database is upgrading"
            )
            return
        }

        val runner = taskRunner
        if (runner == null) {
            Logger.e(
                Pair.create("BaseSyncTask", "syncData"),
                "SYNC",
                "TaskRunner is null, please provide a non-null Task"
            )
            return
        }

        if (!AccountManager.isUserAuthenticated(appInstance.context)) {
            Logger.i(
                Pair.create("BaseSyncTask", "syncData"),
                "SYNC",
                "abort task since user is not authenticated"
            )
            return
        }

        runner.setActive(false)
        val name = taskName
        // These guards are checked only when scheduling. The deferred doSync call is not
        // re-guarded here.
        runner.schedule(
            priority,
            1000L,
            0L,
            { doSync(context, false) },
            name
        )
    }

    /**
     * The sync engine ("BaseSyncTask" doSync): runs this task's pending sync rows ([items], oldest
     * first). A row still to be downloaded (for_download; its path is the attachment's server id)
     * is fetched into the sync directory under a fresh request id through the attachment download
     * service, once per row while this process runs; AttachmentDownloadCallback then stores the
     * file on the row and calls syncData again. A row whose file is there is read (secure storage)
     * and handed to parseAndSaveData with a TaskExecutor on this task, which ends the row
     * (finishSyncItem / finishSyncItemWithError); a missing file or a parse failure ends it with
     * an error and drops it, as a failed download does. [isRetry] plays no part in the engine.
     */
    open fun doSync(context: Context, @Suppress("UNUSED_PARAMETER") isRetry: Boolean) {
        val rows = items ?: return
        for (row in rows) {
            val item = row as? SyncItem ?: continue
            if (item.isForDownload) {
                downloadSyncFile(context, item)
                continue
            }
            val executor = TaskExecutor(this)
            val content = item.filePath?.let { SecureFileStorage().readContent(it) }
            if (content == null) {
                Logger.w(Pair.create("BaseSyncTask", "startProcessingFile"), "SYNC", "no content for sync item with id : ${item.id}")
                executor.finishSyncItemWithError(item.id, true)
                continue
            }
            try {
                parseAndSaveData(item.id, content, executor)
            } catch (e: Exception) {
                Logger.e(Pair.create("BaseSyncTask", "startProcessingFile"), e, "SYNC", "could not process sync item with id : ${item.id}")
                executor.finishSyncItemWithError(item.id, true)
            }
        }
    }

    /**
     * Downloads the file of a for_download row: GET <base>/attachment_download/<server id> into
     * <sync dir>/<request id>, through AttachmentDownloadListener (its pending map finds the
     * AttachmentDownloadCallback by request id, its status delegate drives the transfer).
     */
    private fun downloadSyncFile(context: Context, item: SyncItem) {
        val serverId = item.filePath
        if (serverId.isNullOrEmpty()) {
            TaskExecutor(this).finishSyncItemWithError(item.id, true)
            return
        }
        // A row already being fetched is not fetched a second time.
        synchronized(downloadingSyncIds) {
            if (!downloadingSyncIds.add(item.id)) return
        }
        val requestUUID = UUID.randomUUID().toString()
        val service = AttachmentDownloadListener.instance
        synchronized(service.pendingDownloads) {
            service.pendingDownloads[requestUUID] = AttachmentDownloadCallback(this, item.id, serverId, context)
        }
        try {
            BinaryDownloadRequest(context, requestUUID, SecureFileStorage(), CallbackUrlSource { ContactsUpdater.buildDownloadUrl(serverId) })
                .setMethod("GET")
                .setFileToDownload(context, File(AppStorage.getSyncDir(), requestUUID).path)
                .setAutoDeleteSuccessfullyCompletedFiles(false)
                .setUsesFixedLengthStreamingMode(true)
                .setMaxRetries(3)
                .setDelegate(service.statusDelegate)
                .startOperation()
        } catch (e: Exception) {
            Logger.e(Pair.create("BaseSyncTask", "doSync"), e, "SYNC", "could not start the download of sync item with id : ${item.id}")
            synchronized(service.pendingDownloads) { service.pendingDownloads.remove(requestUUID) }
            synchronized(downloadingSyncIds) { downloadingSyncIds.remove(item.id) }
        }
    }

    abstract fun fetchData(): Any?

    /**
     * Parses the downloaded sync content of item [taskId] and stores it; [executor] ends the item.
     */
    @Throws(RequestException::class, ResponseException::class, ReceiveTaskException::class)
    abstract fun parseAndSaveData(
        taskId : Long,
        content : String?,
        executor: TaskExecutor
    ) : Any?

    abstract fun matchesItem(item : Any?) : Boolean

    /**
     * Gets the sync type code of the task
     */
    abstract val taskType: Int

    /**
     * Gets the scheduler that runs the task
     */
    abstract val taskRunner: TaskScheduler?

    /**
     * Gets the sync task name used for scheduling
     */
    abstract val taskName: String

    /**
     * Gets the sync task priority that is used for scheduling
     */
    abstract val priority: Int

    /**
     * Gets the pending sync items of the task
     */
    abstract val items : ArrayList<*>?

    /**
     * Whether the last sync item ended successfully; the item's executor (TaskExecutor) sets it
     * when the item finishes.
     */
    @JvmField
    var succeeded: Boolean = false

    open var isEnabled: Boolean = false
        /**
         * Anyone can read the flag, but only this class and its subclasses can change it.
         */
        protected set

    abstract fun handleFailure()

    companion object {
        /** Ids of the sync rows whose file download has been started in this process. */
        private val downloadingSyncIds = HashSet<Long>()
    }
}
