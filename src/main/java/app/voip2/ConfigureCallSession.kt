/*
 * Hands the conference name, scope names, call type and secure flag to
 * CallManager.startConferenceCallIfLoggedIn with a dispatcher built on the caller's scope, then
 * registers that scope with a CallState registry cleanup.
 */
package app.voip2

import android.content.Context
import app.audio.DispatchingAction
import app.call5.CallManager
import app.messaging2.CallbackDispatcher
import kotlinx.coroutines.CoroutineScope

suspend fun configureCallSession(
    scope: CoroutineScope,
    context: Context,
    scopeNames: Array<String>,
    conferenceName: String,
    callType: Int,
    isSecure: Boolean,
) {
    CallManager.startConferenceCallIfLoggedIn(
        context,
        scopeNames,
        conferenceName,
        callType,
        isSecure,
        CallbackDispatcher(DispatchingAction(scope, 6), 13),
    )
    // Registration runs only after the start request is issued, and the tags it returns are
    // discarded.
    registerScopeAndReturnTags(scope = scope, { cleanUpRegistryAfterClear<CallState>() })
}
