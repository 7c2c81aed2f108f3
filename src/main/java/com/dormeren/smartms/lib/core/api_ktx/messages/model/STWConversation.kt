/*
 * Builds STWConversation, a conversation model filled from a full thread holder, a lite thread
 * holder, a search hit or a bare thread entity. The full-holder and search constructors first set
 * the values only their holder carries, such as the last message and the one-to-one recipient, and
 * then call fillAttributes. The fillAttributes overloads turn raw Long type codes and flags into
 * Ints and Booleans. For group conversations they also derive groupCallType, which decides what
 * the three call-session-ID getters return. Equality and hashing use threadId alone, while
 * contentEquals compares nearly every field.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import app.data.entity.LiteMessageSearchApiHolder
import app.data.entity.LiteThread
import app.data.entity.LiteThreadApiHolder
import app.data.entity.ThreadApiHolder
import app.data.entity.ThreadEntity
import com.dormeren.smartms.lib.core.api_ktx.contact.model.toSTWSingleContact
import app.messaging2.MessagingManager
import app.util6.ActivityHelper
import app.util6.toSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import core.SdkEnvironment

const val GROUP_ALL_GROUP_ID = -1L

/**
 * Conversation DTO object.
 */
class STWConversation() {

    var threadId: Int? = null
    var conversationId: String? = null
    /**
     * Takes 0 for one-to-one, 1 for one-to-many and 2 for group, as assigned by the fillAttributes
     * overloads.
     */
    var conversationType: Int = 0
    /**
     * Stays 0 when no flag matches. Otherwise it holds 1 to 7, chosen by the priority order in
     * fillAttributes and getConversationSubType.
     */
    var conversationSubType: Int = 0
    var conversationName: String? = null
    var lastMessageId: Long? = null
    var isActive: Boolean = true
    var isClosed: Boolean = false
    var date: String? = null
    var unreadCount: Long = 0
    var hasDraft: Boolean = false
    var isFavorite: Boolean = false
    var isMuted: Boolean = false
    var isAvailableOnlyRecipientActive: Boolean = false
    var isCallInProgress: Boolean = false
    var isLargeConversationGroup: Boolean = false
    var iAmBroadcastCallInitiator: Boolean = false
    var isAudioConferenceInProgress: Boolean = false
    var iAmAdmin: Boolean = false

    var lastMessage: STWBaseMessage? = null
    var adminInitiator: STWSingleContact? = null
    var recipientOneToOne: STWSingleContact? = null
    var recipientOneToOnePhoneNumber: String? = null
    var adminInitiatorNumber: String? = null

    var threadParticipantName: String? = null
    var processTemplateIcon: String? = null
    /**
     * Holds only 0 to 4, because any raw state outside 1 to 4 is stored as 0.
     */
    var emergencyAlertState: Int = 0
    /**
     * Stays null unless the raw level is 1 to 4.
     */
    var emergencyAlertLevel: Int? = null
    var hasMoreMessage = true

    /**
     * Both fields are private and feed the groupCallType decision. groupContactIds also becomes
     * the group part of the call session IDs.
     */
    private var recipientIds: String? = null
    private var groupContactIds: String? = null
    /**
     * Stays 0 unless the conversation is a group, and with 0 all three session-ID getters return
     * null.
     */
    var groupCallType : Int = 0

    var sharedChannelID: String? = null

    // groupCallType: 1 = single group, 2 = multiple groups
    val predefinedPttGroupCallSessionId: String?
        get() {
            // Example: groupCallType 1 with groupContactIds "42" gives "prearranged:42". The exact
            // string "-1" is replaced by VoipSessionManager.getCompanyIdentifier(). Type 2 returns
            // conversationId with no prefix.
            when (groupCallType) {
                1 -> {
                    val groupId =
                            if ("-1" == groupContactIds) {
                                VoipSessionManager.getCompanyIdentifier()
                            } else {
                                groupContactIds
                            }
                    return "prearranged:$groupId"
                }
                2 -> return conversationId
            }
            return null
        }

    val predefinedConferenceGroupCallSessionId: String?
        get() {
            // Chooses the group ID the same way as the PTT getter but adds a
            // "conference_prearranged:" prefix. Type 2 prefixes the conversation ID, so
            // conversationId "abc" gives "conference:abc", and a null conversationId is rendered
            // by the string template as "conference:null".
            when (groupCallType) {
                1 -> {
                    val groupId =
                            if ("-1" == groupContactIds) {
                                VoipSessionManager.getCompanyIdentifier()
                            } else {
                                groupContactIds
                            }
                    return "conference_prearranged:$groupId"
                }
                2 -> return "conference:$conversationId"
            }
            return null
        }

    val predefinedEmergencyPttGroupCallSessionId: String?
        get() {
            // Only single-group conversations get an emergency session ID. Multi-group and
            // non-group conversations yield null.
            when (groupCallType) {
                1 -> {

                    val groupId =
                            if ("-1" == groupContactIds) {
                                VoipSessionManager.getCompanyIdentifier()
                            } else {
                                groupContactIds
                            }

                    return "prearrangedemergency:$groupId"
                }
                2 -> return null
            }
            return null
        }

    /**
     * Every field comes from the lite thread and its holder through the lite overload of
     * fillAttributes.
     */
    constructor(liteThreadApiHolder: LiteThreadApiHolder) : this() {
        fillAttributes(liteThreadApiHolder)
    }

    /**
     * No recipient contact or phone number is set before fillAttributes here. As a result, a
     * one-to-one conversation built this way gets a null conversationName, and lastMessage and
     * adminInitiator stay null.
     */
    constructor(threadEntity: ThreadEntity) : this() {
        fillAttributes(threadEntity)
    }

    constructor(threadApiHolder: ThreadApiHolder) : this() {
        // lastMessage is set only in the constructor. fillAttributes(ThreadEntity) never writes
        // it, so the value survives the call at the end.
        lastMessage = threadApiHolder.lastMessage?.let { with(ActivityHelper) { it.toModel() } }
        val threadEntity = threadApiHolder.threadEntity
        isFavorite = threadEntity.isFavorite != 0L
        isMuted = threadEntity.isMuted != 0L

        if (threadApiHolder.adminInitiator != null) {
            this.adminInitiator = threadApiHolder.adminInitiator!!.toSingleContact(SdkEnvironment.sdkState.context)
        }

        // The recipient fields must be filled before fillAttributes, because that method builds a
        // one-to-one conversationName from recipientOneToOne's displayName and falls back to this
        // phone number.
        if (threadEntity.threadType == 0L) {
            recipientOneToOnePhoneNumber = threadEntity.recipientIds

            if (threadApiHolder.recipient != null) {
                recipientOneToOne = threadApiHolder.recipient!!.toSingleContact(SdkEnvironment.sdkState.context)
            }
        }

        fillAttributes(threadEntity)
    }

    /**
     * Maps a thread entity onto every field except lastMessage, adminInitiator, recipientOneToOne
     * and recipientOneToOnePhoneNumber, which callers set beforehand. Flags count as true only
     * when the raw value is exactly 1, except isFavorite and isMuted, which are true for any
     * nonzero value.
     */
    internal fun fillAttributes(threadEntity: ThreadEntity) {
        threadId = threadEntity.id
        // 0 = one to one, 1 = one to many, otherwise group
        conversationType = when {
            threadEntity.threadType == 0L -> 0
            threadEntity.threadType == 1L -> 1
            else -> 2
        }
        // Groups are addressed by groupId, and the other two types by the thread UUID.
        conversationId = if (conversationType == 2)
            threadEntity.groupId
        else
            threadEntity.threadUuid

        // The first matching branch wins. For example, a thread with callOut 1 and alertType 2
        // gets 1, not 4, and broadcastGroupCall 1 gives 7 only when no earlier branch matched.
        conversationSubType = when {
            threadEntity.callOut == 1L -> 1
            !threadEntity.processTemplateIcon.isNullOrEmpty() -> 2
            threadEntity.alertType != null && threadEntity.alertType!! == 1L -> 3
            threadEntity.alertType != null && threadEntity.alertType!! == 2L -> 4
            threadEntity.alertType != null && threadEntity.alertType!! == 3L -> 5
            threadEntity.alertType != null && threadEntity.alertType!! == 4L -> 6
            threadEntity.broadcastGroupCall == 1L -> 7
            else -> 0
        }

        // A one-to-one name is the contact's displayName, else the phone number. For example, a
        // contact with a null displayName and number "555" yields "555".
        conversationName = when (conversationType) {
            1 -> getOneToManyConversationTitle(threadEntity)
            2 -> threadEntity.groupName
            else -> if (recipientOneToOne != null)
                recipientOneToOne!!.displayName ?: recipientOneToOnePhoneNumber
            else
                recipientOneToOnePhoneNumber
        }

        lastMessageId = threadEntity.lastMessageId
        this.date = threadEntity.date
        unreadCount = threadEntity.unreadMgmCount
        hasDraft = threadEntity.hasDraft == 1L

        // activeGroup is nullable, and null counts as inactive.
        isActive = threadEntity.activeGroup != null && threadEntity.activeGroup == 1L
        isClosed = threadEntity.isClosed == 1L
        isFavorite = threadEntity.isFavorite != 0L
        isMuted = threadEntity.isMuted != 0L
        isAvailableOnlyRecipientActive = threadEntity.availableOnlyRecipient == 1L
        isCallInProgress = threadEntity.callInProgress == 1L
        isAudioConferenceInProgress = threadEntity.audioConferenceInProgress == 1L
        iAmBroadcastCallInitiator = threadEntity.broadcastCallInitiator != null && threadEntity.broadcastCallInitiator!! == 1L
        adminInitiatorNumber = threadEntity.adminInitiator

        // The state is reset first so that a raw value outside 1 to 4, or a repeated call on the
        // same object, leaves 0 instead of the previous state.
        emergencyAlertState = 0
        if (threadEntity.emergencyAlertState == 1L) {
            emergencyAlertState = 1
        } else if (threadEntity.emergencyAlertState == 2L) {
            emergencyAlertState = 2
        } else if (threadEntity.emergencyAlertState == 3L) {
            emergencyAlertState = 3
        } else if (threadEntity.emergencyAlertState == 4L) {
            emergencyAlertState = 4
        }

        // The level is likewise reset to null, and only raw levels 1 to 4 are kept.
        emergencyAlertLevel = null
        if (threadEntity.emergencyAlertLevel != null && threadEntity.emergencyAlertLevel!! == 1L) {
            emergencyAlertLevel = 1
        } else if (threadEntity.emergencyAlertLevel != null && threadEntity.emergencyAlertLevel!! == 2L) {
            emergencyAlertLevel = 2
        } else if (threadEntity.emergencyAlertLevel != null && threadEntity.emergencyAlertLevel!! == 3L) {
            emergencyAlertLevel = 3
        } else if (threadEntity.emergencyAlertLevel != null && threadEntity.emergencyAlertLevel!! == 4L) {
            emergencyAlertLevel = 4
        }

        processTemplateIcon = threadEntity.processTemplateIcon
        isLargeConversationGroup = threadEntity.largeConversationGroup == 1L
        threadParticipantName = threadEntity.threadParticipantsName
        hasMoreMessage = threadEntity.hasMoreMessages == 1L
        // iAmAdmin is taken from MessagingManager.isThreadRestricted for this entity rather than
        // from an entity field.
        iAmAdmin = MessagingManager.isThreadRestricted(threadEntity)
        recipientIds = threadEntity.recipientIds
        groupContactIds = threadEntity.groupContactIds

        // groupCallType 1 needs empty recipientIds and exactly one comma-separated group ID. For
        // example, "12" gives 1, while "12,15", a null groupContactIds or any non-empty
        // recipientIds gives 2. For non-group types groupCallType is left untouched.
        if (conversationType == 2) {
            groupCallType = if ((recipientIds.isNullOrEmpty()) &&
                    (groupContactIds != null) &&
                    (groupContactIds!!.split(",").size == 1)) {
                1
            } else {
                2
            }
        }

        sharedChannelID = threadEntity.sharedChannelID
    }

    /**
     * Branches on the raw threadType: 2 is a group, 1 is one-to-many, and every other value is
     * one-to-one. This differs from the entity overload, where unknown values become groups.
     * isClosed, iAmAdmin, isLargeConversationGroup, hasMoreMessage, iAmBroadcastCallInitiator and
     * sharedChannelID are never written here and keep their current values.
     */
    internal fun fillAttributes(liteThreadApiHolder: LiteThreadApiHolder) {
        val liteThread = liteThreadApiHolder.liteThread
        threadId = liteThread.threadId
        isFavorite = liteThread.isFavorite != 0L
        isMuted = liteThread.isMuted != 0L
        adminInitiatorNumber = liteThread.adminInitiatorNumber
        val threadType = liteThread.threadType
        val threadRecipientIds = liteThread.recipientIds
        val audioConferenceInProgress = liteThread.audioConferenceInProgress

        if (threadType == 2L) {
            conversationType = 2
            conversationId = liteThread.groupId
            conversationName = liteThread.groupName
            isActive = liteThread.activeGroup != null && liteThread.activeGroup == 1L
            isAudioConferenceInProgress = audioConferenceInProgress == 1L
            recipientIds = threadRecipientIds
            groupContactIds = liteThread.groupContactIds
            // Uses the same single-group rule as the entity overload. isActive, recipientIds,
            // groupContactIds and groupCallType are set only in this branch.
            groupCallType = if ((threadRecipientIds.isNullOrEmpty()) &&
                    (groupContactIds != null) &&
                    (groupContactIds!!.split(",").size == 1)) {
                1
            } else {
                2
            }
        } else if (threadType == 1L) {
            conversationType = 1
            conversationId = liteThread.threadUuid
            conversationName = getOneToManyConversationTitle(liteThread)
            isAudioConferenceInProgress = audioConferenceInProgress == 1L
        } else {
            // The recipient may be null. In that case recipientOneToOne stays null and
            // conversationName falls back to the raw recipientIds string.
            val contact = liteThreadApiHolder.recipient?.let {
                it.toSTWSingleContact(SdkEnvironment.sdkState.context)
            }
            recipientOneToOne = contact
            conversationType = 0
            recipientOneToOnePhoneNumber = threadRecipientIds
            conversationId = liteThread.threadUuid
            conversationName = contact?.displayName ?: recipientOneToOnePhoneNumber
        }

        // Unlike the entity overload, this overload also sets lastMessage, taken from the holder.
        lastMessage = liteThreadApiHolder.lastMessage?.toMessage()
        lastMessageId = liteThread.lastMessageId
        date = liteThread.date
        unreadCount = liteThread.unreadMgmCount
        hasDraft = liteThread.hasDraft == 1L
        isCallInProgress = liteThread.callInProgress == 1L
        processTemplateIcon = liteThread.processTemplateIcon
        threadParticipantName = liteThread.threadParticipantsName
        isAvailableOnlyRecipientActive = liteThread.availableOnlyRecipient == 1L
        // Uses the same priority order as the entity overload.
        conversationSubType = getConversationSubType(liteThread)

        // The state and level use the same reset-then-map rules as the entity overload: state 1 to
        // 4 or else 0, and level 1 to 4 or else null.
        emergencyAlertState = 0
        if (liteThread.emergencyAlertState == 1L) {
            emergencyAlertState = 1
        } else if (liteThread.emergencyAlertState == 2L) {
            emergencyAlertState = 2
        } else if (liteThread.emergencyAlertState == 3L) {
            emergencyAlertState = 3
        } else if (liteThread.emergencyAlertState == 4L) {
            emergencyAlertState = 4
        }

        emergencyAlertLevel = null
        if (liteThread.emergencyAlertLevel != null && liteThread.emergencyAlertLevel!! == 1L) {
            emergencyAlertLevel = 1
        } else if (liteThread.emergencyAlertLevel != null && liteThread.emergencyAlertLevel!! == 2L) {
            emergencyAlertLevel = 2
        } else if (liteThread.emergencyAlertLevel != null && liteThread.emergencyAlertLevel!! == 3L) {
            emergencyAlertLevel = 3
        } else if (liteThread.emergencyAlertLevel != null && liteThread.emergencyAlertLevel!! == 4L) {
            emergencyAlertLevel = 4
        }
    }

    /**
     * lastMessage comes from the search hit's message and is kept, because
     * fillAttributes(ThreadEntity) does not write it.
     */
    constructor(liteMessageSearchApiHolder: LiteMessageSearchApiHolder) : this() {
        val messageJson = liteMessageSearchApiHolder.message
        lastMessage = messageJson.toMessage()
        lastMessageId = messageJson.toMessage().messageId?.toLong()
        val liteThreadSearchApiHolder = liteMessageSearchApiHolder.liteThreadSearchApiHolder
        val threadEntity = liteThreadSearchApiHolder.threadEntity
        // The recipient fields are set before fillAttributes for the same one-to-one naming
        // fallback as the ThreadApiHolder constructor.
        if (threadEntity.threadType == 0L) {
            recipientOneToOnePhoneNumber = threadEntity.recipientIds

            if (liteThreadSearchApiHolder.litePhoneWithContact != null) {
                recipientOneToOne =
                        liteThreadSearchApiHolder.litePhoneWithContact!!.toSTWSingleContact(SdkEnvironment.sdkState.context)
            }
        }
        fillAttributes(liteThreadSearchApiHolder.threadEntity)
    }

    override fun toString(): String {
        return ("STWConversation(" +
                "threadId=$threadId, " +
                "conversationId=$conversationId, " +
                "conversationType=$conversationType, " +
                "conversationSubType=$conversationSubType, " +
                "conversationName=$conversationName, " +
                "lastMessageId=$lastMessageId, " +
                "lastMessage=$lastMessage, " +
                "date=$date, " +
                "unreadCount=$unreadCount, " +
                "hasDraft=$hasDraft, " +
                "isActive=$isActive, " +
                "isClosed=$isClosed, " +
                "isAvailableOnlyRecipientActive=$isAvailableOnlyRecipientActive, " +
                "isCallInProgress=$isCallInProgress, " +
                "isAudioConferenceInProgress=$isAudioConferenceInProgress, " +
                "iAmBroadcastCallInitiator=$iAmBroadcastCallInitiator, " +
                "adminInitiatorNumber=$adminInitiatorNumber, " +
                "adminInitiator=$adminInitiator, " +
                "emergencyAlertState=$emergencyAlertState, " +
                "emergencyAlertLevel=$emergencyAlertLevel, " +
                "processTemplateIcon=$processTemplateIcon, " +
                "isLargeConversationGroup=$isLargeConversationGroup, " +
                "threadParticipantName=$threadParticipantName, " +
                "recipientOneToOne=$recipientOneToOne, " +
                "recipientOneToOnePhoneNumber=$recipientOneToOnePhoneNumber, " +
                "hasMoreMessage=$hasMoreMessage, " +
                "iAmAdmin=$iAmAdmin, " +
                "groupCallType=$groupCallType, " +
                "recipientIds=$recipientIds, " +
                "groupContactIds=$groupContactIds, " +
                "isFavorite=$isFavorite, " +
                "isMuted =$isMuted)")
    }

    /**
     * Identity is threadId alone, matching hashCode, so two conversations with the same threadId
     * but different names or flags are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (threadId != (other as STWConversation).threadId) return false

        return true
    }

    /**
     * Compares field by field. The nested lastMessage, adminInitiator and recipientOneToOne are
     * checked with their own contentEquals only when this side is non-null, so a null on this side
     * matches anything on the other side. groupCallType, recipientIds, groupContactIds and
     * sharedChannelID are not compared.
     */
    fun contentEquals(other: STWConversation?): Boolean {
        if (this === other) return true
        // A null other fails this class check, so the following lines can read its fields without
        // a null check.
        if (STWConversation::class.java != other?.javaClass) return false
        if (threadId != other.threadId) return false
        if (conversationId != other.conversationId) return false
        if (conversationType != other.conversationType) return false
        if (conversationSubType != other.conversationSubType) return false
        if (conversationName != other.conversationName) return false
        if (lastMessageId != other.lastMessageId) return false
        if (lastMessage != null && !lastMessage!!.contentEquals(
                        other.lastMessage)) return false
        if (date != other.date) return false
        if (unreadCount != other.unreadCount) return false
        if (hasDraft != other.hasDraft) return false
        if (isActive != other.isActive) return false
        if (isClosed != other.isClosed) return false
        if (isAvailableOnlyRecipientActive != other.isAvailableOnlyRecipientActive)
            return false
        if (isCallInProgress != other.isCallInProgress) return false
        if (isAudioConferenceInProgress != other.isAudioConferenceInProgress) return false
        if (iAmBroadcastCallInitiator != other.iAmBroadcastCallInitiator) return false
        if (adminInitiatorNumber != other.adminInitiatorNumber) return false
        if (adminInitiator != null && !adminInitiator!!.contentEquals(other.adminInitiator))
            return false
        if (emergencyAlertState != other.emergencyAlertState) return false
        if (emergencyAlertLevel != other.emergencyAlertLevel) return false
        if (processTemplateIcon != other.processTemplateIcon) return false
        if (isLargeConversationGroup != other.isLargeConversationGroup) return false
        if (threadParticipantName != other.threadParticipantName) return false
        if (recipientOneToOnePhoneNumber != other.recipientOneToOnePhoneNumber) return false
        if (recipientOneToOne != null && !recipientOneToOne!!.contentEquals(
                        other.recipientOneToOne))
            return false
        if (hasMoreMessage != other.hasMoreMessage) return false
        if (iAmAdmin != other.iAmAdmin) return false
        if (isFavorite != other.isFavorite) return false
        return isMuted == other.isMuted
    }

    override fun hashCode(): Int {
        // A null threadId hashes to 0.
        return threadId ?: 0
    }

    // Sub type from the callout, process template, alert type and broadcast group flags
    fun getConversationSubType(liteThread: LiteThread): Int {
        // For example, a thread with callOut 0, an empty processTemplateIcon and alertType 3 gets
        // 5. With alertType null and broadcastGroupCall 1 it gets 7.
        return when {
            liteThread.callOut == 1L -> {
                1
            }
            !liteThread.processTemplateIcon.isNullOrEmpty() -> {
                2
            }
            liteThread.alertType != null && liteThread.alertType!! == 1L -> {
                3
            }
            liteThread.alertType != null && liteThread.alertType!! == 2L -> {
                4
            }
            liteThread.alertType != null && liteThread.alertType!! == 3L -> {
                5
            }
            liteThread.alertType != null && liteThread.alertType!! == 4L -> {
                6
            }
            liteThread.broadcastGroupCall == 1L -> {
                7
            }
            else ->
                0
        }
    }

    /**
     * Uses the group name when it is non-empty. Otherwise it splits the participant names on CRLF
     * and joins them with commas, so "Ann\r\nBob" becomes "Ann, Bob". A null participant string
     * gives a null title.
     */
    private fun getOneToManyConversationTitle(liteThread: LiteThread): String? {
        return if (liteThread.groupName != null && liteThread.groupName!!.isNotEmpty()) {
            liteThread.groupName
        } else {
            val separators = arrayOf("\r\n")
            val participantNames: List<String>?
            if (liteThread.threadParticipantsName != null) {
                participantNames = liteThread.threadParticipantsName!!
                        .split(*separators)
            } else {
                participantNames = null
            }


            return if (participantNames != null) {
                participantNames.joinToString(", ")
            } else {
                null
            }
        }
    }

    /**
     * Applies the same title rule to a thread entity: a non-empty groupName, else the CRLF-split
     * participant names joined by ", ", else null.
     */
    private fun getOneToManyConversationTitle(threadEntity: ThreadEntity): String? {
        return if (threadEntity.groupName != null && threadEntity.groupName!!.isNotEmpty()) {
            threadEntity.groupName
        } else {
            val separators = arrayOf("\r\n")
            val participantNames: List<String>?
            if (threadEntity.threadParticipantsName != null) {
                participantNames = threadEntity.threadParticipantsName!!
                        .split(*separators)
            } else {
                participantNames = null
            }

            return if (participantNames != null) {
                participantNames.joinToString(", ")
            } else {
                null
            }
        }
    }

}
