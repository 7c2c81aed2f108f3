/*
 * Folds ProbeStarterViewModel's result flow into its state. Only a successful display result
 * passes its value, as an Int, to addOne on the alarm time, and a SendCommand start result clears
 * the alarm command to an empty string. The remaining results are ignored.
 */
package app.probe4

class ResultCollector(private val outer: ProbeStarterViewModel) {
    suspend fun collect() {
        with(outer) {
            resultFlow.collect { result ->
                when (result) {
                    is Result.DisplayResult -> {
                        if (result.success) {
                            _alarmTime.addOne(result.value.toInt())
                        }
                    }
                    is Result.StartActionResult -> {
                        if (result.event == ScenarioEvent.SendCommand) {
                            _alarmCommand.value = ""
                        }
                    }
                    is Result.InappropriateEvent -> {}
                    is Result.UnlessCondition -> {}
                }
            }
        }
    }
}
