/*
 * Records the current wall-clock time in milliseconds under ProbeKeys.startTime in the scenario's
 * stats store.
 */
package app.continuation2

import kotlinx.coroutines.CoroutineScope
import app.probe3.ProbeKeys

class StartTimeJob(private val scenario: ProbeScenarioManager) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val now = System.currentTimeMillis()
        scenario.statsStore.putLong(ProbeKeys.startTime, now)
    }
}
