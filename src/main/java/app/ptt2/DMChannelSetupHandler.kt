package app.ptt2

import android.util.Pair
import app.callstate.CallState
import app.callstate.InCall
import com.dormeren.smartms.call.features.channel.activity.DMChannelCallActivity
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel

/**
 * The direct-mode role of the merged [ChannelSetupHandler] (its kind 1, body unchanged): sets up the
 * DMChannelCallActivity's channel view from the (channel, selected) pair and the call state.
 */
class DMChannelSetupHandler(private val activity: DMChannelCallActivity) :
    suspend (Any?, Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(p1: Any?, p2: Any?): Any? =
        setupChannelFromDMActivity(p1 as Pair<STWVoipChannel?, Boolean>, p2 as CallState)

    private fun setupChannelFromDMActivity(first: Pair<STWVoipChannel?, Boolean>, second: CallState): Any? {
        val channelPair = run {
            val channel = first.first
            channel
        } ?: return null
        // Direct mode channels are never shown as console channels.
        (second as? InCall)?.let { state ->
            if (!state.reconnecting && !state.onHold) {
                activity.channelCallView.setupChannel(
                    channelPair.channelDisplayName,
                    channelPair.isLinkedChannel,
                    first.second,
                    activity.viewModel.let { false }
                )
            }
        } ?: activity.channelCallView.setupChannel(
            channelPair.channelDisplayName,
            channelPair.isLinkedChannel,
            first.second,
            activity.viewModel.let { false }
        )

        return Unit
    }
}
