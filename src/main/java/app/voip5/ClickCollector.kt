package app.voip5

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Run a coroutine to observe [voip.viewmodel.BaseVoIPViewModel.speakerStateFlow] changes: each
 * value goes to the view's AmbientClickContract.onBroadcastChanged (SpeakerStateCollector).
 */
class ClickCollector(private val activity: BaseVoipActivity) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        activity.baseVoipViewModel.speakerStateFlow
            .collectLatest(SpeakerStateCollector(activity, null) as suspend (Boolean) -> Unit)
    }
}
