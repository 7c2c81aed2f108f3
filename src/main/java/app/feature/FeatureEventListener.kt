/*
 * Relays each subscribed event to its FeatureObserver by launching a new coroutine in that
 * observer's main-thread scope.
 */
package app.feature

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FeatureEventListener(
    val featureObserver: FeatureObserver,
    val action: Int,
) : STWEventListener<STWEvent> {

    override fun onEvent(event: STWEvent) {
        // Action 0 launches FeatureUpdateAction and any other value launches FeatureRefreshAction.
        // FeatureObserver passes 0 for a listener-filtered subscription and 1 for an unfiltered
        // one.
        when (action) {
            0 -> {
                featureObserver.scope.launch(
                    block = FeatureUpdateAction(featureObserver, event, null) as suspend CoroutineScope.() -> Unit
                )
            }
            else -> {
                featureObserver.scope.launch(
                    block = FeatureRefreshAction(featureObserver, event, null) as suspend CoroutineScope.() -> Unit
                )
            }
        }
    }
}
