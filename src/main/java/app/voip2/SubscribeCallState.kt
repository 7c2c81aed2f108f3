/*
 * Passes scopeName to CallManager.joinAudioConferenceCall with a dispatcher tied to the caller's
 * scope, then registers that scope with a CallState registry cleanup, ignoring the returned tags.
 */
package app.voip2

import android.content.Context
import app.audio.DispatchingAction
import app.call5.CallManager
import app.messaging2.CallbackDispatcher
import kotlinx.coroutines.CoroutineScope

suspend fun subscribeCallState(
    scope: CoroutineScope,
    context: Context,
    scopeName: String,
) {
    CallManager.joinAudioConferenceCall(
        context,
        scopeName,
        CallbackDispatcher(DispatchingAction(scope, 3), 13),
    )
    registerScopeAndReturnTags(scope = scope, { cleanUpRegistryAfterClear<CallState>() })
}
