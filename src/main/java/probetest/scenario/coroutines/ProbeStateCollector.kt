package probetest.scenario.coroutines

import android.util.Pair
import app.probetest.ProbeTestForegroundService
import app.status.ConversationStatus
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.FlowCollector

/**
 * Watches the stored scenario state while the probe test service runs: once the scenario has
 * ended (the scheduled end, or a stop from elsewhere), the service drops its scenario and stops,
 * as its STOP command does.
 */
class ProbeStateCollector(private val service: ProbeTestForegroundService) : FlowCollector<ConversationStatus> {
    override suspend fun emit(value: ConversationStatus) {
        STWLoggerHelper.LOGGER.d(Pair.create("ProbeTestForegroundService", "observeState"), "PROBE", "scenarioState = $value")
        if (value == ConversationStatus.ENDED && service.scenarioManager != null) {
            service.scenarioManager = null
            service.stopSelf()
        }
    }
}
