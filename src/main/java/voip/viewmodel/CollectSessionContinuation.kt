package voip.viewmodel

import app.voip.onetoone.CallStateRepository
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

/**
 * Requires callData to be a CallStateRepository, otherwise the cast throws.
 */
class CollectSessionContinuation(private val viewModel: BaseVoIPViewModel) {

    suspend fun run() {
        val sessionFlow =
            (viewModel.callData as CallStateRepository).sessionUiState.asStateFlow()

        // collectLatest cancels the handler for an older state when a newer one arrives.
        // The handler's body never suspends, so it runs to the end inside invoke.
        sessionFlow.collectLatest { state -> SessionUiEventHandler(viewModel, null).invoke(state, null) }
    }


}
