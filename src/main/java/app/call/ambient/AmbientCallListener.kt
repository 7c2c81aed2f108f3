/*
 * Mirrors call-state callbacks onto the ambient listening view. Each callback first writes one log
 * line under the AMBIENT_LISTENING tag. It then either rewrites the text in
 * view.binding.callInfoText or, for onResume, runs the view's onInCallStarted hook. The listener
 * keeps no state of its own and reads everything from the view it was given, so whichever callback
 * fires last decides what the info text shows.
 */
package app.call.ambient

import android.util.Pair
import calling.ui.CallStateCallback
import calling.ui.CallStateListener
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.ambientListening.view.VoIPAmbientListeningView
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/** Reflects call state on the ambient listening view. */
class AmbientCallListener(val view: VoIPAmbientListeningView) : CallStateCallback, CallStateListener {

    /** Shows the reconnecting state with the given name. */
    override fun onParticipantReconnecting(posttransferCallerName: String?) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPAmbientListeningView", "setViewInInCall"), "AMBIENT_LISTENING", "view transferred into onResume state")
        // A null name is passed straight through, and showReconnectingWithName decides how it
        // appears.
        view.binding.callInfoText.showReconnectingWithName(posttransferCallerName)
    }

    /** Shows that a participant has connected. */
    override fun onParticipantConnected(participantName: String) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPAmbientListeningView", "setViewInInCall"), "AMBIENT_LISTENING", "view transferred into onParticipantConnected state")
        // The participant name fills the format argument of va_in_conference_with, so the text is
        // rebuilt from resources on every connect.
        view.binding.callInfoText.updateMessageInfo(view.context.getString(R.string.va_in_conference_with, participantName))
    }

    /** Shows the hold state information. */
    override fun onHold() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPAmbientListeningView", "setViewInInCall"), "AMBIENT_LISTENING", "view transferred into onHold state")
        view.binding.callInfoText.updateMessageInfo(view.context.getString(R.string.va_hold_call))
    }

    /** Shows the reconnecting state. */
    override fun onReconnected() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPAmbientListeningView", "setViewInInCall"), "AMBIENT_LISTENING", "view transferred into onReconnected state")
        // The text is replaced on each call, so a later onConnected or onHold overwrites the
        // reconnecting message.
        view.binding.callInfoText.showReconnecting()
    }

    /** Shows the default call info. */
    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPAmbientListeningView", "setViewInInCall"), "AMBIENT_LISTENING", "view transferred into onConnected state")
        view.binding.callInfoText.showDefaultInfo()
    }

    /** Runs the view's in-call callback, if any. */
    override fun onResume() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPAmbientListeningView", "setViewInInCall"), "AMBIENT_LISTENING", "view transferred into onHold state")
        // The hook is nullable; when the view has none set, this callback does nothing beyond the
        // log line.
        view.onInCallStarted?.invoke()
    }
}
