/*
 * Passes each value of an Int flow to a ProbeStatsCollector on branch 2, which shows it in
 * placeList; collect suspends until the flow completes.
 */
package app.probe4

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class AbortedCallsCollector(
    private val flow: Flow<Int>,
    private val fragment: ScheduleFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        flow.collect(ProbeStatsCollector(scope, fragment, 2))
    }
}
