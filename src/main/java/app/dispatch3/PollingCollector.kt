/*
 * Emits Unit ticks to a collector, the first at once, then one per delayMillis until cancelled.
 */
package app.dispatch3

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class PollingCollector(private val delayMillis: Long) {
    suspend fun collect(collector: FlowCollector<Unit>) {
        while (true) {
            collector.emit(Unit)
            delay(delayMillis)
        }
    }
}
