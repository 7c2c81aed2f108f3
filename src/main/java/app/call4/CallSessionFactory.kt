/*
 * Chooses and starts the launcher for a call request through one suspend entry point. A non-null
 * invoker takes priority over callInfo.kind and always goes through the emergency package's
 * BaseCallLauncher with last argument 1. Otherwise kinds 1 to 7 each select a launcher, and any
 * other kind starts nothing.
 */
package app.call4

import android.content.Context
import app.call.emergency.BaseCallLauncher as CustomCallLauncher
import app.call.emergency.EmergencyCallAction
import app.call.intent.StartCallAction
import app.call.outgoing.OutgoingCallStarter
import app.call2.AudioSessionImp
import ambient.AmbientCallLauncher
import app.videostream.VideoStreamLauncher

object CallSessionFactory {

@Suppress("USELESS_CAST")
suspend fun createCallSession(
    context: Context,
    callInfo: ConversationParams,
    callback: ContactSearchCallback?,
    invoker: (suspend (Boolean) -> Any)?,
) {
    if (invoker != null) {
        CustomCallLauncher(context, callInfo, callback, 1)
            .apply { this.invoker = invoker }
            .triggerCall()
        return
    }
    (when (callInfo.kind) {
        1 -> StartCallAction(context, callInfo, callback, 1)
        2 -> AudioSessionImp(context, callInfo, callback)
        3 -> VideoStreamLauncher(context, callInfo, callback)
        4 -> {
            // A locked kind-4 request must actually be a PagedConversationParams, because the cast
            // throws otherwise. An unlocked request uses OutgoingCallStarter with 1, while kind 6
            // passes 0.
            if (callInfo.locked) {
                EmergencyCallAction(
                    context,
                    callInfo as PagedConversationParams,
                    callback
                )
            } else {
                OutgoingCallStarter(context, callInfo, callback, 1)
            }
        }

        5 ->
            StartCallAction(context, callInfo, callback, 0)

        6 ->
            OutgoingCallStarter(context, callInfo, callback, 0)
        7 -> AmbientCallLauncher(context, callInfo, callback)
        else -> null
    } as BaseCallLauncher?)?.triggerCall()
}
}
