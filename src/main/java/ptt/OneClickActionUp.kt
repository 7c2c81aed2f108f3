/*
 * Handles the PTT button release in one-click mode. It rebuilds the call label with the given
 * emergency flag and updates the session unless a long press already did. If a session exists, it
 * then opens the call screen and releases the floor.
 */
package ptt

import com.dormeren.smartms.R

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import android.content.Context
import com.dormeren.smartms.call.features.ptt.data.PttSessionInfo

class OneClickActionUp(
    private val repository: OneClickPttRepository,
    private val pttFlag: Int,
    private val context: Context,
) {

    suspend operator fun invoke(isEmergency: Boolean) {
        // The floor is requested on invite unless the PTT flag selects hold mode.
        val needFloorRequestOnInvite: Boolean = !PttRepository.isActionModeHold(pttFlag)
        STWLoggerHelper.LOGGER.d(
            Pair.create("OneClickPttRepository", "handlePttActionUp"),
            "VOIP_PTT",
            "needFloorRequestOnInvite = $needFloorRequestOnInvite"
        )
        // The existing callLabel must be a PttSessionInfo; otherwise this cast throws.
        val topic = PttSessionInfo(
            (repository.callLabel as PttSessionInfo).threadId,
            channelName = context.getString(R.string.ptt_session),
            isEmergencyChannel = isEmergency,
            floorRequestOnInvite = needFloorRequestOnInvite
        )
        repository.callLabel = topic
        if (!repository.skipActionUp) {
            repository.updateSession(context, repository.callLabel!!)
        }
        repository.session?.let {
            repository.startCallScreen()
            repository.releaseFloor()
        }
    }
}
