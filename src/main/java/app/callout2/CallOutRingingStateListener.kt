/*
 * Reacts to connection changes while an outgoing call is ringing. A reconnection shows the
 * reconnect indicator and disables the hold and back buttons; a connection hides the indicator and
 * enables both buttons again.
 */
package app.callout2

import android.util.Pair
import calling.ui.CallConnectionView
import com.dormeren.smartms.call.features.externalcall.view.VoIPLiveCallOutView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class CallOutRingingStateListener(private val callOutView: VoIPLiveCallOutView) : CallConnectionView {
    override fun onReconnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPLiveCallOutView",
                "setViewInRinging"
            ), "CALL_OUT", "ringing state in onConnected")
        callOutView.showReconnectIndicator()

        val binding = callOutView.binding
        // Hold and back stay disabled until onConnected runs, so the user cannot act on the call
        // while it is reconnecting.
        binding.holdButton.isEnabled = false
        binding.backButton.isEnabled = false
    }

    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPLiveCallOutView",
                "setViewInRinging"
            ), "CALL_OUT", "ringing state in onConnected")

        callOutView.hideReconnectIndicator()
        val binding = callOutView.binding
        binding.holdButton.isEnabled = true
        binding.backButton.isEnabled = true
    }

}
