package app.contacts4

import android.content.Context
import android.util.Pair
import app.contact.InternalContactApi
import app.contact.tasks.SyncTask
import app.template.download.TaskExecutor
import scheduler.TaskScheduler
import scheduler.TaskSchedulerHolder
import app.eventbus.MessageEventBusService
import app.json.JsonSerializer
import app.media.StringUtil
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.data.db.room.dao.contacts.insertContactPostAction
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.core.data.sync.item.CugSubscribers
import com.dormeren.smartms.lib.logger.Logger
import app.di.PreferenceStore
import events.BusEvent

/**
 * The organization's subscribers (the server's CugSubscribers request, stored as sync rows of type 9 by
 * ParseRequestTask): each subscriber is stored as a company contact with its phone, as
 * ContactDataProviderKt.addOrUpdateMyContact stores the user's own, and the contact listeners hear that the
 * subscriber list changed (260).
 */
class CugSubscribersSyncTask(context: Context) : SyncTask(context) {

    override fun parseAndSaveData(taskId: Long, content: String?, executor: TaskExecutor): Any? {
        if (StringUtil.isBlank(content)) {
            executor.finishSyncItemWithError(taskId, true)
            return null
        }
        val subscribers = JsonSerializer().fromJson(CugSubscribers::class.java, content)
        val dao = DatabaseProvider.getInstance(context).subscriberDao()
        for (item in subscribers?.subscribers.orEmpty()) {
            if (item == null || StringUtil.isBlank(item.msisdn)) {
                continue
            }
            val entity = InternalContactApi.handleSubscriberResult(context, dao.getSubscriber(item.msisdn), item)
            // A company contact: pushed by the server and shown in the lists.
            entity.phonesEntity.isPushed = 1L
            entity.phonesEntity.hidden = 0L
            entity.contactEntity?.let {
                it.isPushed = 1L
                it.hidden = 0L
            }
            dao.insertOrUpdate(entity)
        }
        insertContactPostAction()
        subscribers?.cugTimestamp?.let {
            PreferenceStore.getPreferences(context).putString("CugSubscribersTimestamp", it.toString())
        }
        Logger.d(Pair.create("CugSubscribersTask", "parseAndSaveData"), "SYNC", "stored ${subscribers?.subscribers?.size} subscribers")
        executor.finishSyncItem(taskId, true)
        MessageEventBusService.getInstance().post(BusEvent(260, null))
        return null
    }

    override fun matchesItem(item: Any?): Boolean = false

    override val taskType: Int
        get() = 259

    override fun fetchData(): Any? = null

    override val items: ArrayList<*>?
        get() = DataProvider.getInstance().localDao.querySyncListByType(9)

    override val taskName: String
        get() = "CugSubscribersTask"

    override val priority: Int
        get() = 10

    override val taskRunner: TaskScheduler
        get() = synchronized(TaskSchedulerHolder::class.java) {
            TaskSchedulerHolder.instance ?: TaskScheduler().also { TaskSchedulerHolder.instance = it }
        }

    override fun handleFailure() {
        // The next sign-in asks for the whole list again.
        PreferenceStore.getPreferences(context).putString("CugSubscribersTimestamp", "0")
    }
}
