package probetest.scenario.coroutines

import com.dormeren.smartms.probetest.automated.service.ProbeTestForegroundService
import conversation.ConversationStatus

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
