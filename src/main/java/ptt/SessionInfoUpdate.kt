/*
 * Acts as the session-creation callback for the long-press path. It replaces the call label with
 * session info that always requests the floor on invite, then updates the session. It opens the
 * call screen only when a session exists and the sole participant is a group marked
 * availableOnlyRecipient.
 */
package ptt

import com.dormeren.smartms.R

import android.content.Context
import com.dormeren.smartms.call.features.ptt.data.PttSessionInfo
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup

class SessionInfoUpdate(
    private val repository: OneClickPttRepository,
    private val context: Context,
) {
    suspend operator fun invoke(isEmergency: Boolean) {
        val topic = repository.callLabel as PttSessionInfo

        repository.callLabel = PttSessionInfo(
            topic.threadId,
            channelName = context.getString(R.string.ptt_session),
            isEmergencyChannel = isEmergency,
            floorRequestOnInvite = true
        )
        repository.updateSession(context, repository.callLabel!!)
        // Null participants, or any count other than one, skip the call screen.
        if (repository.useCaseCallInfo.participants?.size == 1 &&
            repository.useCaseCallInfo.participants!![0] is STWGroup &&
            (repository.useCaseCallInfo.participants!![0] as STWGroup).availableOnlyRecipient
        ) {
            repository.session?.let {
                repository.startCallScreen()
            }
        }
    }
}
