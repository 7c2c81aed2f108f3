/*
 * Waits delayTime milliseconds, then collects values of type R while the owner is resumed; each
 * resume restarts collection and replays the state flow's current value.
 */
package app.callforwarding

import kotlinx.coroutines.flow.StateFlow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay

suspend inline fun <reified R> StateFlow<*>.delayedCollectActions(
    delayTime: Long,
    lifecycleOwner: LifecycleOwner,
    noinline collector: suspend (value: R) -> Unit
) {
    delay(delayTime)
    lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        collectActions(collector)
    }
}
