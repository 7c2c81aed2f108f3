/*
 * Runs CallAllowedCollector whenever the CallManager's lifecycle is at least CREATED, cancels it
 * when the state drops below that and restarts it when the state returns; the call suspends until
 * the lifecycle is destroyed.
 */
package app.contacts7

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.CoroutineScope

class LifecycleStateCollector(private val fragment: CallManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val lifecycle = fragment.lifecycle
        val state = Lifecycle.State.CREATED
        val collector = CallAllowedCollector(fragment)
        lifecycle.repeatOnLifecycle(state, collector)
    }
}
