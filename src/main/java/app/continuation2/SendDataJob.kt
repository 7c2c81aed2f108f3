/*
 * Starts a call to userId through the call manager, sending the scenario note, or empty text when
 * the note is null.
 */
package app.continuation2

import kotlinx.coroutines.CoroutineScope

class SendDataJob(private val scenario: ProbeScenarioManager, private val userId: String) {
    suspend operator fun invoke(scope: CoroutineScope) {
        scenario.callManager.triggerCall(userId, scenario.note.orEmpty())
    }
}
