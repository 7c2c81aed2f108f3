package app.voip.coroutines

import app.dispatch2.WaitingCallCloseTask
import app.dispatch3.SessionEventMatcher
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.network.voip.STWVCall

/**
 * Looks up a voip call of the SDK against the current call, subscribes to its
 * "voip.session.state_stopped" events and keeps the subscription in the callback holder.
 */
fun subscribeCallStopped(viewModel: WaitingVoipSessionViewModel) {
    // Without a current call nothing is looked up and any existing disposable in the callback
    // holder is left as it is.
    viewModel.currentCall?.let { call ->
        val viewAction = WaitingCallCloseTask(viewModel)
        // The match is on a differing session identifier, so the first SDK call whose session is
        // not the current one is chosen; every element is cast to STWVCall.
        val voipCall = STWCallManager.getInstance().allVoipCalls.find {
            (it as STWVCall).sessionIdentifier != call.sessionIdentifier
        } as STWVCall?
        if (voipCall != null) {
            // Assigning here replaces whatever disposable the holder kept before.
            viewModel.callbackHolder.disposable = STWCallApi.subscribeFor(
                arrayOf("voip.session.state_stopped"),
                { event -> SessionEventMatcher(voipCall, 0)(event) as Boolean },
                STWEventListener { viewAction() }
            )
        }
    }
}
