package app.continuation2

import kotlinx.coroutines.CoroutineScope

/** Collects scenario events from the call manager; the shared flow never completes. */
class EventCollectorJob(private val scenario: ProbeScenarioManager) {
    /**
     * Collection suspends for as long as this job runs; cancelling the scope is the only way it
     * ends.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        scenario.callManager.eventsFlow.collect(ScenarioEventCollector(scenario))
    }
}
