package f.t.a.l.d.j.g.m.a

import android.content.ContentValues
import android.content.Context
import android.util.Pair
import app.contact.tasks.SyncTask
import app.json.JsonSerializer
import app.media.StringUtil
import app.messaging3.MessagingManager
import app.template.download.TaskExecutor
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.logger.Logger
import scheduler.TaskScheduler
import scheduler.TaskSchedulerHolder

/**
 * The user's conversations the server keeps (its ConversationsList request, stored as sync rows of type 2 by
 * SipReceiveTask, event 2): each listed conversation (ServerConversationId, its Participants' numbers or its
 * GroupId, MoreMessages) gives its server conversation id and whether the server keeps messages of it to the
 * thread found by its group id or its other participants' numbers, made as a received message makes one when there
 * is none; the conversation's screen then loads its history with ConversationRequest.
 */
class ConversationsListTask(context: Context) : SyncTask(context) {

    override fun parseAndSaveData(taskId: Long, content: String?, executor: TaskExecutor): Any? {
        if (StringUtil.isBlank(content)) {
            return null
        }
        val conversationsList = JsonSerializer().fromJson(HashMap<Any?, Any?>().javaClass, content) as Map<*, *>?
        val currentNumber = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)?.internationalNumber
        val conversations = (conversationsList?.get("Conversations") as List<*>?).orEmpty().filterIsInstance<Map<*, *>>()
        for (conversation in conversations) {
            val groupId = conversation["GroupId"] as String?
            val recipientIds = (conversation["Participants"] as List<*>?).orEmpty()
                .map { PhoneDataProvider.getInstance().getOrCreatePhone(context, it as String?, null, false, false).internationalNumber }
                .filter { it != currentNumber }.joinToString(" ")
            var thread = if (groupId != null) ThreadDataProvider.getInstance().getThreadByGroupId(groupId)
                else ThreadDataProvider.getInstance().getThreadByOnlyRecipientNumbers(recipientIds)
            if (thread == null) {
                // As the receive tasks make a thread (ReceiveThreadBuilder.createThread, a group's in MessageFacadeReceiveTask).
                thread = ThreadItem()
                thread._setDate(System.currentTimeMillis().toString())
                thread._setFailedType(0)
                thread._setGroupId(groupId)
                thread._setHasDraft(false)
                thread._setRecipientIds(recipientIds)
                thread._setSystemThreadId(null)
                thread._setThreadType(if (groupId != null) 2 else if (recipientIds.contains(" ")) 1 else 0)
                thread._setActiveGroup(true)
                thread._setIsBusiness(1)
                ThreadDataProvider.getInstance().insertThread(context, thread)
            }
            val values = ContentValues()
            values.put("server_conversation_id", (conversation["ServerConversationId"] as Number).toLong().toString())
            values.put("has_more_messages", if (conversation["MoreMessages"] == true) 1 else 0)
            ThreadDataProvider.getInstance().updateThread(context, thread, values)
        }
        MessagingManager.notifyConversationListReceived()
        Logger.d(Pair.create("ConversationsListTask", "parseAndSaveData"), "MESSAGE_SYNC_WITH_BACKEND", "stored ${conversations.size} conversations")
        executor.finishSyncItem(taskId, true)
        return null
    }

    override fun matchesItem(item: Any?): Boolean = false

    override val taskType: Int
        get() = 2

    override fun fetchData(): Any? = null

    override val items: ArrayList<*>?
        get() = DataProvider.getInstance().localDao.querySyncListByType(2)

    override val taskName: String
        get() = "ConversationsListTask"

    override val priority: Int
        get() = 10

    override val taskRunner: TaskScheduler
        get() = synchronized(TaskSchedulerHolder::class.java) {
            TaskSchedulerHolder.instance ?: TaskScheduler().also { TaskSchedulerHolder.instance = it }
        }

    override fun handleFailure() {
        // Nothing to reset: every sign-in asks for the list while the configuration's sync_conversation_list is on.
    }
}
