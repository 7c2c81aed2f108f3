/*
 * Handles the two connection callbacks used while the call is ringing. Each one logs under
 * AMBIENT_LISTENING with the setViewInRinging tag and then updates the view's call info text,
 * keeping no state here.
 */
package app.call.ambient

import android.util.Pair
import calling.ui.CallConnectionView
import com.dormeren.smartms.call.features.ambientListening.view.VoIPAmbientListeningView
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/** Reflects call state on the ambient listening view while ringing. */
class RingingViewListener(val view: VoIPAmbientListeningView) : CallConnectionView {

    /** Shows the reconnecting state. */
    override fun onReconnected() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPAmbientListeningView", "setViewInRinging"), "AMBIENT_LISTENING", "view transferred into onReconnected state")
        // This is the same text update as AmbientCallListener.onReconnected, so both listeners
        // leave the text in the same state after a reconnect.
        view.binding.callInfoText.showReconnecting()
    }

    /** Shows the default call info. */
    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPAmbientListeningView", "setViewInRinging"), "AMBIENT_LISTENING", "view transferred into onConnected state")
        view.binding.callInfoText.showDefaultInfo()
    }
}
