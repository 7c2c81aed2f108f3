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

    /** True from the launch of a drainer until its chain finds the list empty after a pause. */
    var isDraining = false

    /**
     * An enqueue launches a drainer only when none is running; a running one takes the new event
     * after its pause.
     */
    fun enqueue(event: CallMarker, onIdle: (() -> Unit)?) {
        queue.value.add(event)
        if (isDraining) return
        isDraining = true
        scope.launch {
            QueueDrainer(this@LifecycleEventQueue, onIdle).drain()
        }
    }
}
