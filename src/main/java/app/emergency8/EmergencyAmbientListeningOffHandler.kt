/*
 * Handles the "status off" event for emergency ambient listening by stopping the matching VoIP
 * call. Inside a coroutine on the application-wide scope, it maps the thread id to an active
 * session, then maps the session to a call. It stops that call only when the call manager reports
 * outgoing ambient listening calls. Each lookup result is logged, and a missing session or call
 * ends the work quietly.
 */
package app.emergency8

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object EmergencyAmbientListeningOffHandler : EmergencyNotificationHandler() {

    override fun onEmergencyStatusOff(messageId: Int, threadId: String) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("OnEmergencyAlertStatusOff", "onEmergencyStatusOffReceived"), "EMERGENCY",
            "handle handle emergency ambient listening received  messageId : $messageId, threadId : $threadId"
        )

        val mainApplicationCoroutineScope: CoroutineScope =
            MainApplication.mMainApplicationCoroutineScope
        // No dispatcher is given, so the coroutine runs in the scope's own context, and this
        // method returns before any lookup happens.
        mainApplicationCoroutineScope.launch {
            // A non-numeric thread id throws NumberFormatException inside the coroutine, not in
            // the caller.
            val ambientListeningThread = threadId.toInt()
            val sessionId = STWCallApi.getActiveVoipSessionByThreadId(ambientListeningThread)
            STWLoggerHelper.LOGGER.d(
                Pair.create("OnEmergencyAmbientListeningStatusOff", "handleEmergencyAlertStatusOffReceived"),
                "EMERGENCY",
                "getActiveVoipSessionByThreadId : $sessionId"
            )
            // No active session for the thread means there is nothing to stop.
            if (sessionId != null) {
                // The session id is looked up by its string form.
                val call: STWVCall? = STWCallApi.getCallWithId(sessionId.toString())

                STWLoggerHelper.LOGGER.d(
                    Pair.create("OnEmergencyAmbientListeningStatusOff", "handleEmergencyAlertStatusOffReceived"),
                    "EMERGENCY",
                    "call is $call"
                )

                if (call != null) {

                    val existActiveEmergencyAmbientListeningSessions =
                        STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls().isNotEmpty()

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("OnEmergencyAmbientListeningStatusOff", "handleEmergencyAlertStatusOffReceived"),
                        "EMERGENCY",
                        "existActiveOutgoingAmbientListeningSession is $existActiveEmergencyAmbientListeningSessions"
                    )
                    // This checks whether any outgoing ambient listening call exists at all, not
                    // whether this particular call is one of them.
                    if (existActiveEmergencyAmbientListeningSessions) {
                        STWCallApi.stopCall(MainApplication.context, call)
                    }
                }
            }
        }
    }
}
