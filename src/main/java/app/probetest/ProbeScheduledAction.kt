/*
 * Stores the probe test's conversation status as scheduled, leaving its alarm time unchanged.
 */
package app.probetest

import app.status.ConversationStatus

suspend fun probeScheduled(){
    ProbeTestScheduler.stateManager.saveState(ConversationStatus.SCHEDULED)
}
