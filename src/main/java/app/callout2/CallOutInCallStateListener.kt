/*
 * Applies call-state changes to an outgoing call's view while the call is in progress, logging
 * each callback before touching the view. onHold and onResume set videoButton and networkIndicator
 * in opposite ways, and onReconnected and onConnected do the same for the reconnect indicator and
 * cameraButton. The last callback of each pair therefore decides what the user sees.
 */
package app.callout2

import android.util.Pair
import android.view.View
import calling.ui.CallStateCallback
import com.dormeren.smartms.call.features.externalcall.view.VoIPLiveCallOutView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class CallOutInCallStateListener(private val callOutView: VoIPLiveCallOutView) : CallStateCallback {
    override fun onHold() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPLiveCallOutView",
                "setViewInInCall"
            ), "CALL_OUT", "inCall state in onHold"
        )

        // Both onHold and onResume pass false here; they differ only in the status text and in the
        // button and indicator changes that follow.
        callOutView.setViewInInCall(false)

        // Only onHold replaces the status text, using a fixed string resource and a null second
        // argument; onResume does not put it back.
        val formatedTime = callOutView.context.getString(2132019464)
        callOutView.setStatus(formatedTime, null)

        val binding = callOutView.binding
        binding.videoButton.isEnabled = false
        binding.networkIndicator.visibility = View.GONE
    }

    override fun onReconnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPLiveCallOutView",
                "setViewInInCall"
            ), "CALL_OUT", "inCall state in onReconnected"
        )
        callOutView.showReconnectIndicator()
        val binding = callOutView.binding
        binding.cameraButton.isEnabled = false
    }

    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPLiveCallOutView",
                "setViewInInCall"
            ), "CALL_OUT", "inCall state in onConnected"
        )
        callOutView.hideReconnectIndicator()
        val binding = callOutView.binding
        binding.cameraButton.isEnabled = true
    }

    override fun onResume() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "VoIPLiveCallOutView",
                "setViewInInCall"
            ), "CALL_OUT", "inCall state in onResume"
        )
        callOutView.setViewInInCall(false)
        val binding = callOutView.binding
        binding.videoButton.isEnabled = true
        binding.networkIndicator.visibility = View.VISIBLE
    }


}
