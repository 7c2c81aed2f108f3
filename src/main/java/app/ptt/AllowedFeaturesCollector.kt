package app.ptt

import app.call.dispatch.CallbackDispatcher
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.flow.collectLatest

internal object AllowedFeaturesCollector {
    suspend fun collect() {
        // collectLatest cancels the previous action's work whenever a newer allowed-features value
        // arrives.
        STWCallApi.getAllowedFeaturesAsFlow(
            "tail_time_allowed",
            ChannelTailTimeManager.scope,
            { CallbackDispatcher(5).invoke(it) }
        ).collectLatest(AllowedFeaturesAction(2, null))
    }
}
