/*
 * Feeds the channel screen from flows: the host's channel state and the selected-channel flag go
 * through ChannelToggleVisibilityMapper kind 0, and its pair is combined with contactsFlow into
 * ChannelSetupHandler kind 0; collect() suspends until the flow ends or the coroutine is
 * cancelled.
 */
package app.ptt2

import com.dormeren.smartms.call.features.channel.activity.ChannelCallActivity
import app.calls.ChannelCallViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class ChannelCallInitializer(private val activity: ChannelCallActivity) {
    suspend operator fun invoke(scope: CoroutineScope) {
        (activity.viewModel as ChannelCallViewModel).host.channelState.combine(activity.viewModel.selectedChannelState,
            ChannelToggleVisibilityMapper(0, activity),
            ).combine(activity.viewModel.contactsFlow, ChannelSetupHandler(0, activity))
            .collect()
    }
}
