/*
 * Holds the shared tail-time state: a scope, the floor-event subscription, the running countdown
 * job, and a state flow of session id and remaining milliseconds. The end time is also persisted
 * in preferences. Flag collection starts the first time the object is touched.
 */
package app.ptt

import preferences.PreferenceHelper
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

object ChannelTailTimeManager {
    internal val scope = CoroutineScope(Dispatchers.Default)
    internal const val CURRENT_CHANNEL_TAIL_TIME = "current_channel_tail_time"

    @JvmField
    var subscription: Disposable? = null

    var channelJob: Job? = null

    /**
     * A duration of 0 means no tail time is active; this is the initial state and what clearing
     * restores.
     */
    @JvmField val sessionState = MutableStateFlow(TailTimeModel("", 0))

    init {
        scope.launch {
            AllowedFeaturesCollector.collect()
        }
    }

    @JvmStatic fun saveTempChannelTailTime(value: String) {
        PreferenceHelper.getInstance(MainApplication.context)
            .put("temp_channel_tail_time", value)
    }
    @JvmStatic fun clearChannelTailTime() {
        // Retries until no concurrent update has intervened. Only duration is reset, so sessionId
        // keeps the last channel.
        while (true) {
            val oldState = sessionState.value
            // Copy the state's properties into a new instance
            val newState = oldState.copy(
                duration = 0,
            )
            // compare-and-set, which makes the update atomic
            if (sessionState.compareAndSet(oldState, newState)) {
                // An empty string marks that no tail time is saved, matching the getter's default.
                PreferenceHelper.getInstance(MainApplication.context)
                    .put(CURRENT_CHANNEL_TAIL_TIME, "")
                return
            }
        }
    }
    @JvmStatic
    val currentChannelTailTime: String
        get() {
            return PreferenceHelper.getInstance(MainApplication.context).getString(CURRENT_CHANNEL_TAIL_TIME, "") ?: ""
        }
}
