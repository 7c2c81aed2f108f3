/*
 * Runs AbortedCallsCollector each time lifecycleOwner reaches STARTED and cancels it when the
 * lifecycle drops below that state, so each restart collects the flow afresh; invoke suspends
 * until the lifecycle is destroyed.
 */
package app.probe4

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class AbortedCallsLifecycleCollector(
    private val lifecycleOwner: LifecycleOwner,
    private val flow: Flow<Int>,
    private val fragment: ScheduleFragment
) : suspend (CoroutineScope) -> Unit {
    private val minActiveState = Lifecycle.State.STARTED

    override suspend fun invoke(scope: CoroutineScope) {
        lifecycleOwner.repeatOnLifecycle(minActiveState, AbortedCallsCollector(flow, fragment))
    }
}
