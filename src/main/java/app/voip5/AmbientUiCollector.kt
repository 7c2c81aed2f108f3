package app.voip5

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Shows the call's running time: the call timer writes each formatted tick to
 * CallStateRepository.sessionIdState ("" when started, null when stopped), and every non-blank
 * value goes to the view's setDuration (NonBlankStringCollector).
 */
class AmbientUiCollector(private val activity: BaseVoipActivity) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        activity.baseVoipViewModel.callData.sessionIdState
            .collectLatest(NonBlankStringCollector(activity, null) as suspend (String?) -> Unit)
    }
}
