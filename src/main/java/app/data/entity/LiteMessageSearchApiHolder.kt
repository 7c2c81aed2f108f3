package app.data.entity

import androidx.room.Embedded

/*
  Data class containing the API holder for the single message, along with the other useful data
  */
data class LiteMessageSearchApiHolder(
    @Embedded val message: LiteMessageApiHolder,
    @Embedded val liteThreadSearchApiHolder: LiteThreadSearchApiHolder
)
