/*
 * Runs ProcessUiStateCollector through fragment.repeatOnLifecycle, so state collection starts at
 * STARTED and is cancelled below it.
 */
package app.mybusiness2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

class ProcessLifecycleCollector(
    private val fragment: ProcessTabListFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.repeatOnLifecycle(Lifecycle.State.STARTED, ProcessUiStateCollector(fragment))
    }
}
