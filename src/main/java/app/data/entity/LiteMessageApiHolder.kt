package app.data.entity

import androidx.room.Embedded
import androidx.room.Ignore
import androidx.room.Relation

/*
  Data class containing minimum number of fields to return during queries run from API
  */
data class LiteMessageApiHolder(
    @Embedded val liteMessage: LiteMessage,
    @Relation(
        parentColumn = "refAttachmentId",
        entityColumn = "rowId"
    )
    val attachmentEntity: AttachmentEntity?,
    @Relation(
        entity = LitePhone::class,
        parentColumn = "senderNumber",
        entityColumn = "internationalNumber"
    )
    val litePhoneWithContact: LitePhoneWithContact?,
    @Ignore val voipSessions: List<VoipSessionEntity>? = emptyList(),
    @Relation(
        entity = LitePhone::class,
        parentColumn = "impactedUserPhoneNumber",
        entityColumn = "internationalNumber"
    )
    val impactedLitePhoneWithContact: LitePhoneWithContact?,
    @Relation(
        entity = LiteGroup::class,
        parentColumn = "impactedGroupId",
        entityColumn = "rowId"
    )
    val impactedLiteGroup: LiteGroup?
 )
