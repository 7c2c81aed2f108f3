/*
 * Keeps an active-session notification current when its call is forwarded or transferred. A
 * forward goes through VoipNotificationManager using the transfer and session identifiers, while a
 * completed transfer asks the held notification to refresh itself. A failed transfer does nothing.
 */
package voip.notification

import android.util.Pair
import app.call.notification.VoipNotificationManager
import com.dormeren.smartms.lib.core.api.call.SessionTransferListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class VoipSessionTransferListener(notification: ActiveSessionNotification) : SessionTransferListener {


    private val notification: ActiveSessionNotification = notification

    override fun onSessionForwarded(transferIdentifier: String?, sessionHolder: STWVCall, callTransferor: String,
                                    forwardedToList: Array<String>) {
        STWLoggerHelper.LOGGER.d(Pair.create("NewActiveSessionVoipNotification", "initEvent"), "VOIP|VOIP_Channel", "onSessionForwarded ")
        // The transfer identifier may be null and is passed on as is, together with the identifier
        // of the session that was forwarded.
        VoipNotificationManager.getInstance(notification.context).refreshNotification(transferIdentifier,
                sessionHolder.getSessionIdentifier())
    }

    override fun onSessionTransferred(sessionHolder: STWVCall, callTransferor: String, status: Int,
                                      forwardedToList: Array<String>) {
        STWLoggerHelper.LOGGER.d(Pair.create("NewActiveSessionVoipNotification", "initEvent"), "VOIP|VOIP_Channel", "onSessionTransferred ")
        // Both flags passed to refreshNotification are false; this refresh acts on the held
        // notification directly rather than through the manager.
        notification.refreshNotification(false, false)
    }

    override fun onSessionTransferringFailed(sessionHolder: STWVCall) {
    }

}
