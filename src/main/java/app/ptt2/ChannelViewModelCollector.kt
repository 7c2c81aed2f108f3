/*
 * On each audio output value, collectLatest cancels any handling still running for the previous
 * value.
 */
package app.ptt2

import com.dormeren.smartms.call.features.channel.activity.DMChannelCallActivity
import kotlinx.coroutines.flow.collectLatest

class ChannelViewModelCollector(private val activity: DMChannelCallActivity) {

    suspend fun collect() {
        activity.viewModel.audioOutputFlow.collectLatest { value ->
            DMAudioOptionCollector(activity)(value)
        }
    }
}
