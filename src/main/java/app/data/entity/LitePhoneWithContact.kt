package app.data.entity

import androidx.room.Embedded
import androidx.room.Relation

/*
  Data class which contains the phone to get the contact
  along with the associated contact of that phone
 */
data class LitePhoneWithContact (
    @Embedded val phone: LitePhone,
    @Relation(parentColumn = "internationalNumber", entityColumn = "phoneNumber")
    val contact: LiteSingleContact?
    )
