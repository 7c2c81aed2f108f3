package app.data.entity

import androidx.room.Embedded
import androidx.room.Relation

data class DeliveryApiHolder (
    @Embedded val deliveryEntity: DeliveryEntity,
    @Relation(
        parentColumn = DeliveryEntity.COLUMN_PHONE_NUMBER_ID,
        entityColumn = PhoneEntity.COLUMN_ID
    )
    val phoneWithContact: PhoneWithContact?
)
