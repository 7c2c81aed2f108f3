/*
 * Converts between VoipChannelEntity, VoipChannelItem and STWVoipChannel. Entity to STWVoipChannel
 * always goes through the entity-only constructor, either one at a time or for each emission of a
 * LiveData list. The reverse direction writes back just the entity-backed fields and turns
 * booleans into 1/0. As a result, group-derived values such as the display name or radio
 * identifiers are never stored.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model

import app.data.entity.VoipChannelEntity
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.dormeren.smartms.lib.core.data.item.VoipChannelItem

object VoipChannelMapper {
    fun mapVoipChannels(channels: LiveData<List<VoipChannelEntity>>): LiveData<List<STWVoipChannel>?> {
        // The transform runs again for each emitted list; a null list maps to null rather than to
        // an empty list.
        return channels.map { list ->
            list?.map { STWVoipChannel(it) }
        }
    }

    fun toSTWVoipChannel(voipChannelEntity: VoipChannelEntity): STWVoipChannel {
        return STWVoipChannel(voipChannelEntity)
    }

    /**
     * This is a member extension, so outside this object it can only be called within
     * with(VoipChannelMapper) or a similar receiver scope.
     */
    fun VoipChannelItem.toVoipChannelEntity(): VoipChannelEntity {
        return with(this) {
            // Negative session ids collapse to -1L: -7 becomes -1, while 0 and 12 pass through
            // unchanged. A null id gives a null _id.
            VoipChannelEntity(
                id?.toInt(),
                channelSessionId = channelSessionId.takeIf { it >= 0L } ?: -1L,
                lastActivationStartDate = lastActivationStartDate,
                lastActivationEndDate = lastActivationEndDate,
                activeChannel = activeChannel.toLong(),
                multiChannelLevel = multiChannelLevel,
                visitorChannel = isVisitorChannel,
                favoriteChannel = favoriteChannel,
                is_shared_Channel = isSharedChannel
            )
        }
    }

    /**
     * Throws NullPointerException when channelSessionId or channelPriorityLevel is null, so a
     * no-arg STWVoipChannel must have both set before conversion. The session id written back may
     * be the one substituted from the company identifier rather than the stored -1.
     */
    fun toVoipChannelEntity(stwVoipChannel: STWVoipChannel): VoipChannelEntity {
        return with(stwVoipChannel) {
            VoipChannelEntity(
                _id = channelId,
                channelSessionId = channelSessionId!!,
                lastActivationStartDate = lastActivationStartDate,
                lastActivationEndDate = lastActivationEndDate,
                activeChannel = if (isChannelActive) 1 else 0,
                multiChannelLevel = channelPriorityLevel!!,
                visitorChannel = if (isVisitorChannel) 1 else 0,
                favoriteChannel = if (isFavoriteChannel) 1 else 0,
                is_shared_Channel = if (isSharedChannel) 1 else 0
            )
        }
    }
}
