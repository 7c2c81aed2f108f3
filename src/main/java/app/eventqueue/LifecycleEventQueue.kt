package app.eventqueue

import androidx.lifecycle.LifecycleOwner
import app.callstate.CallMarker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LifecycleEventQueue(
    val scope: CoroutineScope,
    val lifecycleOwner: LifecycleOwner,
    val handler: (CallMarker) -> Unit,
    var onIdle: (() -> Unit)?
){
    /**
     * Events run in insertion order; the list is shared by every drainer launched for this queue.
     */
    val queue = lazyOf(mutableListOf<CallMarker>())

    /**
     * Every enqueue launches its own drainer, so several may run at once and each removes the next
     * event.
     */
    fun enqueue(event: CallMarker, onIdle: (() -> Unit)?) {
        queue.value.add(event)
        scope.launch {
            QueueDrainer(this@LifecycleEventQueue, onIdle).drain()
        }
    }
}
