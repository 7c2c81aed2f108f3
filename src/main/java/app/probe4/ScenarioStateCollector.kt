/*
 * Turns each scenario state from ProbeStarterViewModel into a history update or a status message,
 * for as long as the state flow emits. Most states overwrite the current message with fixed
 * Russian text, and some of them include the state's duration in milliseconds.
 */
package app.probe4

class ScenarioStateCollector(private val outer: ProbeStarterViewModel) {
    suspend fun collect() {
        with(outer) {
            // Both history states insert their entries as JSON strings at index 0, so each new
            // batch keeps its own order ahead of older entries.
            scenarioStateFlow.collect { state: ScenarioState ->
                when (state) {
                    is Initialized ->
                        _commandHistory.addAll(0, state.histories.map(JsonObject::toString))
                    is HistoryFetched ->
                        _commandHistory.addAll(0, state.histories.map(JsonObject::toString))
                    is Computing ->
                        setMessage("Перезагрузка устройства...")
                    is Warning ->
                        if (state.adjusted)
                            // An adjusted warning reports the correction instead of the remaining
                            // duration.
                            setMessage(
                                "Время предупреждения скорректировано, так как " +
                                    "сигнализация отключалась в момент предупреждения или до него."
                            )
                        else
                            setMessage(
                                "Прозвучало предупреждение, сигнализация отключится через " +
                                    "${state.duration} мс."
                            )
                    is Durative ->
                        setMessage("Сигнализация включена на ${state.duration} мс.")
                    is Relaxing ->
                        setMessage("Сигнализация отключена.")
                    is Idle -> {
                        // Idle sets the ready message only when none is set, which keeps any
                        // earlier status. It also calls edit when the state asks for it.
                        if (getMessage().isEmpty()) setMessage("Готов к работе.")
                        if (state.edit) edit()
                    }
                    is Erred -> setMessage("В настоящий момент недоступно.")
                }
            }
        }
    }
}
