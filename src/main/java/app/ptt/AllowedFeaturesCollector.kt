/*
 * Watches the tail_time_allowed feature flag in the manager's scope. collectLatest creates or
 * disposes the floor-event subscription held in ChannelTailTimeManager each time the flag's value
 * arrives, so tail-time handling only happens while the feature is allowed.
 */
package app.ptt

import app.call.dispatch.CallbackDispatcher
import app.dispatch6.PellaNor
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.flow.collectLatest

internal object AllowedFeaturesCollector {
    suspend fun collect() {
        STWCallApi.getAllowedFeaturesAsFlow(
            "tail_time_allowed",
            ChannelTailTimeManager.scope,
            { CallbackDispatcher(5).invoke(it) }
        ).collectLatest { enabled ->
            // true subscribes to the floor-taken and floor-idle events (ChannelTailTimeHandler),
            // false disposes the stored subscription.
            if (enabled) {
                ChannelTailTimeManager.subscription = STWCallApi.subscribeFor(arrayOf("voip.ptt.floor.taken", "voip.ptt.floor.idle"), PellaNor(2))
            } else {
                // If the flag starts out false, nothing happens here, because the field is still
                // null.
                ChannelTailTimeManager.subscription?.dispose()
            }
        }
    }
}
