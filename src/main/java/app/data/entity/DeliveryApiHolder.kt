/*
 * Room result linking a delivery row to the phone whose international_number equals its address.
 */
package app.data.entity

import androidx.room.Embedded
import androidx.room.Relation

data class DeliveryApiHolder (
    @Embedded val deliveryEntity: DeliveryEntity,
    @Relation(
        parentColumn = "address",
        entityColumn = "international_number"
    )
    val phoneWithContact: PhoneWithContact?
)
