package app.voip.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

/**
 * Keeps the waiting-call view model's audio and video flags in step with its callback holder
 * (collectVoipState sets audioActive, collectVoipStatus videoActive), each collected in its own
 * coroutine of the view model scope. The continuation argument is the R8 lambda form's, unused.
 */
class MediaStateCoroutine(
    private val viewModel: WaitingVoipSessionViewModel,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch { collectVoipState(viewModel) }
        scope.launch { collectVoipStatus(viewModel) }
    }
}
