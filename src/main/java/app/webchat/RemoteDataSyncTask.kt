/*
 * Runs one of two sync jobs on the shared sync scheduler, chosen by which constructor built it.
 * The Context-only constructor gives the messages-list job: each JSON body is parsed to a map,
 * saved through DbAccessor.syncMessagesList, and the item is finished. The Map constructor gives
 * the external-data job: the body is parsed to MyBusinessExternalData and its token is checked
 * against MyBusinessExternalManager.tokens for the widget named in the map. On a match, the data
 * goes to the process listeners and to ProcessManager; name, type, priority and item list all
 * switch on mType.
 */
package app.webchat

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Pair
import com.google.gson.JsonSyntaxException
import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessExternalInformationWidgetReceived
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.core.data.sync.item.MyBusinessExternalData
import com.dormeren.smartms.lib.core.exception.EmptyReceiveException
import com.dormeren.smartms.lib.logger.Logger
import app.contacts.LocalDao
import app.db.query2.DbAccessor
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager
import app.template.download.TaskExecutor
import mybusiness.MyBusinessExternalManager
import app.json.JsonSerializer
import app.process.ProcessListenerRegistry
import scheduler.TaskScheduler
import scheduler.TaskSchedulerHolder
import app.contact.tasks.SyncTask
import app.media.StringUtil

class RemoteDataSyncTask : SyncTask {

    // 0 = messages list sync, 1 = external DB data
    @JvmField
    val mType: Int

    /**
     * Holds a String in mode 0: first "", then the ClientConversationId of the last parsed body.
     * In mode 1 it holds the token map given to the constructor. fetchData and parseAndSaveData
     * cast it according to the mode.
     */
    @JvmField
    var mPayload: Any? = null

    constructor(context: Context) : super(context) {
        mType = 0
        mPayload = ""
    }

    constructor(context: Context, payload: Map<*, *>?) : super(context) {
        mType = 1
        mPayload = payload
    }

    /**
     * Mode 0 returns mPayload, so once a body with ClientConversationId c1 has been parsed, the
     * next call returns "c1". Mode 1 returns null.
     */
    override fun fetchData(): Any? {
        var data: Any? = null
        when (mType) {
            0 -> data = mPayload as String?
        }
        return data
    }

    /**
     * Always returns null; the item's outcome is reported through taskExecutor instead. In mode 0
     * a blank body only logs, and the item is not finished here. In mode 1 a blank body does
     * nothing at all.
     */
    override fun parseAndSaveData(
        itemId: Long,
        jsonData: String?,
        taskExecutor: TaskExecutor
    ): Any? {
        when (mType) {
            0 -> {
                if (StringUtil.isBlank(jsonData)) {
                    Logger.w(
                        Pair.create("MessagesListSyncTask", "parseAndSaveData"),
                        "SYNC",
                        "content is null for sync messages list"
                    )
                } else {
                    val template = HashMap<Any?, Any?>()
                    // A null parse result throws at the !! below, and the EmptyReceiveException
                    // catch does not handle it.
                    val restoredConversation = JsonSerializer().fromJson(
                        template.javaClass,
                        jsonData
                    ) as Map<*, *>?
                    try {
                        // The id is stored before the save, so it is kept even when
                        // syncMessagesList throws EmptyReceiveException.
                        mPayload = restoredConversation!!["ClientConversationId"] as String

                        // save data to database (DbAccessor reads the Context from secondaryRef)
                        val localDAO = DbAccessor()
                        localDAO.secondaryRef = context as Context
                        @Suppress("UNCHECKED_CAST")
                        localDAO.syncMessagesList(restoredConversation as Map<String?, Any?>)
                    } catch (e: EmptyReceiveException) {
                        Logger.e(
                            Pair.create("MessagesListSyncTask", "parseAndSaveData"),
                            e,
                            "SYNC",
                            "error occurred while syncing messages list"
                        )
                    }

                    // Reached after a save or after an EmptyReceiveException, so both finish the
                    // item with true. Any other exception leaves the method before this call.
                    taskExecutor.finishSyncItem(itemId, true)
                }
            }
            else -> if (!StringUtil.isBlank(jsonData)) {
                // Malformed JSON is logged and treated like a null result, so the item is finished
                // with an error.
                val externalData = try {
                    JsonSerializer().fromJson(
                        MyBusinessExternalData::class.java,
                        jsonData
                    ) as MyBusinessExternalData?
                } catch (e: JsonSyntaxException) {
                    Logger.e(
                        Pair.create("ExternalDBDataTask", "parseAndSaveData"), e, "ROLE_ICON",
                        "Error when create MyBusinessExternalData"
                    )
                    null
                }

                if (externalData == null) {
                    Logger.w(
                        Pair.create("ExternalDBDataTask", "parseAndSaveData"), "ROLE_ICON",
                        " externalData is null "
                    )
                    taskExecutor.finishSyncItemWithError(itemId, true)
                } else {
                    // The map given to the constructor, naming the process and widget this reply
                    // belongs to.
                    val tokenData = mPayload as Map<*, *>?
                    if (tokenData == null) {
                        Logger.w(
                            Pair.create("ExternalDBDataTask", "handleExternalDBData"),
                            "MY_BUSINESS", "tokenData is null"
                        )
                        taskExecutor.finishSyncItemWithError(itemId, true)
                    } else {
                        val manager = MyBusinessExternalManager
                        val processUUID = tokenData["processUUID"] as String?
                        val widgetUUID = tokenData["widgetUUID"] as String?
                        if (!StringUtil.isBlank(processUUID) && !StringUtil.isBlank(widgetUUID)) {
                            val success = externalData.isSuccess
                            Logger.i(
                                Pair.create("MBExternalManager", "handleExternalDBData"),
                                "MY_BUSINESS",
                                "success =$success"
                            )
                            if (success) {
                                // The match ignores case and needs both strings non-blank. A
                                // missing stored token makes equals return false, so no data is
                                // delivered.
                                val token = externalData.token
                                // the token must match the one stored for this widget
                                if (!StringUtil.isBlank(widgetUUID) && !StringUtil.isBlank(token) &&
                                    token.equals(manager.tokens[widgetUUID], ignoreCase = true)
                                ) {
                                    val data = externalData.data
                                    if (data != null) {
                                        // Each listener is told on the main thread, through its own
                                        // posted runnable. The emit below runs on the calling thread.
                                        val mainHandler = Handler(Looper.getMainLooper())
                                        for (listener in ProcessListenerRegistry.getInstance().listeners as HashSet<OnProcessUpdateListener>) {
                                            mainHandler.post { listener.onExternalDataReceived(processUUID, widgetUUID, data) }
                                        }
                                        ProcessManager.dispatchEvent(
                                            MyBusinessExternalInformationWidgetReceived(processUUID!!, widgetUUID!!, data)
                                        )
                                    }
                                }
                            }
                            // Event 1002 is sent for the widget whether or not the reply succeeded
                            // or the token matched.
                            if (!StringUtil.isBlank(widgetUUID)) {
                                manager.sendEvent(1002, widgetUUID)
                            }
                        } else {
                            Logger.i(
                                Pair.create("MBExternalManager", "handleExternalDBData"),
                                "MY_BUSINESS",
                                "processUUID and/or widgetUUID is empty"
                            )
                        }
                        // Every path that gets past the tokenData check finishes with false, even
                        // when no data was delivered. Only a null externalData or a null tokenData
                        // uses finishSyncItemWithError.
                        taskExecutor.finishSyncItem(itemId, false)
                    }
                }
            }
        }

        return null
    }

    private fun resetState() {

    }

    private fun releaseResources() {

    }

    /**
     * No item is ever matched, whatever is passed.
     */
    override fun matchesItem(item: Any?): Boolean {
        return false
    }

    /**
     * mType is only ever 0 or 1, so the else branch is the external-data mode.
     */
    override val taskType: Int
        get() {
            var priority = 0
            when (mType) {
                0 -> priority = 341
                else -> priority = 152
            }
            return priority
        }

    override fun handleFailure() {
    }

    /**
     * Each mode reads its own pending list from LocalDao by a fixed type code. A null from the
     * query is returned as is.
     */
    override val items: ArrayList<*>?
        get() {
            var items: ArrayList<Any>? = null
            when (mType) {
                0 -> {
                    DataProvider.getInstance()
                    items = LocalDao.querySyncListByType(18) as ArrayList<Any>?
                }
                else -> {
                    DataProvider.getInstance()
                    items = LocalDao.querySyncListByType(12) as ArrayList<Any>?
                }
            }
            return items
        }

    override val taskName: String
        get() = when (mType) {
            0 -> "MessagesListSyncTask"
            else -> "ExternalDBDataTask"
        }

    override val priority: Int
        get() {
            var interval = 0
            when (mType) {
                0 -> interval = 4
                else -> interval = 1
            }
            return interval
        }

    // Both modes run on the one shared sync scheduler, created on first use.
    override val taskRunner: TaskScheduler?
        get() = synchronized(TaskSchedulerHolder::class.java) {
            // The check and the assignment share the TaskSchedulerHolder class lock, so two tasks
            // asking at the same time still get one scheduler.
            TaskSchedulerHolder.instance ?: TaskScheduler().also { TaskSchedulerHolder.instance = it }
        }
}
