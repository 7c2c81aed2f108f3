/*
 * Collects the activity view model's conferenceFlow, passing each value to a CallSessionManager
 * for the same activity.
 */
package app.voip5

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import voip.viewmodel.BaseVoIPViewModel

/**
 * Run a coroutine to observe [BaseVoIPViewModel.conferenceFlow] changes
 */
class CallEventObserverCoroutine(private val activity: BaseVoipActivity) : suspend (CoroutineScope) -> Unit {
    /**
     * collectLatest cancels an unfinished handler once a newer value arrives.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        activity.baseVoipViewModel.conferenceFlow
            .collectLatest(CallSessionManager(activity))
    }
}
