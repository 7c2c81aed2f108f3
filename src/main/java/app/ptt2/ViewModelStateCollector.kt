package app.ptt2

import com.dormeren.smartms.call.features.channel.activity.DMChannelCallActivity
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class ViewModelStateCollector(private val activity: DMChannelCallActivity) {

    suspend fun collect() {
        // The inner combine maps state and event to a visibility value before it is paired with
        // the pending call state.
        combine(
            combine(
                activity.viewModel.stateFlow,
                activity.viewModel.eventFlow
            ) { state, event ->
                ChannelToggleVisibilityMapper(activity)(state, event)
            }, activity.viewModel.pendingCallStateFlow
        ) { visibility, pendingState ->
            ChannelShowHideCollector(activity)(visibility, pendingState)
        }.collect()
    }
}
