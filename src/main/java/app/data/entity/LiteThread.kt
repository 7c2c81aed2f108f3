/*
 * Describes one message thread: its ids, last message, unread count, call and alert state,
 * participants and group details.
 */
package app.data.entity

/**
 * Yes-or-no fields such as hasDraft, callInProgress and isMuted are Long rather than Boolean, so
 * readers compare numbers.
 */
data class LiteThread(
    val threadId: Int?,
    val threadUuid: String?,
    val groupId: String?,
    val threadType: Long,
    val processTemplateIcon: String?,
    val lastMessageId: Long,
    val date: String,
    val unreadMgmCount: Long,
    val hasDraft: Long,
    val availableOnlyRecipient: Long,
    val callInProgress: Long,
    val callOut: Long,
    val alertType: Long?,
    val broadcastGroupCall: Long,
    val emergencyAlertState: Long,
    val emergencyAlertLevel: Long?,
    val threadParticipantsName: String?,
    val groupName: String?,
    val hasMoreMessages: Long,
    val recipientIds: String?,
    val activeGroup: Long?,
    val audioConferenceInProgress: Long,
    val groupContactIds: String?,
    val isFavorite: Long,
    val isMuted: Long,
    val adminInitiatorNumber: String?,
)
