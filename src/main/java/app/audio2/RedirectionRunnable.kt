/*
 * Runs one follow-up action on a NewApiAudioHelper, chosen by i. The odd codes 1, 3 and 5, and any
 * code not listed, call the matching failed callback with false and log that the redirection
 * request timed out. The even codes 0, 2, 4 and 6 rebuild outputOptionsState from
 * buildAudioOutputOptions, set currentOutput and call the same callback with true.
 */
package app.audio2

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class RedirectionRunnable(private val helper: NewApiAudioHelper, private val i: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (this.i) {
            0 -> {
                // Options and currentOutput are updated before the callback runs, so the callback
                // sees the rebuilt state.
                helper.outputOptionsState.value = helper.buildAudioOutputOptions()
                helper.currentOutput = 3
                helper.bluetoothRedirectFailedCallback?.invoke(true)
                Unit
            }
            1 -> {
                helper.headsetRedirectFailedCallback?.invoke(false)
                STWLoggerHelper.LOGGER.w(Pair.create("NewApiAudioHelper", "redirectToHeadset"), "VOIP_AUDIO", "time out reached for the redirection request")
                Unit
            }
            2 -> {
                helper.outputOptionsState.value = helper.buildAudioOutputOptions()
                helper.currentOutput = 2
                helper.headsetRedirectFailedCallback?.invoke(true)
                Unit
            }
            3 -> {
                helper.speakerRedirectFailedCallback?.invoke(false)
                STWLoggerHelper.LOGGER.w(Pair.create("NewApiAudioHelper", "redirectToSpeaker"), "VOIP_AUDIO", "time out reached for the redirection request")
                Unit
            }
            4 -> {
                helper.outputOptionsState.value = helper.buildAudioOutputOptions()
                helper.currentOutput = 0
                helper.speakerRedirectFailedCallback?.invoke(true)
                Unit
            }
            5 -> {
                helper.earpieceRedirectFailedCallback?.invoke(false)
                STWLoggerHelper.LOGGER.w(Pair.create("NewApiAudioHelper", "redirectToEarpiece"), "VOIP_AUDIO", "time out reached for the redirection request")
                Unit
            }
            6 -> {
                helper.outputOptionsState.value = helper.buildAudioOutputOptions()
                helper.currentOutput = 1
                helper.earpieceRedirectFailedCallback?.invoke(true)
                Unit
            }
            // Code 7 makes no change to the helper. It returns a new DeviceChangeCallback bound to
            // the helper, so the caller gets that object as the result instead of Unit.
            7 -> DeviceChangeCallback(helper)
            else -> {
                helper.bluetoothRedirectFailedCallback?.invoke(false)
                STWLoggerHelper.LOGGER.w(Pair.create("NewApiAudioHelper", "redirectToBluetooth"), "VOIP_AUDIO", "time out reached for the redirection request")
                Unit
            }
        }
    }

}
