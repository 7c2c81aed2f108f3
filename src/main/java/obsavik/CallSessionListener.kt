/*
 * Resumes belvivo detection after a call session stops: onSessionStopped unregisters this
 * listener, sends actionStart to BelvivoDetectionService and runs BelvivoDetectionStarter.start
 * again, which checks every gate anew. Every other callback is empty, and sessionIdentifier is
 * read here only in the log line.
 */
package obsavik

import android.content.Context
import android.content.Intent
import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.call.SessionStateListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.service.immobilitydetetion.BelvivoDetectionService
import app.util.CommonUtil

/**
 * Watches one emergency or ambient call session and resumes belvivo detection once that session
 * stops; it is registered only while detection has been paused for such a call.
 */
class CallSessionListener(val context: Context, val sessionIdentifier: String) : SessionStateListener {

    override fun onSessionStarted(sessionHolder: STWVCall) {
    }

    override fun onSessionConnected(sessionHolder: STWVCall) {
    }

    override fun onSessionOnHold(sessionHolder: STWVCall) {
    }

    override fun onSessionStopped(voipSessionItem: VoipSessionItem) {
        // Unregistering comes first so that this instance takes no more session events after
        // handling the stop.
        STWCallManager.getInstance().unregisterForSessionStateEvents(this)
        STWLoggerHelper.LOGGER.d(
            Pair.create("BelvivoDetectionService", "handleEmergencyCallStarted"),
            "SETTINGS|BELVIVO_DETECTION",
            "onSessionStopped sessionId = $sessionIdentifier"
        )
        val serviceIntent = Intent(context, BelvivoDetectionService::class.java)
        serviceIntent.action = BelvivoDetectionService.actionStart
        // actionStart goes to the service even if BelvivoDetectionStarter.start then returns early
        // at one of its gates, for example when the stored user flag is now false.
        CommonUtil.startForegroundOrNormalService(context, serviceIntent)
        BelvivoDetectionStarter.start(context)
    }

    /**
     * A session stopped to merge does not resume detection; only onSessionStopped does.
     */
    override fun onSessionStoppedToMerge(voipSessionItem: VoipSessionItem) {
    }

    override fun onSessionAnsweredFromOtherDevice(sessionIdentifier: String) {
    }

    override fun calling(vCall: STWVCall) {
    }

    override fun inCall(vCall: STWVCall) {
    }

    override fun onSessionReconnecting(sessionHolder: STWVCall) {
    }

    override fun onSessionResumed(sessionHolder: STWVCall) {
    }

    override fun onAllSessionsReconnecting() {
    }

    /**
     * A closed VoIP session does not resume detection either.
     */
    override fun onVoipSessionClosed(voipSessionItem: VoipSessionItem) {
    }

    override fun onAudioCaptureVolumeChanged(sessionHolder: STWVCall) {
    }

    override fun onAudioPlayVolumeChanged(sessionHolder: STWVCall) {
    }

    override fun onQosChanged(sessionHolder: STWVCall) {
    }

    override fun onAudioOutputChanged() {
    }
}
