/*
 * Accepts a waiting call through CallsMainManager's listener with the given mode. Each callback
 * value goes to a new SessionEventMatcher(call, 5).
 */
package app.notify2

import app.dispatch3.SessionEventMatcher
import com.dormeren.smartms.lib.core.network.voip.STWVCall

suspend fun SendDtmfCoroutine(call: STWVCall, mode: Int) {
    CallsMainManager.listener.acceptWaitingCall(
        call,
        mode,
        { SessionEventMatcher(call, 5)(it) }
    )
}
