package app.voip.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * WaitingVoipSessionViewModel.showMessage's coroutine: looks up the stored contact of a caller
 * identifier, which ContactByNumberCoroutine publishes as the view model's callerParticipant.
 * The continuation argument is the R8 lambda form's, unused.
 */
class ShowMessageCoroutine(
    private val viewModel: WaitingVoipSessionViewModel,
    private val identifier: String,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ContactByNumberCoroutine(viewModel, identifier).run()
    }
}
