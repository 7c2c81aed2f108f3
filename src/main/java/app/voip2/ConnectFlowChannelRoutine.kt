/*
 * Adapts a callback-style channel call into a flow: each callback result is offered to this
 * producer's channel, which stays open until the collector stops.
 */
package app.voip2

import android.content.Context
import app.call5.CallManager
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<Any?>.connectFlowChannel(
    context: Context,
    sessionKey: String,
    isAudioCall: Boolean
) {
    // forwards every result of the channel call into this flow
    val sendResult: (Any?) -> Unit = { result -> trySend(result) }
    CallManager.startChannelCall(
                                 context,
                                 sessionKey,
                                 isAudioCall
                                ) { result -> sendResult(result) }
    // Keeps the producer suspended; returning here would close the flow before any results arrive.
    awaitClose { }
}
