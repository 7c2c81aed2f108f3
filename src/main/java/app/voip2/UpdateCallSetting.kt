/*
 * Passes username and the secure flag to CallManager.startCallOut along with a dispatcher tied to
 * the caller's scope, then registers that scope with a CallState registry cleanup and ignores the
 * returned tags.
 */
package app.voip2

import android.content.Context
import app.audio.DispatchingAction
import app.call5.CallManager
import app.messaging2.CallbackDispatcher
import kotlinx.coroutines.CoroutineScope

suspend fun updateCallSetting(
    scope: CoroutineScope,
    context: Context,
    username: String,
    isSecure: Boolean,
) {
    CallManager.startCallOut(
        context,
        username,
        isSecure,
        CallbackDispatcher(DispatchingAction(scope, 5), 13),
    )
    registerScopeAndReturnTags(scope = scope, { cleanUpRegistryAfterClear<CallState>() })
}
