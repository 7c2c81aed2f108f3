/*
 * Handles a completed call setup by making the call the active one in STWCallManager and handing
 * its identifiers, along with the multi-channel setting, to speakChannelName. callType picks
 * between the single-call path and the group path.
 */
package app.util

import android.content.Context
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.network.voip.STWVCall

// callType 0 handles a single call, any other value a group call
class CallCompletionCallback(val context: Context, val callType: Int): CompletionCallback {

    override fun onCompletion(call: STWVCall) {
        when (callType) {
            0 -> {
                // Both branches register the call as active before any channel handling.
                STWCallManager.getInstance().setActiveCall(call)

                // On the single-call path handleChannelConnected runs only for this device family,
                // while the group path always runs it.
                if (DeviceCompatibility.isTeloTe390Family()) {
                    VoipCallUtil.handleChannelConnected()
                }
                val sessionIdentifier = call.sessionIdentifier
                val sessionIdentifier2 = call.sessionIdentifier
                // The session identifier fills both identifier slots of speakChannelName on this
                // path.
                speakChannelName(context, sessionIdentifier, sessionIdentifier2, STWCallManager.getInstance().isMultiChannelAllowed(context))
            }
            else -> {
                STWCallManager.getInstance().setActiveCall(call)
                VoipCallUtil.handleChannelConnected()
                val getGroupId = call.groupId
                // A group call without a groupId is still made active and connected, but
                // speakChannelName is skipped.
                if (getGroupId != null) {
                    val sessionIdentifier: String = call.sessionIdentifier
                    speakChannelName(context, getGroupId, sessionIdentifier, STWCallManager.getInstance().isMultiChannelAllowed(context))
                }
            }
        }
    }

    override fun onError(e: CallError) {
        when (callType) {
            0 -> {
                val error: CallError = e as CallError
            }
            else -> {
                val error: CallError = e as CallError
            }
        }
    }

}
