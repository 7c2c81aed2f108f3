/*
 * Rebuilds the repository's instant replay state when live replay is switched: playback is on only
 * if the feature is allowed and the event enables it, and replay content exists when the DM
 * channel has recent bursts.
 */
package app.brarotec

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.events.VoIPFeatureChanges
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import app.ptt3.PttInstantReplayState

class LiveReplayEnabledUpdater(
    private val repository: DMChannelRepository,
    private val context: Context,
    private val event: STWEvent
) {

    suspend operator fun invoke() {
        // Null with no DM channel or session ID, giving false for the second flag.
        val burstList = with(repository) {
            dmChannel?.sessionID?.let { sId -> STWCallApi.getLastBursts(context, sId) }
        }
        val enabled = STWCallApi.isInstantReplayFeatureAllowed(context)
        repository._recordingState.value = PttInstantReplayState(
                enabled && (event as VoIPFeatureChanges.LiveReplayFeatureEnabledChanges).enabled,
                !(burstList.isNullOrEmpty())
            )
    }

}
