/*
 * Saves the FINISHING conversation status to the scenario's stats store when run as a coroutine
 * job.
 */
package app.continuation2

import kotlinx.coroutines.CoroutineScope
import app.status.ConversationStatus

class FinishingStateJob(private val scenario: ProbeScenarioManager) {
    suspend operator fun invoke(scope: CoroutineScope) {
        scenario.statsStore.saveState(ConversationStatus.FINISHING)
    }
}
