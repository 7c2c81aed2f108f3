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

}
