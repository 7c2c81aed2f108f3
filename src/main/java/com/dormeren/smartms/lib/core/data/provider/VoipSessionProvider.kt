package com.dormeren.smartms.lib.core.data.provider

import android.content.ContentValues
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.logger.Logger
import app.contacts.LocalDao
import app.media.StringUtil
import database.DatabaseProvider
import database.QueryBuilder
import java.util.ArrayList

class VoipSessionProvider {

    private val voipSessionDao = LocalDao(1)

    companion object {
        private var TAG = "VoipSessionDataProvider"
        private const val CLASSIC_LOGS_TRACE_TAG = "VOIP|VOIP_DB_OPERATION"

        private var provider: VoipSessionProvider? = null

        @JvmStatic
        val instance: VoipSessionProvider
            get() {
                // Every read of instance takes the class lock, so only one provider is ever
                // created even when several threads ask at once; the lock is paid on each access,
                // not just the first.
                synchronized(VoipSessionProvider::class.java) {
                    if (provider == null) {
                        provider = VoipSessionProvider()
                    }
                    return provider!!
                }
            }
    }

    fun countMissedSessions(sessionId: String?): Int {
        // Check arguments validity
        if (StringUtil.isBlank(sessionId)) {
            Logger.w(
                Pair.create(TAG, "getCountOfMissedSession"),
                CLASSIC_LOGS_TRACE_TAG,
                "getVoipSessionByVoipMessageId : voipMessageId can not be null!"
            )
            // -1 marks a blank id, so callers can tell it apart from a real count of zero.
            return -1
        }
        // A missed call is stored with end_call_status 9 (VoipHelperTask writes it); the count is
        // read as LocalDao reads its session counts, -1 when it cannot be read.
        val builder = QueryBuilder("voip_session")
        builder.columns = arrayOf("count(voip_session_id)")
        builder.selection = "session_id = ? AND end_call_status = ?"
        builder.selectionArgs = arrayOf<String?>(sessionId, "9")
        val cursor = DatabaseProvider.getDatabase().query(builder.create())
        val count = if (cursor.moveToFirst()) cursor.getInt(0) else -1
        cursor.close()
        return count
    }

    fun addVoipSession(context: Context?, voipSessionItem: VoipSessionItem?): Long {
        // Check arguments validity
        if (voipSessionItem == null) {
            Logger.w(
                Pair.create(TAG, "addVoipSession"),
                CLASSIC_LOGS_TRACE_TAG,
                "addVoipSession : voipSessionItem can not be null!"
            )
            return -1
        }
        // Sessions of type 2 may have no thread id or message id; every other type needs both.
        if (StringUtil.isBlank(voipSessionItem.threadId) && voipSessionItem.sessionType != 2) {
            Logger.w(
                Pair.create(TAG, "addVoipSession"),
                CLASSIC_LOGS_TRACE_TAG,
                "addVoipSession : threadId can not be null!"
            )
            return -1
        }
        if (StringUtil.isBlank(voipSessionItem.messageId) && voipSessionItem.sessionType != 2) {
            Logger.w(
                Pair.create(TAG, "addVoipSession"),
                CLASSIC_LOGS_TRACE_TAG,
                "addVoipSession : messageId can not be null!"
            )
            return -1
        }
        // insertVoipSession's result is handed back unchanged; only a positive value counts as a
        // stored row.
        val voipSessionId = voipSessionDao.insertVoipSession(voipSessionItem)
        if (voipSessionId > 0) {
            // The item only gets its local id when the insert gave a positive row id.
            voipSessionItem.id = voipSessionId.toString()
            // Type 2 sessions never refresh a linked message, since their message id may be blank.
            if (voipSessionItem.sessionType != 2) {
                handleUpdateVoipMessageTrigger(context, voipSessionItem.messageId)
            }
        }
        return voipSessionId
    }

    fun getVoipSessionBySessionId(sessionId: String?): VoipSessionItem? {
        // Check arguments validity
        if (StringUtil.isBlank(sessionId)) {
            Logger.w(
                Pair.create(TAG, "getVoipSessionBySessionId"),
                CLASSIC_LOGS_TRACE_TAG,
                "getVoipSessionBySessionId : sessionId can not be null!"
            )
            return null
        }
        return voipSessionDao.queryVoipSessionBySessionId(sessionId)
    }

    /**
     * Retrieve the latest voip session matching a sessionId from a given thread
     */
    fun getLastVoipSessionBySessionId(
        sessionId: String?,
        threadId: String?
    ): VoipSessionItem? {
        // Check arguments validity
        if (StringUtil.isBlank(sessionId)) {
            Logger.w(
                Pair.create(TAG, "getLastVoipSessionBySessionId"),
                CLASSIC_LOGS_TRACE_TAG,
                "getVoipSessionBySessionId : sessionId can not be null!"
            )
            return null
        }
        return voipSessionDao.queryLastVoipSessionBySessionId(sessionId, threadId)
    }

    fun getVoipSessionByLocalId(localId: String?): VoipSessionItem? {
        if (StringUtil.isBlank(localId)) {
            Logger.w(
                Pair.create(TAG, "getVoipSessionByLocalId"),
                CLASSIC_LOGS_TRACE_TAG,
                "getVoipSessionByLocalId : localId can not be null!"
            )
            return null
        }
        return voipSessionDao.queryVoipSessionByLocalId(localId)
    }

    /** Number of stored sessions with this session id; -1 for a blank id or an unreadable count. */
    fun getCountSessionId(sessionId: String?): Int {
        if (StringUtil.isBlank(sessionId)) {
            Logger.w(Pair.create(TAG, "getCountSessionId"), CLASSIC_LOGS_TRACE_TAG, "sessionId can not be null!")
            return -1
        }
        val builder = QueryBuilder("voip_session")
        builder.columns = arrayOf("count(voip_session_id)")
        builder.selection = "session_id = ?"
        builder.selectionArgs = arrayOf<String?>(sessionId)
        val cursor = DatabaseProvider.getDatabase().query(builder.create())
        val count = if (cursor.moveToFirst()) cursor.getInt(0) else -1
        cursor.close()
        return count
    }

    fun getVoipSessionByMessageServerId(messageServerId: String?): VoipSessionItem? {
        if (StringUtil.isBlank(messageServerId)) {
            Logger.w(
                Pair.create(TAG, "getVoipSessionByMessageServerId"),
                CLASSIC_LOGS_TRACE_TAG,
                " messageServerId can not be null!"
            )
            return null
        }
        return voipSessionDao.queryVoipSessionByMessageServerId(messageServerId)
    }

    fun handleUpdateVoipMessageTrigger(
        context: Context?,
        voipMessageId: String?
    ) {
        // Check arguments validity
        if (StringUtil.isBlank(voipMessageId)) {
            Logger.w(
                Pair.create(TAG, "handleUpdateVoipMessageTrigger"),
                CLASSIC_LOGS_TRACE_TAG,
                "handleUpdateVoipMessageTrigger : voipMessageId can not be null!"
            )
            return
        }

        // Get count of voip sessions linked on voip message
        val callCount = voipSessionDao.queryCountVoipSessionByMessageId(voipMessageId)

        // Perform actions, according to relation between voip session and voip message
        val lastVoipSession = getLastVoipSessionByMessageId(voipMessageId)
        var voipMessage = MessageDataProvider.getInstance().getMessageById(voipMessageId)
        // The newest linked session drives the message's dates, read state and server id. With no
        // session left, the message is deleted instead of updated.
        if (lastVoipSession != null) {
            // Update the linked voip message
            if (voipMessage != null) {
                val creationDate: String? = lastVoipSession.creationCallTime
                val receiveDate: String? = lastVoipSession.receiveCallTime
                val vContent = ContentValues()
                // Blank dates are not put, so the message keeps its current local_date and
                // server_date.
                if (!StringUtil.isBlank(creationDate)) {
                    vContent.put("local_date", creationDate)
                }
                if (!StringUtil.isBlank(receiveDate)) {
                    vContent.put("server_date", receiveDate)
                }
                // Update call count
                if (callCount > 0) {
                    // call_count is only written when positive, so a zero or failed count leaves
                    // the stored value as it is.
                    vContent.put("call_count", callCount)
                }
                // Apply missed calls as 'unread' to linked messages
                if (!lastVoipSession.isRead) {
                    // An unread newest session always marks the message unread, whatever the older
                    // sessions say.
                    vContent.put("read", 0)
                } else {
                    // Count unread voip session linked to this voip message
                    var countUnreadVoipSessions = -1
                    val voipMessageServerId: String? =
                        voipMessage.id
                    if (StringUtil
                            .isBlank(voipMessageServerId)
                    ) {
                        Logger.w(
                            Pair.create(
                                "VoipSessionDao",
                                "queryCountUnreadVoipSessionsByMessageId"
                            ),
                            CLASSIC_LOGS_TRACE_TAG,
                            "could not retrieve message with empty messageId"
                        )
                    } else {
                        countUnreadVoipSessions =
                            voipSessionDao.queryCountUnreadVoipSessionsByMessageId(
                                voipMessageServerId
                            )
                    }
                    if (countUnreadVoipSessions == 0) {
                        vContent.put("read", 1)
                    }
                }
                // A server message id is only copied from the session when the message has none,
                // so an existing one is never replaced.
                if (!StringUtil.isBlank(lastVoipSession.serverMessageId)
                    && StringUtil.isBlank(
                        voipMessage.serverMessageId
                    )
                ) {
                    vContent.put(
                        "server_message_id",
                        lastVoipSession.serverMessageId
                    )
                }

                // Apply update on voip message
                MessageDataProvider.getInstance()
                    .updateMessage(context, voipMessage, vContent, true)
            }
        } else {
            // Delete the voipMessage since its linked voip sessions has been deleted
            Logger.d(
                Pair.create(TAG, "handleUpdateVoipMessageTrigger"),
                CLASSIC_LOGS_TRACE_TAG,
                "there are no voipSessionItem -> need to delete voipMessage"
            )
            // A message that is already gone is skipped, so there is nothing to delete.
            if (voipMessage != null) {
                MessageDataProvider.getInstance().deleteMessage(context, voipMessage)
            }
        }
    }

    /**
     * Retrieve an ArrayList of all voip sessions matching a given voip message id
     * @param voipMessageId : voip message id associated with the voip session
     * @return ArrayList : List of all voip sessions associated with the given voip message id
     */
    fun getVoipSessionByVoipMessageId(voipMessageId: String?): ArrayList<VoipSessionItem?>? {
        // Check arguments validity
        if (StringUtil.isBlank(voipMessageId)) {
            Logger.w(
                Pair.create(TAG, "getVoipSessionByVoipMessageId"),
                CLASSIC_LOGS_TRACE_TAG,
                "getVoipSessionByVoipMessageId : voipMessageId can not be null!"
            )
            return null
        }
        return voipSessionDao.queryVoipSessionByVoipMessageId(voipMessageId)
    }

    /**
     * Retrieve the last voip session matching a given voip message id
     * @param voipMessageId : voip message id associated with the voip session
     * @return VoipSessionItem : Voip session matching the given voip message id
     */
    fun getLastVoipSessionByMessageId(voipMessageId: String?): VoipSessionItem? {
        // Check arguments validity
        if (StringUtil.isBlank(voipMessageId)) {
            Logger.w(
                Pair.create(TAG, "getLastVoipSessionByMessageId"),
                CLASSIC_LOGS_TRACE_TAG,
                "getLastVoipSessionByMessageId : voipMessageId can not be null!"
            )
            return null
        }
        return voipSessionDao.queryLastVoipSessionByMessageId(voipMessageId)
    }

    fun updateVoipSession(
        context: Context?,
        voipSessionItem: VoipSessionItem?,
        contentValues: ContentValues
    ) {
        // Check arguments validity
        if (voipSessionItem == null) {
            Logger.w(
                Pair.create(TAG, "updateVoipSession"),
                CLASSIC_LOGS_TRACE_TAG,
                "updateVoipSession : voipSessionItem can not be null!"
            )
            return
        }
        // messageId is taken from the item as passed. currentVoipSession is the row as read back
        // by local id after the update. Comparing the two shows whether the update moved the
        // session to another message.
        val affectedRows = voipSessionDao.updateVoipSession(voipSessionItem, contentValues)
        val voipSessionMessageId = voipSessionItem.messageId
        val currentVoipSession = getVoipSessionByLocalId(
            voipSessionItem.id
        )

        // indicate if the voip session has been updated and if the voipMessage should be updated to
        if (affectedRows > 0) {
            // Check if the linked voip message's id has changed
            if (!StringUtil.isBlank(voipSessionMessageId)
                && voipSessionMessageId != currentVoipSession!!.messageId
            ) {
                // Old voip session linked voip message
                Logger.d(
                    Pair.create(TAG, "updateVoipSession"),
                    "VOIP",
                    "linked voip message has changed : apply the update voip message trigger to the old voipMessage : $voipSessionMessageId"
                )
                // The message the session was linked to before is refreshed first, so it drops
                // this session from its count and dates. It is deleted if no session is left.
                handleUpdateVoipMessageTrigger(context, voipSessionMessageId)
            }

            // Update voip message according to new voip session values
            handleUpdateVoipMessageTrigger(context, currentVoipSession!!.messageId)
        }
    }
}
