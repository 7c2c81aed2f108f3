/*
 * Pairs a group's ContactEntity with a nullable, reassignable VoipChannelEntity.
 */
package app.data.entity

data class GroupMemberEntity(
    val group: ContactEntity,
    var voipChannelEntity: VoipChannelEntity?
)
