/*
 * Feeds the view model's attending flow into a CallEventCollector and cancels an unfinished event
 * when a newer one arrives.
 */
package app.call.video

import kotlinx.coroutines.flow.collectLatest

class VideoCallStateCollector(private val activity: BaseVideoCallActivity) {
    suspend fun collectCallEvents() {
        activity.videoCallViewModel.attendingFlow.collectLatest(CallEventCollector(activity)::emit)
    }
}
