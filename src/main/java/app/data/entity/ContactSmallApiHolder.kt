package app.data.entity

import androidx.room.Embedded
import androidx.room.Relation

data class ContactSmallApiHolder(
    @Embedded val contactEntity: ContactEntity,
    @Relation(
        parentColumn = ContactEntity.COLUMN_SYSTEM_CONTACT_ID,
        entityColumn = PhoneEntity.COLUMN_SYSTEM_CONTACT_ID,
        entity = PhoneEntity::class
    )
    val phones: List<PhoneEntity?>?
)
