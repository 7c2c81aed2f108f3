package app.conversation

import android.content.Context
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import app.data.entity.ContactEntity
import app.data.entity.LiteGroup
import app.data.entity.LiteMessage
import app.data.entity.LiteMessageApiHolder
import app.data.entity.LiteMessageSearchApiHolder
import app.data.entity.LitePhone
import app.data.entity.LitePhoneWithContact
import app.data.entity.LiteSingleContact
import app.data.entity.LiteThread
import app.data.entity.LiteThreadApiHolder
import app.data.entity.LiteThreadSearchApiHolder
import app.data.entity.MessageApiHolder
import app.data.entity.PhoneWithContact
import app.data.entity.ThreadApiHolder
import app.data.entity.ThreadEntity
import com.dormeren.smartms.lib.core.data.db.room.AbstractSmartMSDB
import app.message.db.MessageQueryTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import database.DatabaseProvider

/**
 * The relation holders ConversationDataProvider's list and search queries return, built as Room
 * builds a @Relation: the parent rows come from the query, and each relation is read by its key
 * (a thread's last_message_id is the messages _id; adminInitiator / recipient_ids and a message's
 * sender / impacted numbers are phones.international_number; impacted_group_id is the group's
 * contacts row). The message rows and their own relations come from the message DAO's holder
 * reader (MessageQueryTask), the phones with their contact from ContactDao.findByNumber.
 */
internal object ConversationRowReads {

    /** Threads of the query, each with its last message and its admin initiator / recipient phones. */
    fun readThreadHolders(context: Context, query: SupportSQLiteQuery): List<ThreadApiHolder> {
        val db = DatabaseProvider.DatabaseHolder.getInstance(context)
        return (db.threadDao().getThreads(query) ?: emptyList()).map { thread ->
            ThreadApiHolder(
                thread,
                readMessageHolder(db, thread.lastMessageId.toInt()),
                db.contactDao().findByNumber(thread.adminInitiator),
                db.contactDao().findByNumber(thread.recipientIds)
            )
        }
    }

    /** One threads row with its last message and its admin initiator / recipient phones, as readThreadHolders reads them. */
    fun threadHolder(db: AbstractSmartMSDB, thread: ThreadEntity): ThreadApiHolder = ThreadApiHolder(
        thread,
        readMessageHolder(db, thread.lastMessageId.toInt()),
        db.contactDao().findByNumber(thread.adminInitiator),
        db.contactDao().findByNumber(thread.recipientIds)
    )

    /** Threads of the query as the lite search rows: the thread, its last message, its recipient phone. */
    suspend fun readLiteThreadHolders(context: Context, query: SupportSQLiteQuery): List<LiteThreadApiHolder> = withContext(Dispatchers.IO) {
        val db = DatabaseProvider.DatabaseHolder.getInstance(context)
        (db.threadDao().getThreads(query) ?: emptyList()).map { thread ->
            val lastMessageId = thread.lastMessageId.toInt()
            LiteThreadApiHolder(
                toLiteThread(thread),
                readMessageHolder(db, lastMessageId)?.let { toLiteMessageHolder(lastMessageId, it) },
                db.contactDao().findByNumber(thread.recipientIds)?.let { toLitePhoneWithContact(it) }
            )
        }
    }

    /**
     * Messages of the query (messages M joined with their thread), in the query's order: each
     * message with its relations, and its thread with the thread's recipient phone.
     */
    suspend fun readMessageSearchHolders(context: Context, query: SupportSQLiteQuery): List<LiteMessageSearchApiHolder> = withContext(Dispatchers.IO) {
        val db = DatabaseProvider.DatabaseHolder.getInstance(context)
        val ids = ArrayList<Int>()
        db.query(query).use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow("_id")
            while (cursor.moveToNext()) ids.add(cursor.getInt(idColumn))
        }
        ids.mapNotNull { id ->
            val holder = readMessageHolder(db, id) ?: return@mapNotNull null
            val thread = db.threadDao().findById(holder.messageEntity.refThreadId) ?: return@mapNotNull null
            LiteMessageSearchApiHolder(
                toLiteMessageHolder(id, holder),
                LiteThreadSearchApiHolder(
                    thread,
                    db.contactDao().findByNumber(thread.recipientIds)?.let { toLitePhoneWithContact(it) }
                )
            )
        }
    }

    /**
     * The message of that local id (_id) with its relations, or null: MessageQueryTask kind 2, the
     * single-holder reader the message DAO's coroutineMessage runs.
     */
    private fun readMessageHolder(db: AbstractSmartMSDB, localId: Int): MessageApiHolder? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE _id = ?", 1)
        query.bindLong(1, localId.toLong())
        return MessageQueryTask(db.messageDao(), query, 2).call() as MessageApiHolder?
    }

    private fun toLiteThread(t: ThreadEntity): LiteThread = LiteThread(
        t.id, t.threadUuid, t.groupId, t.threadType, t.processTemplateIcon, t.lastMessageId, t.date,
        t.unreadMgmCount, t.hasDraft, t.availableOnlyRecipient, t.callInProgress, t.callOut, t.alertType,
        t.broadcastGroupCall, t.emergencyAlertState, t.emergencyAlertLevel, t.threadParticipantsName,
        t.groupName, t.hasMoreMessages, t.recipientIds, t.activeGroup, t.audioConferenceInProgress,
        t.groupContactIds, t.isFavorite, t.isMuted, t.adminInitiator
    )

    private fun toLiteMessageHolder(localId: Int, holder: MessageApiHolder): LiteMessageApiHolder {
        val m = holder.messageEntity
        return LiteMessageApiHolder(
            LiteMessage(
                localId, m.refThreadId, m.refAttachmentId, m.body, m.boxType, m.localDate, m.serverDate,
                m.messageType, m.messageSubtype, m.read, m.hidden, m.voipBoxType, m.groupAddedUsers,
                m.callCount?.toLong(), m.emergencyAlertLevel, m.localizedContent, m.messageExtra, m.senderNumber,
                m.impactedUserPhoneNumber, m.impactedGroupId, m.deletedType
            ),
            holder.attachmentEntity,
            holder.phoneWithContact?.let { toLitePhoneWithContact(it) },
            holder.voipSessions,
            holder.impactedPhoneWithContact?.let { toLitePhoneWithContact(it) },
            holder.impactedGroupContact?.let { toLiteGroup(it) }
        )
    }

    private fun toLitePhoneWithContact(p: PhoneWithContact): LitePhoneWithContact {
        val phone = p.phonesEntity
        val e = p.contactEntity
        return LitePhoneWithContact(
            LitePhone(phone.id, phone.systemContactId, phone.internationalNumber, phone.isPushed, phone.mgmType, phone.fqdn, phone.type),
            e?.let {
                LiteSingleContact(
                    e.contactIndex, e.systemContactId, e.firstName, e.lastName, e.displayName, e.alias, e.sortKey, e.photoUri,
                    e.email, e.isFavorite, e.contactType, e.typeMgm, e.isPushed, e.customStatus, e.position,
                    e.geolocationUserAvailability, e.userReachability, e.isGuest, e.userConnectedStatus, e.wtSupervisoryLevel,
                    e.lastLocalUpdate, e.contactOperationalStatusId, e.groupIds, e.pictureTimestamp
                )
            }
        )
    }

    /** A group's contacts row as its lite projection (as ContactDao.findGroupById builds it). */
    private fun toLiteGroup(g: ContactEntity): LiteGroup = LiteGroup(
        g.contactIndex, g.systemContactId, g.contactGroupId, g.contactGroupName, g.sortKey, g.channelLevel,
        g.prearrangedCallGroupId, g.prearrangedEmergencyCallGroupId, g.prearrangedAudioConferenceGroupId,
        g.groupAutoConnection, g.groupDenyTransmission, g.externalLinkChannel, g.availableOnlyRecipient,
        g.isMember, g.contactType, g.isFavorite, g.radioChannelName, g.radioChannelIdentifier, g.groupIds,
        g.contactIds, g.groupPhoneNumbers, g.lastLocalUpdate, g.denyGroupCommunication, g.multicastIPAddress
    )
}
