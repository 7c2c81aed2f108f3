/*
 * Collects the host's emergency state with collectLatest, so a new value cancels any
 * ChannelEmergencyStateCollector call still suspended on the previous one.
 */
package app.ptt2

import com.dormeren.smartms.call.features.channel.activity.ChannelCallActivity
import app.calls.ChannelCallViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class ChannelEmergencyStateObserver(private val activity: ChannelCallActivity) {
    suspend operator fun invoke(scope: CoroutineScope) {
        (activity.viewModel as ChannelCallViewModel).host.emergencyStateFlow.collectLatest(ChannelEmergencyStateCollector(activity = activity))
    }
}
