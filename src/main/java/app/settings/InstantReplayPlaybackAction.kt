package app.settings

import com.dormeren.smartms.lib.core.api_ktx.call.STWLastPTTBurst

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
                fragment.instantReplayViewModel.startInstantReplay(stwLastPTTBurst)
            }
            else -> {
                fragment.instantReplayViewModel.pauseInstantReplay(stwLastPTTBurst)
            }
        }
    }
}
