/*
 * Pairs a voip channel entity with its optional group channel.
 */
package app.data.entity

data class LiteVoipChannelApiHolder(
    val voipChannelEntity: VoipChannelEntity,
    val group: LiteGroupChannel?
)
