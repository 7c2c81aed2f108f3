package app.voip5

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Run a coroutine to observe [voip.viewmodel.BaseVoIPViewModel.speakerStateFlow] (the mute state)
 * changes: each value goes to the view's ContactVisibilityListener.onBroadcastChanged, which the
 * call views implement as their mute change (VideoStateCollector).
 */
class VisibilityCollector(private val activity: BaseVoipActivity) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        activity.baseVoipViewModel.speakerStateFlow
            .collectLatest(VideoStateCollector(activity, null) as suspend (Boolean) -> Unit)
    }
}
