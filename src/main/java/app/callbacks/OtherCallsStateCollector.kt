/*
 * Reacts to each emitted OtherCallsState by logging its three flags and then restyling the accept
 * button of a waiting-call screen. The button is fully opaque with an accept handler when all
 * three flags are false, and half transparent with a warning listener otherwise. Each emission
 * replaces the button's earlier click listener.
 */
package app.callbacks

import kotlinx.coroutines.flow.FlowCollector
import android.util.Pair
import androidx.appcompat.widget.AppCompatImageButton
import app.util.debug.ValueMappers
import app.voip.click.OtherCallsWarningClickListener
import app.voip.state.OtherCallsState
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity

/**
 * Collects [OtherCallsState] values. When no cellular call, audio recording or
 * video conference is ongoing, the button is fully opaque and accepts the
 * waiting call; otherwise it is dimmed and gets a [DispatchingClickListener].
 */
class OtherCallsStateCollector(private val activity: WaitingVoipSessionActivity) : FlowCollector<Any?> {
    override suspend fun emit(v: Any?) {
        // Emitted values must be OtherCallsState; anything else, including null, makes this cast
        // throw.
        val state = v as OtherCallsState
        val pair = Pair.create<String, String>("WaitingVoipSessionActivity", "onGoingOtherCalls")
        val sb = StringBuilder()
        sb.append("cellularCallOngoing = ")
        sb.append(state.cellularCall)
        sb.append(" ,otherAudioRecoding =  ")
        sb.append(state.audio)
        sb.append(" ,otherVideoConference =    ")
        ValueMappers.logDebug(sb, state.video, STWLoggerHelper.LOGGER, pair, "VOIP")
        // Example: cellularCall false, audio false and video true skip this branch, so the button
        // is dimmed to 0.5 and a tap goes to OtherCallsWarningClickListener.
        if (!state.cellularCall && !state.audio && !state.video) {
            val binding = activity.binding
            val attachButton = binding.acceptCallWaitingImageBtn
            attachButton.setAlpha(1f)
            // Kind 4 starts the accept flow and sends its messages to a kind 5 handler.
            val acceptHandler = WaitingCallClickHandler(activity, 4)
            binding.acceptCallWaitingImageBtn.setOnClickListener(acceptHandler)
        } else {
            val attachButton = activity.binding.acceptCallWaitingImageBtn
            attachButton.setAlpha(0.5f)
            val clickListener = OtherCallsWarningClickListener(state, activity)
            activity.binding.acceptCallWaitingImageBtn.setOnClickListener(clickListener)
        }
    }
}
