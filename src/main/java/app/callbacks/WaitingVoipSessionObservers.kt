package app.callbacks

import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The waiting screen's resumed-state job (the body of the decompiled WaitingVoipSessionCoroutine2,
 * whose calls no longer match the collectors' Kotlin shapes): the five collectors, each started in
 * its own child coroutine of the scope, so they run side by side and end with that scope.
 */
class WaitingVoipSessionObservers(
    private val activity: WaitingVoipSessionActivity,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch { WaitingVoipCollector(activity)(this) }
        scope.launch { VoipSessionCollector(activity)(this) }
        scope.launch { CombinedNameObserver(activity).observe() }
        scope.launch { collectCallState(activity) }
        scope.launch { collectCallStatus(activity) }
    }
}
