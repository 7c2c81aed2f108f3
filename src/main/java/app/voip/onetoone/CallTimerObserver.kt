/*
 * Mirrors the call timer into the repository's sessionIdState: it is set to an empty string when
 * the timer starts and to null when it stops. On each tick the formatted time is written only
 * while the call is not on hold and its status allows it.
 */
package app.voip.onetoone

import com.dormeren.smartms.lib.core.api.call.VoIPTimerObserver
import com.dormeren.smartms.lib.core.network.voip.STWVCall

internal class CallTimerObserver(private val repository: CallStateRepository, private val call: STWVCall) : VoIPTimerObserver {

    override fun onCallTimeStart() {
        repository.sessionIdState.value = ""
    }

    override fun onCallTimeStop() {
        repository.sessionIdState.value = null
    }

    override fun onTick(formattedTime: String) {
        repository.run {
            if (!onHold) {
                // The time is published in status 3, or in status 5 when the transfer subtype is
                // none of the three listed. In every other case the previous value stays.
                if (call.callStatus == 3 || (call.callStatus == 5
                                && call.callTransferSubType != "voip.call.in.transfer"
                                && call.callTransferSubType != "voip.call.transferring"
                                && call.callTransferSubType != "voip.call.transferred")) {
                    sessionIdState.value = formattedTime
                }
            }
        }
    }
}
