/*
 * Runs inside a channel producer: routes the call's audio I/O to the session manager, accepts the
 * call with a callback dispatcher built on this producer, then waits for closing.
 */
package app.voip2

import actions.ChannelCloseAction
import android.content.Context
import app.messaging2.CallbackDispatcher
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import app.audio.DispatchingAction
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import voip.VoipCallController

suspend fun <T> ProducerScope<T>.callSessionSetup(call: STWVCall, context: Context) {
    VoipSessionManager.setAudioIoSink(call)
    VoipCallController.getInstance().acceptCall(context, call,
        CallbackDispatcher(DispatchingAction(this, 1), 13))
    // Suspends here until the channel is closed or cancelled, so the producer stays alive while
    // the call is active.
    awaitClose(ChannelCloseAction(8))
}
