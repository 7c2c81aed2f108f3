/*
 * Declares the allowed VoIP call-kind codes, 1 through 27, as a source-retained LongDef that lint
 * checks on fields such as STWVoIPMessage.voipType. The codes are grouped by call kind, and within
 * each group they are ordered by direction, with audio before video. The order of the LongDef list
 * does not matter, since it only defines the set of allowed values.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import androidx.annotation.LongDef

@Retention(AnnotationRetention.SOURCE)
@LongDef(value = [
    VoIPMessageTypes.INCOMING_LIVE_AUDIO,
    VoIPMessageTypes.INCOMING_LIVE_VIDEO,
    VoIPMessageTypes.INCOMING_POC_AUDIO,
    VoIPMessageTypes.INCOMING_POC_VIDEO,
    VoIPMessageTypes.OUTGOING_LIVE_AUDIO,
    VoIPMessageTypes.OUTGOING_LIVE_VIDEO,
    VoIPMessageTypes.OUTGOING_POC_AUDIO,
    VoIPMessageTypes.OUTGOING_POC_VIDEO,
    VoIPMessageTypes.MISSED_CALL_LIVE_AUDIO,
    VoIPMessageTypes.MISSED_CALL_LIVE_VIDEO,
    VoIPMessageTypes.MISSED_CALL_POC_AUDIO,
    VoIPMessageTypes.MISSED_CALL_POC_VIDEO,
    VoIPMessageTypes.INCOMING_CONFERENCE_AUDIO,
    VoIPMessageTypes.INCOMING_CONFERENCE_VIDEO,
    VoIPMessageTypes.OUTGOING_CONFERENCE_AUDIO,
    VoIPMessageTypes.OUTGOING_CONFERENCE_VIDEO,
    VoIPMessageTypes.MISSED_CALL_CONFERENCE_AUDIO,
    VoIPMessageTypes.MISSED_CALL_CONFERENCE_VIDEO,
    VoIPMessageTypes.OUTGOING_AMBIENT_LISTENING_AUDIO,
    VoIPMessageTypes.INCOMING_AMBIENT_LISTENING_AUDIO,
    VoIPMessageTypes.MISSED_CALL_AMBIENT_LISTENING_AUDIO,
    VoIPMessageTypes.INCOMING_PBX_LIVE_AUDIO,
    VoIPMessageTypes.INCOMING_PBX_LIVE_VIDEO,
    VoIPMessageTypes.OUTGOING_PBX_LIVE_AUDIO,
    VoIPMessageTypes.OUTGOING_PBX_LIVE_VIDEO,
    VoIPMessageTypes.MISSED_PBX_LIVE_AUDIO,
    VoIPMessageTypes.MISSED_PBX_LIVE_VIDEO])
annotation class VoIPMessageTypes {
    companion object { // Call
        /**
         * Codes 1 to 12 run incoming, outgoing and missed in blocks of four, each ordered live
         * audio, live video, poc audio and poc video; for example, OUTGOING_POC_VIDEO is 5 + 3 =
         * 8.
         */
        const val INCOMING_LIVE_AUDIO = 1L
        const val INCOMING_LIVE_VIDEO = 2L
        const val INCOMING_POC_AUDIO = 3L
        const val INCOMING_POC_VIDEO = 4L
        const val OUTGOING_LIVE_AUDIO = 5L
        const val OUTGOING_LIVE_VIDEO = 6L
        const val OUTGOING_POC_AUDIO = 7L
        const val OUTGOING_POC_VIDEO = 8L
        const val MISSED_CALL_LIVE_AUDIO = 9L
        const val MISSED_CALL_LIVE_VIDEO = 10L
        const val MISSED_CALL_POC_AUDIO = 11L
        const val MISSED_CALL_POC_VIDEO = 12L

        /**
         * Conference calls take 13 to 18, in incoming, outgoing and missed pairs, with audio
         * before video.
         */
        const val INCOMING_CONFERENCE_AUDIO = 13L
        const val INCOMING_CONFERENCE_VIDEO = 14L
        const val OUTGOING_CONFERENCE_AUDIO = 15L
        const val OUTGOING_CONFERENCE_VIDEO = 16L
        const val MISSED_CALL_CONFERENCE_AUDIO = 17L
        const val MISSED_CALL_CONFERENCE_VIDEO = 18L

        /**
         * Ambient listening has audio codes only, 19 to 21, and is listed with incoming before
         * outgoing.
         */
        const val INCOMING_AMBIENT_LISTENING_AUDIO = 19L
        const val OUTGOING_AMBIENT_LISTENING_AUDIO = 20L
        const val MISSED_CALL_AMBIENT_LISTENING_AUDIO = 21L

        /**
         * PBX live calls take 22 to 27, in incoming, outgoing and missed pairs, with audio before
         * video.
         */
        const val INCOMING_PBX_LIVE_AUDIO = 22L
        const val INCOMING_PBX_LIVE_VIDEO = 23L
        const val OUTGOING_PBX_LIVE_AUDIO = 24L
        const val OUTGOING_PBX_LIVE_VIDEO = 25L
        const val MISSED_PBX_LIVE_AUDIO = 26L
        const val MISSED_PBX_LIVE_VIDEO = 27L
    }
}
