/*
 * Room query result pairing one contacts row with every phones row sharing its system_contact_id.
 */
package app.data.entity

import androidx.room.Embedded
import androidx.room.Relation

data class ContactSmallApiHolder(
    @Embedded val contactEntity: ContactEntity,
    @Relation(
        parentColumn = ContactEntity.COLUMN_SYSTEM_CONTACT_ID,
        entityColumn = "system_contact_id",
        entity = PhonesEntity::class
    )
    val phones: List<PhonesEntity?>?
)
