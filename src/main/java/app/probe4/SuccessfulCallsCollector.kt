/*
 * Passes each value of an Int flow to a ProbeStatsCollector on branch 0, which shows it in
 * mapImageView; collect suspends until the flow completes.
 */
package app.probe4

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class SuccessfulCallsCollector(
    private val flow: Flow<Int>,
    private val fragment: ScheduleFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        flow.collect(ProbeStatsCollector(scope, fragment, 0))
    }
}
