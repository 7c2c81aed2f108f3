package app.voip5

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

/**
 * Run a coroutine to observe [voip.viewmodel.BaseVoIPViewModel.selectedAudioStateFlow]: each
 * audio option the user selects is shown by the view's ContactStateListener.onFilterChanged
 * (AudioOptionCollector); the initial null (nothing selected yet) is skipped.
 */
class ContactStateCollector(private val activity: BaseVoipActivity) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        activity.baseVoipViewModel.selectedAudioStateFlow.filterNotNull()
            .collectLatest(AudioOptionCollector(activity, null) as suspend (Any) -> Unit)
    }
}
