/*
 * Room fills this from a thread row, resolving last_message_id and the two phone columns to
 * related rows.
 */
package app.data.entity

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Each relation is null when no row matches, such as a last_message_id with no message.
 */
data class ThreadApiHolder(
    @Embedded
    val threadEntity:ThreadEntity,
    @Relation(entity = MessageEntity::class,parentColumn = "last_message_id", entityColumn = "id")
    val lastMessage:MessageApiHolder?,
    @Relation(entity = PhonesEntity::class, parentColumn = "adminInitiator", entityColumn = "phone_number")
    val adminInitiator:PhoneWithContact?,
    @Relation(entity = PhonesEntity::class,parentColumn = "recipient", entityColumn = "phone_number")
    val recipient:PhoneWithContact?
)
