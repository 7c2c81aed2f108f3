/*
 * Passes scopeName to CallManager.joinPTTCall with a dispatcher built on the caller's scope, then
 * registers that scope with a CallState registry cleanup and discards the returned tags.
 */
package app.voip2

import android.content.Context
import app.audio.DispatchingAction
import app.call5.CallManager
import app.messaging2.CallbackDispatcher
import kotlinx.coroutines.CoroutineScope

suspend fun releaseCallSession(
    scope: CoroutineScope,
    context: Context,
    scopeName: String,
) {
    CallManager.joinPTTCall(
        context,
        scopeName,
        CallbackDispatcher(DispatchingAction(scope, 4), 13),
    )
    registerScopeAndReturnTags(scope = scope, { cleanUpRegistryAfterClear<CallState>() })
}
