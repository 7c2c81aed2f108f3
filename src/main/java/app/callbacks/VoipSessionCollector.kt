/*
 * Collects the call view model's caller participant flow into a WaitingVoipContactEmitter built
 * with the given scope; the call suspends while that collection runs.
 */
package app.callbacks

import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity
import kotlinx.coroutines.CoroutineScope

class VoipSessionCollector(private val activity: WaitingVoipSessionActivity) {
    suspend operator fun invoke(scope: CoroutineScope) {
        callViewModel.callerParticipant.collect(WaitingVoipContactEmitter(scope, activity))
    }

    private val callViewModel
        get() = activity.getCallViewModel()
}
