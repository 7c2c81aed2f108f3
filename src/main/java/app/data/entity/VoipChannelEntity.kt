package app.data.entity

import androidx.room.PrimaryKey

data class VoipChannelEntity(
    @PrimaryKey(autoGenerate = true)
    val _id: Int?,
    val channel_session_id: Long,
    val last_activation_start_date: String?,
    val last_activation_end_date: String?,
    val active_channel: Long,
    var multi_channel_level: Long,
    var visitor_channel: Int,
    val favorite_channel: Int,
    var is_shared_Channel: Int,
) {
    /**
     * Creates a channel that has not been stored yet: no _id, no activation start or end dates,
     * and favorite_channel set to 0.
     */
    constructor(
        channel_session_id: Long,
        active_channel: Long = 0,
        multi_channel_level: Long,
        visitor_channel: Int = 0,
        is_shared_Channel: Int = 0,
    ) : this(
        null,
        channel_session_id,
        null,
        null,
        active_channel,
        multi_channel_level,
        visitor_channel,
        0,
        is_shared_Channel
    )
}
