package probetest.scenario.coroutines

import app.probetest.ProbeTestForegroundService
import app.status.ConversationStatus
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.StateFlow

/**
 * Coroutine that collects the probe state flow with a [ProbeStateCollector].
 */
class ProbeStateWatchCoroutine(
    private val flow: Ref.ObjectRef<StateFlow<ConversationStatus>> ,
    private val service: ProbeTestForegroundService
) {

    /**
     * Suspends for as long as the flow is collected; a StateFlow never completes, so this returns
     * only on cancellation.
     */
    suspend operator fun invoke() {
        flow.element.collect(ProbeStateCollector(service))
    }
}
