/*
 * Emits one 0 into the given Int collector, as UserMapLocationLoader's starting emergency level.
 */
package app.whereareyou

import kotlinx.coroutines.flow.FlowCollector

class ZeroEmitterContinuation {

    suspend fun emit(continuation: FlowCollector<Int>) {
        continuation.emit(0)
    }
}
