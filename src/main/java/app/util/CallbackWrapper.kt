/*
 * Adapts a nullable no-argument action into a one-argument function whose argument is ignored. The
 * integer kind chooses which log line, if any, is written before the action runs. Kinds 0 to 7 and
 * 10 to 13 log a tag pair, a category and a message at info level. Kinds 8 and 9 only run the
 * action. Every branch returns Unit.
 */
package app.util

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class CallbackWrapper<R>(val kind: Int, val action: (() -> Unit)?) :
    (R) -> Unit {
    /**
     * The input value is never read; kind alone decides the branch.
     */
    override fun invoke(input: R): Unit = when (kind) {
        0 -> {
            STWLoggerHelper.LOGGER.i(
                Pair.create("BeaconUtilKt", "requestBluetoothIntent"), "BLUETOOTH",
                "enabled bluetooth connect permission from the app settings "
            )
            // For every listed kind the action must be non-null. A null action throws
            // NullPointerException only after the log line has already been written.
            action!!()
        }
        1 -> {
            STWLoggerHelper.LOGGER.i(
                Pair.create("VoIPVideoCallView", "handleAcceptButton"), "VIDEO_CALL",
                "accept button of video call is clicked"
            )
            action!!()
        }
        2 -> {
            STWLoggerHelper.LOGGER.i(
                Pair.create("VoIPVideoCallView", "handRejectCall"), "VIDEO_CALL",
                "reject button of live call is clicked"
            )
            action!!()
        }
        3 -> {
            STWLoggerHelper.LOGGER.i(
                Pair.create("VoIPBroadcastView", "handleRejectButton"), "BROADCAST_CALL",
                "reject button of walkieTalkie call is clicked"
            )
            action!!()
        }
        4 -> {
            STWLoggerHelper.LOGGER.i(
                Pair.create("VoIPVideoStreamCallView", "handleRejectButton"), "VIDEO_STREAM_CALL",
                "reject button clicked"
            )
            action!!()
        }
        5 -> {
            STWLoggerHelper.LOGGER.i(
                Pair.create("VoIPVideoStreamCallView", "handleAcceptHButton"), "VIDEO_STREAM_CALL",
                "accept button clicked"
            )
            action!!()
        }
        6 -> {
            STWLoggerHelper.LOGGER.i(
                Pair.create("VoIPWalkiesTalkieView", "handleAcceptButton"), "PTT_CALL",
                "accept button of live call is clicked"
            )
            action!!()
        }
        7 -> {
            STWLoggerHelper.LOGGER.i(
                Pair.create("VoIPWalkiesTalkieView", "handleRejectButton"), "PTT_CALL",
                "reject button of walkieTalkie call is clicked"
            )
            action!!()
        }
        // Kinds 8 and 9 write no log but still require a non-null action.
        8 -> action!!()
        9 -> action!!()
        10 -> {
            STWLoggerHelper.LOGGER.i(
                Pair.create("VoIPConferenceCallView", "handRejectCall"), "CONFERENCE_CALL",
                "reject button of live call is clicked"
            )
            action!!()
        }
        11 -> {
            // Kinds 10 and 11 log the same tag pair and category and differ only in the message
            // text.
            STWLoggerHelper.LOGGER.i(
                Pair.create("VoIPConferenceCallView", "handRejectCall"), "CONFERENCE_CALL",
                "accept button of live call is clicked"
            )
            action!!()
        }
        12 -> {
            STWLoggerHelper.LOGGER.i(
                Pair.create("VoipLiveCallView", "handleAcceptButton"), "AUDIO_LIVE_CALL",
                "accept button of live call is clicked"
            )
            action!!()
        }
        13 -> {
            STWLoggerHelper.LOGGER.i(
                Pair.create("VoipLiveCallView", "handRejectCall"), "AUDIO_LIVE_CALL",
                "reject button of live call is clicked"
            )
            action!!()
        }
        else -> {
            // Unlisted kinds, including negative ones, accept a null action and then do nothing.
            action?.invoke()
            Unit
        }
    }
}
