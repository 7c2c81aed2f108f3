/*
 * Collects renvaVelFlow from the activity's view model, handing each value to a BackgroundExecutor
 * for the activity.
 */
package app.voip5

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import voip.viewmodel.BaseVoIPViewModel

/**
 * Run a coroutine to observe [BaseVoIPViewModel.renvaVelFlow] changes
 */
class CallRecordObserverCoroutine(private val activity: BaseVoipActivity) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends until the flow completes or the collecting coroutine is cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        activity.baseVoipViewModel.renvaVelFlow
            .collectLatest(BackgroundExecutor(activity))
    }
}
