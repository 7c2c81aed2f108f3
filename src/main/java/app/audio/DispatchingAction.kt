package app.audio

import kotlinx.coroutines.channels.SendChannel

/**
 * The callback of a callbackFlow/channelFlow producer: each value it is handed (the started call
 * of the app.voip2 call flows, kinds 1-13; the camera states and errors of the camera startup
 * flows, kinds 15 and 16) is sent into [target], the producer scope that built it. [kind] only
 * tells which flow the instance serves.
 */
class DispatchingAction(private val target: Any?, private val kind: Int) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        (target as SendChannel<Any?>).trySend(value)
    }
}
