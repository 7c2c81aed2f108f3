package app.contacts4

import android.content.Context
import android.util.Pair
import app.contact.InternalContactApi
import app.contact.tasks.SyncTask
import app.template.download.TaskExecutor
import scheduler.TaskScheduler
import scheduler.TaskSchedulerHolder
import app.json.JsonSerializer
import app.media.StringUtil
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.core.data.sync.item.CugGroups
import com.dormeren.smartms.lib.logger.Logger
import app.di.PreferenceStore
import app.data.entity.VoipChannelEntity

/**
 * The organization's groups (the server's CugGroups request, stored as sync rows of type 8 by
 * ParseRequestTask, event 158): each group is stored as a company group contact, as
 * InternalContactApi.processGroupDetails stores one, with its members' numbers.
 */
class CugGroupsSyncTask(context: Context) : SyncTask(context) {

    override fun parseAndSaveData(taskId: Long, content: String?, executor: TaskExecutor): Any? {
        if (StringUtil.isBlank(content)) {
            executor.finishSyncItemWithError(taskId, true)
            return null
        }
        val cugGroups = JsonSerializer().fromJson(CugGroups::class.java, content)
        val groups = cugGroups?.groups.orEmpty().filterNotNull().map { item ->
            val members = item.members?.joinToString(",") { it.msisdn }
            // A company group: pushed by the server and shown in the lists.
            InternalContactApi.buildGroupEntity(context, item, members, null).also {
                it.isPushed = 1L
                it.hidden = 0L
                // Its membership and channel fields, by ContactDataProvider.updateGroupFromHttp's rule.
                it.isMember = if (item.member == true) 1L else 0L
                it.groupAutoConnection = if (item.isGroupAutomaticConnection && item.isExceptionAutomaticConnection) 1L else 0L
                it.groupDenyTransmission = if (item.isGroupDenyTransmission && item.isExceptionDenyTransmission) 1L else 0L
            }
        }
        DatabaseProvider.getInstance(context).subscriberDao().insertSubscribersAndContacts(emptyList(), groups)
        // A channel group (the server gives it a channel level or automatic connection) gets its
        // voip_channel row beside its group contact, as getOrCreateSharedChannelAndContact adds a
        // shared channel's; a channel already stored keeps its state (activation, favorite).
        val channelDao = DatabaseProvider.getInstance(context).voipChannelDao()
        cugGroups?.groups.orEmpty().filterNotNull()
            .filter { (it.multiChannelLevel > 0 || it.isGroupAutomaticConnection) && channelDao.getById(it.groupId) == null }
            .forEach { channelDao.insert(VoipChannelEntity(channelSessionId = it.groupId, multiChannelLevel = it.multiChannelLevel)) }
        cugGroups?.cugTimestamp?.let {
            PreferenceStore.getPreferences(context).putString("CugGroupsTimestamp", it.toString())
        }
        Logger.d(Pair.create("CugGroupsTask", "parseAndSaveData"), "SYNC", "stored ${groups.size} groups")
        executor.finishSyncItem(taskId, true)
        return null
    }

    override fun matchesItem(item: Any?): Boolean = false

    override val taskType: Int
        get() = 8

    override fun fetchData(): Any? = null

    override val items: ArrayList<*>?
        get() = DataProvider.getInstance().localDao.querySyncListByType(8)

    override val taskName: String
        get() = "CugGroupsTask"

    override val priority: Int
        get() = 10

    override val taskRunner: TaskScheduler
        get() = synchronized(TaskSchedulerHolder::class.java) {
            TaskSchedulerHolder.instance ?: TaskScheduler().also { TaskSchedulerHolder.instance = it }
        }

    override fun handleFailure() {
        // The next sign-in asks for the whole list again.
        PreferenceStore.getPreferences(context).putString("CugGroupsTimestamp", "0")
    }
}
