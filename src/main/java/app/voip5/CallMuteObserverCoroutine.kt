/*
 * Collects recordingConfigFlow from the activity's view model and hands each Int value to a
 * PlayVolumeContinuation.
 */
package app.voip5

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import voip.viewmodel.BaseVoIPViewModel

/**
 * Run a coroutine to observe [BaseVoIPViewModel.recordingConfigFlow] changes
 */
class CallMuteObserverCoroutine(private val activity: BaseVoipActivity) : suspend (CoroutineScope) -> Unit {
    /**
     * With collectLatest, a newer value cancels the handler still working on the previous one.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        activity.baseVoipViewModel.recordingConfigFlow
            .collectLatest(PlayVolumeContinuation(activity, null) as suspend (Int?) -> Unit)
    }
}
