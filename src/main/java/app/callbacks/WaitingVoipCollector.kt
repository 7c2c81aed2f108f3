/*
 * Collects the call view model's call state flow with an OtherCallsStateCollector for the waiting
 * VoIP screen, suspending while collection runs.
 */
package app.callbacks

import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity
import kotlinx.coroutines.CoroutineScope

class WaitingVoipCollector(
    private val activity: WaitingVoipSessionActivity,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.getCallViewModel().callStateFlow.collect(OtherCallsStateCollector(activity))
    }
}
