/*
 * Bundles a message entity with its optional attachment, phone contact, voip sessions and impacted
 * phone or group contact.
 */
package app.data.entity

data class MessageApiHolder(
    val messageEntity: MessageEntity,
    val attachmentEntity: AttachmentEntity?,
    val phoneWithContact: PhoneWithContact?,
    val voipSessions: List<VoipSessionEntity>?,
    val impactedPhoneWithContact: PhoneWithContact?,
    val impactedGroupContact: ContactEntity?
)
