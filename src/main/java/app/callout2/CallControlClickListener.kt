/*
 * Logs a fixed message for the button identified by actionIndex and then runs the optional action,
 * so one class serves every call-control button. Indices 0 to 4 log under the CALL_OUT category, 5
 * to 9 under AUDIO_LIVE_CALL, 10 under VOIP_PTT and 11 to 15 under AMBIENT_LISTENING. Any other
 * index, negative ones included, takes the else branch. Each branch writes its log line first and
 * only then calls action, so the entry is recorded even if the action throws. A null action leaves
 * a click that is only logged.
 */
package app.callout2

import android.util.Pair
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * actionIndex is fixed at construction, so each button needs its own instance; the index alone
 * decides which tag pair, category and message are logged, while action is what the click actually
 * does.
 */
class CallControlClickListener(
    val actionIndex: Int,
    val action: (() ->  Unit)?) : View.OnClickListener {
    /**
     * The clicked view is never read, so two buttons given the same index write identical log
     * lines and cannot be told apart in the log.
     */
    override fun onClick(view: View?) {
        when(actionIndex) {
            // Indices 0 to 4 are logged as the call-out view's reject, merge, hold, mute and audio
            // source clicks, in that order of index.
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "VoIPLiveCallOutView",
                        "handRejectCall"
                    ), "CALL_OUT", "reject button of call out is clicked"
                )
                // With a null action the click is only logged and nothing else happens; the same
                // holds in every branch below.
                action?.invoke()
            }
            1 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "VoIPLiveCallOutView",
                        "merge"
                    ), "CALL_OUT", "merge button clicked"
                )
                action?.invoke()
            }
            2 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "VoIPLiveCallOutView",
                        "handleHoldButton"
                    ), "CALL_OUT", "hold button of call out is clicked"
                )
                action?.invoke()
            }
            3 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "VoIPLiveCallOutView",
                        "handleMuteButton"
                    ), "CALL_OUT", "mute button of call out is clicked"
                )

                action?.invoke()
            }
            4 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "VoIPLiveCallOutView",
                        "handleAudioSourceButton"
                    ), "CALL_OUT", "audio source button clicked"
                )
                action?.invoke()
            }
            // Indices 5 to 9 switch the tag to VoipLiveCallView and the category to
            // AUDIO_LIVE_CALL.
            5 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "VoipLiveCallView",
                        "holdAction"
                    ), "AUDIO_LIVE_CALL", "hold button of live call is clicked"
                )
                action?.invoke()
            }
            6 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "VoipLiveCallView",
                        "back"
                    ), "AUDIO_LIVE_CALL", "audio source button clicked"
                )
                action?.invoke()
            }
            7 ->  {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "VoipLiveCallView",
                        "merge"
                    ), "AUDIO_LIVE_CALL", "merge button clicked"
                )
                action?.invoke()
            }
            8 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "VoipLiveCallView",
                        "mute"
                    ), "AUDIO_LIVE_CALL", "mute button of live call is clicked"
                )
                action?.invoke()
            }
            9 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "VoipLiveCallView",
                        "handleBackButton"
                    ), "AUDIO_LIVE_CALL", "back button of call out is clicked"
                )
                action?.invoke()
            }
            // Index 10 is the only branch logged with d instead of i.
            10 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "MvvmPTTButton",
                        "initializeTouchEventImpl"
                    ), "VOIP_PTT", "instant replay clicked"
                )
                action?.invoke()
            }
            // Indices 11 to 15, and the else branch, tag VoIPAmbientListeningView under
            // AMBIENT_LISTENING.
            11 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "VoIPAmbientListeningView",
                        "handleRejectButton"
                    ), "AMBIENT_LISTENING", "reject button of live call is clicked"
                )
                action?.invoke()
            }
            12 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "VoIPAmbientListeningView",
                        "back"
                    ), "AMBIENT_LISTENING", "video stream button clicked"
                )
                action?.invoke()
            }
            13 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "VoIPAmbientListeningView",
                        "locateParticipants"
                    ), "AMBIENT_LISTENING", "geoloc button clicked"
                )
                action?.invoke()
            }
            14 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "VoIPAmbientListeningView",
                        "goToConversation"
                    ), "AMBIENT_LISTENING", "goToConversation button clicked"
                )
                // this action is optional
                action?.invoke()
            }
            15 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "VoIPAmbientListeningView",
                        "back"
                    ), "AMBIENT_LISTENING", "back button clicked"
                )
                action?.invoke()
            }
            else -> {
                // An index outside 0 to 15, for example 16 or -1, is not rejected but is logged as
                // an accept click before action runs.
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "VoIPAmbientListeningView",
                        "handleAcceptButton"
                    ), "AMBIENT_LISTENING", "accept button of live call is clicked"
                )
                action?.invoke()
            }
        }
    }
}
