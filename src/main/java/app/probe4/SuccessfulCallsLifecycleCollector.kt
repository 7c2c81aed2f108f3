/*
 * Unlike the failed and aborted collectors, which wait for STARTED, this runs
 * SuccessfulCallsCollector from CREATED, so mapImageView also updates while stopped; invoke
 * suspends until the lifecycle is destroyed.
 */
package app.probe4

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class SuccessfulCallsLifecycleCollector(
    private val lifecycleOwner: LifecycleOwner,
    private val flow: Flow<Int>,
    private val fragment: ScheduleFragment
) : suspend (CoroutineScope) -> Unit {
    private val minActiveState = Lifecycle.State.CREATED

    override suspend fun invoke(scope: CoroutineScope) {
        lifecycleOwner.repeatOnLifecycle(minActiveState, SuccessfulCallsCollector(flow, fragment))
    }
}
