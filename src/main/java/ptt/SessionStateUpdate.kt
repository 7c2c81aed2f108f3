/*
 * Acts as the session-creation callback for the delayed start. It rebuilds the call label from the
 * existing thread ID with the emergency flag and a floor request on invite, updates the session,
 * then opens the call screen if a session now exists.
 */
package ptt

import com.dormeren.smartms.R

import android.content.Context
import com.dormeren.smartms.call.features.ptt.data.PttSessionInfo

class SessionStateUpdate(
    private val repository: OneClickPttRepository,
    private val context: Context,
) {
    suspend operator fun invoke(isEmergency: Boolean) {
        val topic = PttSessionInfo(
            (repository.callLabel as PttSessionInfo).threadId,
            channelName = context.getString(R.string.ptt_session),
            isEmergencyChannel = isEmergency,
            floorRequestOnInvite = true
        )
        repository.callLabel = topic
        repository.updateSession(context, repository.callLabel!!)
        repository.session?.let {
            repository.startCallScreen()
        }
    }
}
