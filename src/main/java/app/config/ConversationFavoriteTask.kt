package app.config

import android.content.Context
import android.util.Pair
import app.task.BaseTask
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider

/**
 * Incoming "ConversationFavorite" (kind 3) and "ConversationMute" (kind 4) service messages: another
 * device of the user changed the favourite or mute flag of conversations. The body has the shape
 * our own ConversationFavoriteRequest / ConversationMuteSipRequest send: "conversations" = a list
 * of entries naming the conversation by "groupId" (group conversation), "threadId" (thread uuid) or
 * "recipientMsisdn" (one-to-one), with "isFavorite" (kind 3) or "isMuted" (kind 4).
 */
class ConversationFavoriteTask(context: Context?, val kind: Int) : BaseTask(context) {

    override suspend fun doLogic(header: Map<String, Any?>?, body: Map<String, Any?>?): Any? {
        val items = body?.get("conversations") as? List<*>
        if (items == null) {
            Logger.w(
                Pair.create("ConversationFavoriteTask", "doLogic"), "SIP|SIP_REQUEST",
                "no conversations in the request body"
            )
            return Unit
        }
        receiveItems(context, items)
        return Unit
    }

    /** Applies every entry; an entry that is not an object or names no known thread is skipped. */
    suspend fun receiveItems(context: Context?, items: List<*>) {
        for (item in items) {
            val entry = item as? Map<*, *> ?: continue
            if (kind == 3) {
                setFlag(context, entry, entry["isFavorite"] as? Boolean ?: false)
            } else {
                setAltFlag(context, entry, entry["isMuted"] as? Boolean ?: false)
            }
        }
    }

    /** Stores the favourite flag of the thread the entry names. */
    suspend fun setFlag(context: Context?, entry: Map<*, *>, flag: Boolean) {
        updateThread(context, entry) { it.isFavorite = if (flag) 1L else 0L }
    }

    /** Stores the mute flag of the thread the entry names. */
    suspend fun setAltFlag(context: Context?, entry: Map<*, *>, flag: Boolean) {
        updateThread(context, entry) { it.isMuted = if (flag) 1L else 0L }
    }

    private fun updateThread(
        context: Context?,
        entry: Map<*, *>,
        change: (app.data.entity.ThreadEntity) -> Unit
    ) {
        if (context == null) return
        val threadDao = DatabaseProvider.getInstance(context).threadDao()
        val groupId = entry["groupId"] as? String
        val threadUuid = entry["threadId"] as? String
        val recipient = entry["recipientMsisdn"]?.let { (it as? Number)?.toLong()?.toString() ?: it.toString() }
        val thread = when {
            !groupId.isNullOrEmpty() -> threadDao.findByGroupId(groupId)
            !threadUuid.isNullOrEmpty() ->
                ThreadDataProvider.getInstance().getThreadByUuid(threadUuid)?.id?.toIntOrNull()
                    ?.let { threadDao.findById(it) }
            !recipient.isNullOrEmpty() ->
                // -1: no call_out condition, any one-to-one thread with this recipient.
                ThreadDataProvider.getInstance().getThreadBySingleRecipientNumber(-1, recipient)?.id?.toIntOrNull()
                    ?.let { threadDao.findById(it) }
            else -> null
        }
        if (thread == null) {
            Logger.w(
                Pair.create("ConversationFavoriteTask", "updateThread"), "SIP|SIP_REQUEST",
                "no thread found for the received conversation"
            )
            return
        }
        change(thread)
        threadDao.update(thread)
        // The cached thread items are dropped so later reads see the new flag.
        ThreadDataProvider.getInstance().clearCache()
    }

    /** Nothing is posted on the bus (code 0); screens read the flags from the thread on reload. */
    override fun getNotificationTag(): Pair<*, *>? = Pair(0, null)
}
