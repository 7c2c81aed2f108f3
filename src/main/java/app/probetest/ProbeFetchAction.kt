/*
 * Reads the probe test's stored conversation status from the shared settings repository.
 */
package app.probetest

import app.status.ConversationStatus

suspend fun probeFetch():ConversationStatus{
    return ProbeTestScheduler.stateManager.loadState()
}
