/*
 * Watches a voice session's state and removes its active-session notification when the call ends
 * elsewhere: when it is answered on another device, stopped, or stopped to merge. Each of those
 * three callbacks reads the notification's callId at the moment the event fires and skips the
 * cancel when it is null. The other callbacks do nothing, apart from inCall, which only logs.
 */
package voip.notification

import android.util.Pair
import app.call.notification.VoipNotificationManager
import com.dormeren.smartms.lib.core.api.call.SessionStateListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class VoipSessionStateListener(notification: ActiveSessionNotification) : SessionStateListener {


    /**
     * Only the notification's callId and context are read, and only when an event arrives, so the
     * values current at that moment are used, not those at construction.
     */
    private val notification: ActiveSessionNotification = notification

    override fun calling(vCall: STWVCall) {
        // We don't do anything here
    }

    override fun inCall(vCall: STWVCall) {

        STWLoggerHelper.LOGGER.d(Pair.create("NewActiveSessionVoipNotification", "initEvent"), "NOTIFICATION", "inCall")
    }

    override fun onAllSessionsReconnecting() {
    }

    override fun onAudioCaptureVolumeChanged(sessionHolder: STWVCall) {
    }

    override fun onAudioOutputChanged() {
    }

    override fun onAudioPlayVolumeChanged(sessionHolder: STWVCall) {
    }

    override fun onQosChanged(sessionHolder: STWVCall) {
    }

    /**
     * Cancellation goes through VoipNotificationManager keyed by callId rather than through the
     * notification object itself.
     */
    override fun onSessionAnsweredFromOtherDevice(sessionIdentifier: String) {
        STWLoggerHelper.LOGGER.d(Pair.create("NewActiveSessionVoipNotification", "initEvent"), "NOTIFICATION", "onSessionAnsweredFromOtherDevice: mSessionIdentifier = ${notification.callId}")
        notification.callId?.let {
            VoipNotificationManager.getInstance(notification.context).cancelActiveSessionNotification(it)
        }
    }

    override fun onSessionConnected(sessionHolder: STWVCall) {
    }

    override fun onSessionOnHold(sessionHolder: STWVCall) {
    }

    override fun onSessionReconnecting(sessionHolder: STWVCall) {
    }

    override fun onSessionResumed(sessionHolder: STWVCall) {
    }

    override fun onSessionStarted(sessionHolder: STWVCall) {
    }

    /**
     * A stopped session and a session stopped to merge get the same cancel as a call answered on
     * another device.
     */
    override fun onSessionStopped(voipSessionItem: VoipSessionItem) {
        STWLoggerHelper.LOGGER.d(Pair.create("NewActiveSessionVoipNotification", "initEvent"), "NOTIFICATION", "onSessionStopped mSessionIdentifier = ${notification.callId}")
        notification.callId?.let {
            VoipNotificationManager.getInstance(notification.context).cancelActiveSessionNotification(it)
        }
    }

    override fun onSessionStoppedToMerge(voipSessionItem: VoipSessionItem) {
        STWLoggerHelper.LOGGER.d(Pair.create("NewActiveSessionVoipNotification", "initEvent"), "NOTIFICATION", "onSessionStoppedToMerge: mSessionIdentifier = ${notification.callId}")
        notification.callId?.let {
            VoipNotificationManager.getInstance(notification.context).cancelActiveSessionNotification(it)
        }
    }

    /**
     * A closed session triggers no cancel here; only the three callbacks above remove the
     * notification.
     */
    override fun onVoipSessionClosed(voipSessionItem: VoipSessionItem) {
    }

}
