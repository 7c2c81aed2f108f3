/*
 * Collects the flow with a ProbeStatsCollector given this scope, the fragment and 6.
 */
package app.probe4

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.ResultCollectLambda(flow: Flow<Any?>, owner: ScheduleFragment) {
    flow.collect(ProbeStatsCollector(this, owner, 6))
}
