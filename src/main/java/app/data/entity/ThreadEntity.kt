package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * Room row for a conversation thread. Flag-like columns are stored as Long, so 0 and 1 stand in
 * for false and true.
 */
data class ThreadEntity(
    val systemThreadId: Long?,
    val threadUuid: String?,
    var lastMessageId: Long,
    var lastMgmMessageId: Long?,
    var recipientIds: String?,
    var groupContactIds: String?,
    var date: String,
    var mgmDate: String?,
    var failedType: Long,
    var hasDraft: Long,
    var unreadCount: Long,
    var unreadMgmCount: Long,
    val groupId: String?,
    val groupName: String?,
    val threadType: Long,
    var activeGroup: Long?,
    var isBusiness: Long,
    val owner: Long,
    val sharedChannelID: String?,
    val serverConversationId: String?,
    val hasMoreMessages: Long,
    var emergencyAlertState: Long,
    var emergencyAlertLevel: Long?,
    val threadParticipantsName: String?,
    val processTemplateIcon: String?,
    val availableOnlyRecipient: Long,
    var callOut: Long,
    val groupAddedUsers: String?,
    var alertType: Long?,
    var alerterNumber: String?,
    var callInProgress: Long,
    val adminInitiator: String?,
    val regularAdmins: String?,
    var audioConferenceInProgress: Long,
    var isClosed: Long,
    val hidden: Long,
    val broadcastGroupCall: Long,
    val broadcastCallInitiator: Long?,
    val largeConversationGroup: Long,
    var isFavorite: Long,
    var isMuted: Long,
) {
    /**
     * Ignored by Room, so it is never read from or written to the table even though a column name
     * is given; it stays null until code sets it.
     */
    @Ignore
    @ColumnInfo(name = "priority")
    var priority: Int? = null
        // The decompiled callers read the thread id under this name; the row readers store it in id.
        get() = field ?: id

    /** The `threads` table's thread_id primary key (autoincrement), null until the row is stored. */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "thread_id")
    var id: Int? = null

    // Conversation flags the messaging code reads (MessagingManager, MessagingRepository2). They are
    // class-body members, so no constructor call changes; their columns are added to `threads` by
    // the schema migration, and a row read before that keeps these defaults.

    /** The process a conversation belongs to (a MyBusiness process thread); null for any other. */
    @ColumnInfo(name = "process_id")
    var processId: String? = null

    /** The kind of client that opened the conversation; 4 may not invite participants. */
    @ColumnInfo(name = "client_type")
    var clientType: Long = 0

    /** 1 for a restricted conversation (no new participants unless inviteAllowed). */
    @ColumnInfo(name = "restricted")
    var restricted: Long = 0

    @ColumnInfo(name = "conversation_sub_type")
    var conversationSubType: Long = 0

    /** 0 refuses invitations in a restricted conversation. */
    @ColumnInfo(name = "invite_allowed")
    var inviteAllowed: Long = 1

    /** 1 while the conversation is listed among the active ones. */
    @ColumnInfo(name = "in_active_list")
    var inActiveList: Long = 0

    /** 1 for a conversation nobody may post in. */
    @ColumnInfo(name = "is_read_only")
    var isReadOnly: Long = 0

    /** 1 when only the admins may post. */
    @ColumnInfo(name = "admin_only_posting")
    var adminOnlyPosting: Long = 0

    /** 1 when the user is an admin of the conversation. */
    @ColumnInfo(name = "is_admin")
    var isAdmin: Long = 0

    /**
     * Builds a thread that has no systemThreadId yet. It sets failedType, hasDraft and both
     * unread counts to 0, isBusiness and owner to 1, hasMoreMessages, isClosed,
     * audioConferenceInProgress, isFavorite and isMuted to 0, and leaves sharedChannelID,
     * serverConversationId, groupAddedUsers and regularAdmins null.
     */
    @Ignore
    constructor(
        threadUuid: String?,
        lastMessageId: Long,
        lastMgmMessageId: Long?,
        recipientIds: String?,
        groupContactIds: String?,
        date: String,
        mgmDate: String?,
        groupId: String?,
        groupName: String?,
        threadType: Long,
        activeGroup: Long?,
        emergencyAlertState: Long,
        emergencyAlertLevel: Long?,
        threadParticipantsName: String?,
        processTemplateIcon: String?,
        availableOnlyRecipient: Long,
        callOut: Long,
        alertType: Long?,
        alerterNumber: String?,
        callInProgress: Long,
        adminInitiator: String? = null,
        largeConversationGroup: Long,
        hidden: Long,
        broadcastGroupCall: Long,
        broadcastCallInitiator: Long?
    ) : this(
        null, threadUuid, lastMessageId, lastMgmMessageId, recipientIds, groupContactIds, date, mgmDate,
        0, 0, 0, 0, groupId, groupName, threadType, activeGroup, 1, 1,
        null, null, 0, emergencyAlertState, emergencyAlertLevel, threadParticipantsName, processTemplateIcon, availableOnlyRecipient, callOut,
        null, alertType, alerterNumber, callInProgress, adminInitiator, null, 0,
        0, hidden, broadcastGroupCall, broadcastCallInitiator, largeConversationGroup, 0, 0)
}
