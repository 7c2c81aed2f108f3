package probetest.scenario.coroutines

import app.probetest.ProbeTestForegroundService
import app.status.ConversationStatus
import app.probe3.ProbeKeys

/**
 * Coroutine that stores the end time and the ended state of the probe.
 */
class EndProbeCoroutine(private val service: ProbeTestForegroundService) {

    /**
     * The end time is written before the ENDED state, so anything reacting to ENDED can already
     * read it.
     */
    suspend operator fun invoke() {

        val settingsRepository = service.settingsRepository
        settingsRepository.putLong(ProbeKeys.endTime, System.currentTimeMillis())
        settingsRepository.saveState(ConversationStatus.ENDED)
    }

}
