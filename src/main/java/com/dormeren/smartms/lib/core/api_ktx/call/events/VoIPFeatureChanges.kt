/*
 * Defines a closed set of VoIP feature toggle events, each subclass pairing one fixed event-type
 * key with an on/off flag. Every subclass passes its hard-coded key and the flag it receives up
 * through VoIPFeatureChanges into FeatureEvents, so consumers see a uniform enabled/eventType
 * pair. Because the hierarchy is sealed, a `when` over VoIPFeatureChanges can be checked for
 * exhaustiveness, and adding a subclass forces those branches to be updated.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.api_ktx.events.FeatureEvents

/**
 * The isEnable constructor argument is forwarded as FeatureEvents.enabled, and each data class
 * also overrides isEnable with the same value, so both views agree.
 */
sealed class VoIPFeatureChanges(val eventType: String, open val isEnable: Boolean) :
    FeatureEvents(enabled = isEnable, eventType = eventType) {

    /**
     * Only isEnable is in each data class constructor, so equals, hashCode, copy and toString
     * cover just the flag plus the class itself; copy(isEnable = false) keeps the same key.
     */
    data class VideoFeatureChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("video.voip.feature.allowed", isEnable = isEnable)

    data class MultipleChannelsFeatureChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("multiple.channels.voip.feature.allowed", isEnable = isEnable)

    data class ConferenceCallFeatureChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("conference.call.voip.feature.allowed", isEnable = isEnable)

    data class DirectModeFeatureChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("direct.mode.voip.feature.allowed", isEnable = isEnable)

    data class BroadcastVideoFeatureChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("broadcast.video.voip.feature.allowed", isEnable = isEnable)

    data class BroadcastVideoToDispatchersFeatureChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges(
            "broadcast.video.to.dispatchers.voip.feature.allowed",
            isEnable = isEnable
        )

    data class FreeCallFeatureChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("free.call.voip.feature.allowed", isEnable = isEnable)

    /**
     * The key is not derived from the class name, so look up keys by the literal string rather
     * than rebuilding them from the name.
     */
    data class RenvaVelRequestFeatureChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("reach.back.request.voip.feature.allowed", isEnable = isEnable)

    data class CallTransferFeatureChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("call.transfer.voip.feature.allowed", isEnable = isEnable)

    /**
     * This key puts "voip.call" after "call.feature" instead of ending in ".voip.feature.allowed",
     * so a pattern match on that suffix would miss it.
     */
    data class CallForwardingFeatureChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("call.feature.voip.call.forwarding.allowed", isEnable = isEnable)

    data class CallForwardingSettingsModificationFeatureChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges(
            "call.forwarding.settings.modification.voip.feature.allowed",
            isEnable = isEnable
        )

    data class CellularFeatureChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("cellular.call.voip.feature.allowed", isEnable = isEnable)

    /**
     * The "allowed" and "enabled" live replay keys are separate events; one does not imply the
     * other here.
     */
    data class LiveReplayFeatureAllowedChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("live.replay.feature.allowed", isEnable = isEnable)

    data class LiveReplayFeatureEnabledChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("live.replay.feature.enabled", isEnable = isEnable)

    data class WalkiesTalkieFeatureChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("walkies.talkies.voip.feature.allowed", isEnable = isEnable)

    /**
     * This key uses underscores and has no dotted segments, unlike every other key in this class.
     */
    data class TailTimeChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("tail_time_allowed", isEnable = isEnable)

    /**
     * Keys from here on start with "voip." rather than ending with it, so prefix or suffix
     * filtering must handle both forms.
     */
    data class AlwaysConnectedModeAllowedChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("voip.always.connected.mode.allowed", isEnable = isEnable)

    data class SharedChannelViaLinkAllowedChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("voip.shared.channel.via.link.allowed", isEnable = isEnable)

    data class MeetingRoomFeatureAllowedChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("voip.feature.meeting.room.allowed", isEnable = isEnable)

    data class VideoConferencingAllowedChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("voip.feature.video.conferencing.allowed", isEnable = isEnable)

    data class CallOutFeatureChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("call.out.voip.feature.allowed", isEnable = isEnable)

    /**
     * Distinct from RenvaVelRequestFeatureChanges: this key has no "voip.feature" segment.
     */
    data class ChannelRenvaVelRequestFeatureChanges(override val isEnable: Boolean) :
        VoIPFeatureChanges("channel.reach.back.request.allowed", isEnable = isEnable)
}
