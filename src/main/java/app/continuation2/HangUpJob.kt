/*
 * Hangs up by delegating to the scenario's failCallAndSchedule handler.
 */
package app.continuation2

import kotlinx.coroutines.CoroutineScope

class HangUpJob(private val scenario: ProbeScenarioManager) {
    suspend operator fun invoke(scope: CoroutineScope) { scenario.failCallAndSchedule() }
}
