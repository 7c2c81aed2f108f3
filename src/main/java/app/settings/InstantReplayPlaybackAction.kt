package app.settings

import androidx.lifecycle.viewModelScope
import app.dispatch3.startInstantReplay
import app.attachment6.AttachmentAudioPlayer
import com.dormeren.smartms.lib.core.api_ktx.call.STWLastPTTBurst
import kotlinx.coroutines.launch

/**
 * Used as a function value on a burst, where the action is fixed at construction and chooses start
 * or pause.
 */
class InstantReplayPlaybackAction(
    private val fragment: InstantReplayDetailFragment,
    private val action: Int
) : (STWLastPTTBurst) -> Unit {
    // Action 0 starts the replay of the burst, any other action pauses it
    override fun invoke(stwLastPTTBurst: STWLastPTTBurst) {
        when (action) {
            0 -> {
                // startInstantReplay suspends (it checks for a live talker off the main thread), so
                // it runs in the view model's scope.
                val viewModel = fragment.instantReplayViewModel
                viewModel.viewModelScope.launch { viewModel.startInstantReplay(stwLastPTTBurst) }
            }
            else -> {
                AttachmentAudioPlayer.getInstance().startOrPausePlayer(stwLastPTTBurst.fileName)
            }
        }
    }
}
