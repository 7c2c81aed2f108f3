/*
 * Bundles one process row with the phone records of its sender and its owner, as the result type
 * of Room queries. Room fills processEntity from the query's own columns, then runs a lookup per
 * relation that matches a contact-id column of the process against international_number.
 */
package app.data.entity

import androidx.room.Embedded
import androidx.room.Relation

/**
 * The sender_contact_id and owner_contact_id values are compared with phone numbers, not numeric
 * ids, and a relation stays null when no phone row matches.
 */
class ProcessApiHolder(
    @Embedded
    val processEntity: ProcessEntity,

    @Relation(
        parentColumn = "sender_contact_id",
        entityColumn = "international_number"
    )
    val senderContact: PhoneWithContact?,

    @Relation(
        parentColumn = "owner_contact_id",
        entityColumn = "international_number"
    )
    val ownerContact: PhoneWithContact?
) {
    /**
     * Equal only when the process and both contacts are equal under their own equals; two null
     * contacts count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProcessApiHolder) return false

        if (processEntity != other.processEntity) return false
        if (senderContact != other.senderContact) return false
        if (ownerContact != other.ownerContact) return false

        return true
    }

    /**
     * Combines the same three parts as equals, with a missing contact counting as 0, so equal
     * holders hash alike.
     */
    override fun hashCode(): Int {
        var result = processEntity.hashCode()
        result = 31 * result + (senderContact?.hashCode() ?: 0)
        result = 31 * result + (ownerContact?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        return "ProcessApiHolder(processEntity=$processEntity, senderContact=$senderContact, ownerContact=$ownerContact)"
    }
}
