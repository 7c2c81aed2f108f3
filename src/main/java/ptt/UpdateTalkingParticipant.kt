/*
 * Refreshes talking-participant state for the current PTT call. For a non-emergency call it
 * launches a lookup of the floor owner's contact in the repository scope; for an emergency call it
 * clears the contact state. It then updates the participant through the large-group path or the
 * normal path.
 */
package ptt

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import kotlinx.coroutines.launch

class UpdateTalkingParticipant(
    private val context: Context,
    private val event: STWEvent,
    private val repository: PttRepository,
) {

    suspend operator fun invoke() {
        repository.currentCall?.let {
            val floorOwnerParticipant: VoipParticipant? = (it as STWPTTCall).floorOwnerParticipant
            if (!((repository.currentCall as STWPTTCall).isAnEmergency)) {
                // The lookup is launched rather than awaited, so the contact update may finish
                // after the participant update below.
                repository.scope.launch {
                    UpdateTalkingPhotoUri(floorOwnerParticipant, repository, context).invoke()
                }
            } else {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("PttRepository", "updateTalkingParticipant"),
                    "VOIP_PTT",
                    "session is emergency so there is no talking participant"
                )
                repository.contactState.value = null
            }
            if (it.isInLargeGroup) {
                repository.updateParticipantForLargeGroup(context, event)
            } else {
                repository.updateTalkingParticipant(context, event)
            }
        }
    }
}
