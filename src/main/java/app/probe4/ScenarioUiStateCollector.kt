/*
 * Watches the scenario's UI state for ProbeStarterViewModel: an internal state with a non-empty
 * toast message becomes the current message, and every state, user ones included, then goes to
 * onEachExhaustive.
 */
package app.probe4

class ScenarioUiStateCollector(private val outer: ProbeStarterViewModel) {
    suspend fun collect() {
        with(outer) {
            scenario.uiState.collect { uiState: UiState ->
                when (uiState) {
                    is Internal -> {
                        if (uiState.toastMessage.isNotEmpty())
                            setMessage(uiState.toastMessage)
                        Unit
                    }
                    is User -> {
                        Unit
                    }
                }
                onEachExhaustive(uiState)
            }
        }
    }
}
