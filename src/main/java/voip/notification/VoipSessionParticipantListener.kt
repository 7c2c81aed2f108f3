/*
 * Listens to participant events of a VoIP session and keeps the active session notification
 * current. An invite hands both session identifiers to VoipNotificationManager. Joins, refusals
 * and departures refresh the notification directly, but only at set participant counts. Reached,
 * reconnecting, connected, hold and resume events do nothing.
 */
package voip.notification

import android.util.Pair
import android.util.SparseArray
import app.call.notification.VoipNotificationManager
import com.dormeren.smartms.lib.core.api.call.SessionParticipantEventListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.data.item.PhoneItem

internal class VoipSessionParticipantListener(
    private val notification: ActiveSessionNotification
) :
    SessionParticipantEventListener {
    override fun onParticipantInvited(
        oldSessionId: String,
        participantMap: SparseArray<ArrayList<PhoneItem>>,
        sessionHolder: STWVCall
    ) {
        STWLoggerHelper.LOGGER.d(LOG, "NOTIFICATION", "onParticipantInvited : oldSessionId = $oldSessionId , newSessionIdentifier = ${sessionHolder.sessionIdentifier}")
        VoipNotificationManager.getInstance(notification.context).refreshNotification(oldSessionId, sessionHolder.sessionIdentifier)
    }

    override fun onParticipantReached(sessionHolder: STWVCall) {
    }

    override fun onParticipantJoined(
        sessionHolder: STWVCall,
        participant: String,
        reason: Int
    ) {
        STWLoggerHelper.LOGGER.d(LOG, "NOTIFICATION", "onParticipantJoined")
        // Refreshes only when the count is exactly two; with three or more participants a further
        // join leaves the notification as it is.
        if (sessionHolder.countParticipantInSession == 2) {
            notification.refreshNotification(false, false)
        }
    }

    override fun onParticipantReconnecting(
        sessionHolder: STWVCall,
        participant: String,
        reason: Int
    ) {
    }

    override fun onParticipantRefused(
        sessionHolder: STWVCall,
        participant: String,
        reason: Int,
        sipCode: Int
    ) {
        STWLoggerHelper.LOGGER.d(LOG, "NOTIFICATION", "onParticipantRefused")
        // A refusal changes the notification only once at most one participant remains; for
        // example, a count of 2 returns early, while 1 or 0 refreshes.
        if (sessionHolder.countParticipantInSession > 1) {
            return
        }
        notification.refreshNotification(false, false)
    }

    override fun onParticipantConnected(
        sessionHolder: STWVCall,
        participant: String,
        reason: Int
    ) {
    }

    override fun onParticipantLeft(
        sessionHolder: STWVCall,
        participant: String,
        reason: Int
    ) {
        STWLoggerHelper.LOGGER.d(LOG, "NOTIFICATION", "onParticipantLeft")
        // Same threshold as a refusal: refresh only when one or zero participants remain.
        if (sessionHolder.countParticipantInSession > 1) {
            return
        }
        notification.refreshNotification(false, false)
    }

    override fun onParticipantOnHold(
        sessionHolder: STWVCall,
        participant: String,
        reason: Int
    ) {
    }

    override fun onParticipantResumed(
        sessionHolder: STWVCall,
        participant: String,
        reason: Int
    ) {
    }

}

/**
 * Log tag pair shared by every log call in this listener.
 */
private val LOG = Pair.create("NewActiveSessionVoipNotification", "initEvent")
