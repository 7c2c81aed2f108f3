package app.data.entity

import androidx.room.PrimaryKey

data class VoipChannelEntity(
    @PrimaryKey(autoGenerate = true)
    val _id: Int?,
    val channelSessionId: Long,
    val lastActivationStartDate: String?,
    val lastActivationEndDate: String?,
    val activeChannel: Long,
    var multiChannelLevel: Long,
    var visitorChannel: Int,
    val favoriteChannel: Int,
    var is_shared_Channel: Int,
) {
    /**
     * Creates a channel that has not been stored yet: no _id, no activation start or end dates,
     * and favoriteChannel set to 0.
     */
    constructor(
        channelSessionId: Long,
        activeChannel: Long = 0,
        multiChannelLevel: Long,
        visitorChannel: Int = 0,
        is_shared_Channel: Int = 0,
    ) : this(
        null,
        channelSessionId,
        null,
        null,
        activeChannel,
        multiChannelLevel,
        visitorChannel,
        0,
        is_shared_Channel
    )
}
