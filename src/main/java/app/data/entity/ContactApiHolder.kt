/*
 * Loads a stored contact together with its phone rows and its operational status row, which Room
 * matches by the contact's contactKey.
 */
package app.data.entity

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Each phone row is matched when its phoneKey equals the contact's contactKey, and the status row
 * when its contactKey does.
 */
data class ContactApiHolder(
    @Embedded
    val contactEntity: ContactEntity,
    @Relation(
        parentColumn = "contactKey",
        entityColumn = "phoneKey",
        entity = PhoneWithContact::class
    )
    val phones: List<PhoneWithContact>?,
    @Relation(
        parentColumn = "contactKey",
        entityColumn = "contactKey"
    )
    val operationalStatusEntity: OperationalStatusEntity?
)
