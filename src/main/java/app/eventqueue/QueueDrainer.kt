package app.eventqueue

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Handles the queued events one at a time, pausing two seconds after each one
class QueueDrainer(
    private val queue: LifecycleEventQueue,
    private val onIdle: (() -> Unit)?
){
    /**
     * Each run handles at most one event; after the pause it launches a fresh drainer, so the list
     * keeps draining until empty.
     */
    suspend fun drain() {
        // Once the owner is destroyed, pending events are dropped and the scope cancelled, which
        // also stops any drainer still waiting.
        if (queue.lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            queue.queue.value.clear()
            queue.scope.cancel()
            return
        }

        val newEvent = queue.queue.value.removeFirstOrNull()
        // One drainer runs at a time and is launched only for a non-empty list; an empty one still
        // reports idle.
        if (newEvent == null) {
            queue.onIdle?.invoke()
            return
        }
        // A null callback keeps the previous one, so chained drainers reuse the callback stored by
        // the last enqueue.
        if (onIdle != null) queue.onIdle = onIdle
        queue.handler(newEvent)

        // Two seconds pass between handling an event and the idle callback or the next event.
        delay(2000L)
        if (queue.queue.value.isEmpty()) {
            queue.isDraining = false
            queue.onIdle?.invoke()
        } else {
            queue.scope.launch { QueueDrainer(queue, null).drain() }
        }
    }
}
