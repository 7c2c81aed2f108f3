/*
 * Loads a PhonesEntity row together with the ContactEntity whose system contact id matches its
 * system_contact_id column, or null when none matches.
 */
package app.data.entity

import androidx.room.Embedded
import androidx.room.Relation

data class PhoneWithContact(
    @Embedded val phonesEntity: PhonesEntity,
    @Relation(
        parentColumn = "system_contact_id",
        entityColumn = ContactEntity.COLUMN_SYSTEM_CONTACT_ID)
    val contactEntity: ContactEntity?) {

    override fun toString(): String {
        return "PhoneWithContact(phonesEntity=$phonesEntity, contactEntity=$contactEntity)"
    }
}
