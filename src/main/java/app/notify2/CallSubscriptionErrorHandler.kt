/*
 * Receives two kinds of events for one call: any general event means the call is no longer
 * waiting, and media events are passed on. A general event clears the waiting-session
 * notification, empties CallsMainManager.currentVoipCall and disposes the waiting-call
 * subscription. A media event is forwarded to STWVCall with the call this handler holds.
 */
package app.notify2

import android.app.NotificationManager
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.voip.call.CallAbstract
import com.dormeren.smartms.voip.call.IMediaEventListener
import com.dormeren.smartms.voip.call.Media

class CallSubscriptionErrorHandler(val call: STWVCall) : STWEventListener<STWEvent>,
    IMediaEventListener {
    /**
     * For call in waiting list.
     */
    override fun onEvent(event: STWEvent) {
        // The event's content is never read, so every event on this listener is treated as the end
        // of waiting.
        STWLoggerHelper.LOGGER.d(
            Pair.create("CallsMainManager", "subscribeForWaitingSessionEvents"),
            "VOIP",
            " the call : ${call.sessionID} is not waiting any more"
        )
        val context = MainApplication.context
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // ResumeVoipNotificationsCoroutine cancels this same tag and id when no call is current.
        notificationManager.cancel(
            "VOIP_WAITING_SESSION", 26
        )
        CallsMainManager.currentVoipCall = null
        CallsMainManager.waitingCallSubscription?.dispose()
    }

    /**
     * The handler adds only its own call to what the media layer reports.
     */
    override fun onEvent(callAbstract: CallAbstract, event: Media.Event) {
        STWVCall.dispatchMediaCallEvent(call, callAbstract, event)
    }
}
