/*
 * Waits delayTime milliseconds, then collects the flow while the owner is at least started;
 * stopping cancels collection and the next start begins again.
 */
package app.callforwarding

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow

suspend fun <T> Flow<T>.delayedCollectStarted(
    delayTime: Long,
    lifecycleOwner: LifecycleOwner,
    collector: suspend (value: T) -> Unit
) {
    delay(delayTime)
    lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectStarted(collector)
    }
}
