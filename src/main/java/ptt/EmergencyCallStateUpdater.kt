/*
 * Copies the state of a push-to-talk call into the repository's observable fields. Instant replay
 * is refreshed first, then the emergency flag and the denied flag are set.
 */
package ptt

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall

internal class EmergencyCallStateUpdater(
    private val repository: PttRepository,
    private val context: Context,
    private val call: STWPTTCall
) {
    suspend fun update() {
        repository.updateInstantReplay(context)
        repository.emergencyState.value = call.isAnEmergency

        val activeCall: STWVCall? = repository.currentCall
        // True when the repository's current call has the active call ID; with no current call the
        // left side is null, so it is true only if getActiveCallID() also yields null.
        val deniedState = activeCall?.sessionIdentifier == STWCallApi.getActiveCallID()
        repository.deniedState.value = deniedState
    }
}
