/*
 * Mirrors ProbeStarterViewModel's progress flow into its state, suspending until the flow ends. A
 * Start realtime event sets loading, an end-time event clears it and passes the timestamp as an
 * Int to addOne, and timer events update the elapsed milliseconds.
 */
package app.probe4

class ProgressCollector(private val outer: ProbeStarterViewModel) {
    suspend fun collect() {
        with(outer) {
            progressFlow.collect { progress ->
                when (progress) {
                    is Progress.RealtimeProgress -> if (progress.event == ScenarioEvent.Start) {
                        _loading.value = true
                    }
                    is Progress.EndTimeProgress -> {
                        _loading.value = false
                        _endTime.addOne(progress.timestamp.toInt())
                    }
                    is Progress.TimerProgress -> {
                        _elapsedMs.value = progress.durationMsElapsed
                    }
                }
            }
        }
    }
}
