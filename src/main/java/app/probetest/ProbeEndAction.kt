/*
 * Clears the stored alarm time to -1, then stores the test as ended.
 */
package app.probetest

import app.status.ConversationStatus

suspend fun probeEnd(){
    ProbeTestScheduler.stateManager.saveAlarmTime(-1)
    ProbeTestScheduler.stateManager.saveState(ConversationStatus.ENDED)
}
