/*
 * Writes the supplied end timestamp under ProbeKeys.endTime and then saves the ENDED status, so
 * the end time is stored before the state changes.
 */
package app.continuation2

import kotlinx.coroutines.CoroutineScope
import app.status.ConversationStatus
import app.probe3.ProbeKeys

class EndAfterDelayJob(private val scenario: ProbeScenarioManager, private val endTimestamp: Long) {
    suspend operator fun invoke(scope: CoroutineScope) {
        scenario.statsStore.putLong(ProbeKeys.endTime, endTimestamp)
        scenario.statsStore.saveState(ConversationStatus.ENDED)
    }
}
