package app.ptt2

import com.dormeren.smartms.call.features.channel.activity.DMChannelCallActivity
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class ViewModelStateCollector(private val activity: DMChannelCallActivity) {

    suspend fun collect() {
        // The direct-mode screen combines the same flows as ChannelCallInitializer does for the
        // channel screen, with the direct-mode (kind 1) branches of the mapper and the setup.
        activity.viewModel.host.contactState.combine(activity.viewModel.host.booleanState,
            ChannelToggleVisibilityMapper(1, activity),
            ).combine(activity.viewModel.contactsFlow, ChannelSetupHandler(1, activity))
            .collect()
    }
}
