/*
 * Source-retained annotation that marks classes, parameters and types expected to hold one of the
 * string keys in its companion, which name VoIP feature permission events; it has no runtime
 * presence, so only the compiler and tooling see it. Every value is a distinct string, so matching
 * must use these constants rather than text built from the names.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
annotation class VoIPFeatureEventType {
    companion object {

        const val WALKIES_TALKIE_FEATURE_ALLOWED = "walkies.talkies.voip.feature.allowed"
        const val DIRECT_MODE_FEATURE_ALLOWED = "direct.mode.voip.feature.allowed"
        const val CONFERENCE_CALL_FEATURE_ALLOWED = "conference.call.voip.feature.allowed"
        const val FREE_CALL_FEATURE_ALLOWED = "free.call.voip.feature.allowed"
        const val CELLULAR_CALL_FEATURE_ALLOWED = "cellular.call.voip.feature.allowed"
        const val CHANNEL_REACH_BACK_REQUEST_ALLOWED = "channel.reach.back.request.allowed"

        const val REACH_BACK_REQUEST_ALLOWED = "reach.back.request.voip.feature.allowed"
        const val MULTIPLE_CHANNELS_FEATURE_ALLOWED = "multiple.channels.voip.feature.allowed"
        /**
         * The value reads call.feature.voip.call.forwarding, unlike the voip.feature.allowed
         * ending of most neighbours, so keys cannot be derived from constant names.
         */
        const val CALL_FORWARDING_FEATURE_ALLOWED = "call.feature.voip.call.forwarding.allowed"
        const val CALL_TRANSFER_FEATURE_ALLOWED = "call.transfer.voip.feature.allowed"

        const val CALL_OUT_FEATURE_ALLOWED = "call.out.voip.feature.allowed"

        const val CALL_FORWARDING_SETTINGS_MODIFICATION_FEATURE_ALLOWED =
            "call.forwarding.settings.modification.voip.feature.allowed"
        const val VIDEO_FEATURE_ALLOWED = "video.voip.feature.allowed"
        const val BROADCAST_VIDEO_FEATURE_ALLOWED =
            "broadcast.video.voip.feature.allowed"
        const val BROADCAST_VIDEO_TO_DISPATCHERS_FEATURE_ALLOWED =
            "broadcast.video.to.dispatchers.voip.feature.allowed"
        const val MEETING_ROOM_FEATURE_ALLOWED = "voip.feature.meeting.room.allowed"

        const val VIDEO_CONFERENCING_FEATURE_ALLOWED = "voip.feature.video.conferencing.allowed"

        /**
         * Despite CHANGED in the name, this value ends in enabled; the next constant shares the
         * live.replay.feature prefix but ends in allowed.
         */
        const val LIVE_REPLAY_FEATURE_CHANGED = "live.replay.feature.enabled"
        const val LIVE_REPLAY_FEATURE_ALLOWED = "live.replay.feature.allowed"
        const val VOIP_ALWAYS_CONNECTED_MODE_ALLOWED = "voip.always.connected.mode.allowed"

        const val SHARED_CHANNEL_VIA_LINK_FEATURE_CHANGED = "voip.shared.channel.via.link.allowed"

        /**
         * Only key written with underscores and no dots.
         */
        const val TAIL_TIME_ALLOWED = "tail_time_allowed"
    }
}
