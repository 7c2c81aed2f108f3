package probetest.scenario.coroutines

import app.probetest.ProbeTestForegroundService
import app.status.ConversationStatus

/**
 * Coroutine that stores the ended state of the probe.
 */
class EndedStateSetter(private val service: ProbeTestForegroundService) {

    /**
     * Only the state is written; unlike EndProbeCoroutine, no end time is stored here.
     */
    suspend operator fun invoke() {
        val repository = service.settingsRepository

        repository.saveState(ConversationStatus.ENDED)
    }
}
