/*
 * Recomputes the repository's instant-replay state when the live-replay allowed setting changes,
 * pairing the availability flag with whether the current PTT session has recent bursts.
 */
package ptt

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.events.VoIPFeatureChanges
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import app.ptt3.PttInstantReplayState

class LiveReplayEnabledUpdater(
    private val context: Context,
    private val event: STWEvent,
    private val repository: PttRepository
) {

    suspend fun update() {
        val bursts = repository.pttCall?.sessionID?.let { STWCallApi.getLastBursts(context, it) }
        val isInstantReplayEnabled = STWCallApi.isInstantReplayFeatureEnabled(context)

        // The first flag needs both the event's value and the feature enabled. The event must be
        // LiveReplayFeatureAllowedChanges, or the cast throws. The second flag is false with no
        // call or no bursts.
        repository.participationState.value = PttInstantReplayState(
            (event as VoIPFeatureChanges.LiveReplayFeatureAllowedChanges).enabled && isInstantReplayEnabled,
            !bursts.isNullOrEmpty()
        )
    }
}
