/*
 * Waits delayTime milliseconds, then collects every state flow value while the owner is at least
 * created, restarting and replaying the current value each time.
 */
package app.callforwarding

import kotlinx.coroutines.flow.StateFlow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay

suspend fun <T> StateFlow<T>.delayedCollectCreated(
    delayTime: Long,
    lifecycleOwner: LifecycleOwner,
    collector: suspend (value: T) -> Unit
) {
    delay(delayTime)
    lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
        collectCreated(collector)
    }
}
