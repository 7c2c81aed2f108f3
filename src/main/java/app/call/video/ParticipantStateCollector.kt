/*
 * Runs a new VoIPVideoCallUpdater on each value from the view model's store.
 */
package app.call.video

import kotlinx.coroutines.flow.collectLatest

class ParticipantStateCollector(private val activity: BaseVideoCallActivity) {
    suspend fun collectParticipantStates() {
        // collectLatest cancels an update that is still running when a newer value arrives.
        activity.videoCallViewModel.store.collectLatest { VoIPVideoCallUpdater(activity, null).invoke(it, null) }
    }
}
