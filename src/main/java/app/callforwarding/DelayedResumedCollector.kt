/*
 * Waits delayTime milliseconds, then collects the flow while the owner is resumed; leaving that
 * state cancels collection and the next resume starts it over.
 */
package app.callforwarding

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow

suspend fun <T> Flow<T>.delayedCollectResumed(
    delayTime: Long,
    lifecycleOwner: LifecycleOwner,
    collector: suspend (value: T) -> Unit
) {
    delay(delayTime)
    lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        collectResumed(collector)
    }
}
