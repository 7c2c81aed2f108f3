/*
 * Starts a call through CallManager.startVideoCall with a callback built from this scope, then
 * hands the scope to PreferenceStore.awaitClose.
 */
package app.voip2

import android.content.Context
import app.attachment.download.SwitchSupplier
import app.audio.DispatchingAction
import app.call5.CallManager
import app.di.PreferenceStore
import app.messaging2.CallbackDispatcher
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.callStatusCoroutine(context: Context, name: String, type: Int) {
    CallManager.startVideoCall(context, name, type, CallbackDispatcher(DispatchingAction(this, 13), 13))
    // Reached only after startVideoCall returns without throwing.
    PreferenceStore.awaitClose(this, SwitchSupplier(20))
}
