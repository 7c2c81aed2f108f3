package app.data.entity

/*
  Class reflecting the message in a minimized way
  */
data class LiteMessage(
    val _id: Int?,
    val refThreadId: Int?,
    val refAttachmentId: Int?,
    val body: String?,
    val boxType: Long,
    val localDate: String,
    val serverDate: String?,
    val messageType: Long,
    val messageSubtype: Long?,
    val read: Long,
    val hidden: Long,
    val voipBoxType: Long?,
    val groupAddedUsers: String?,
    val callCount: Long?,
    val emergencyAlertLevel: Long?,
    val localizedContent: String?,
    val messageExtra: String?,
    val senderNumber: String?,
    val impactedUserPhoneNumber: String?,
    val impactedGroupId: Long?,
    val deletedType: Int,
)
