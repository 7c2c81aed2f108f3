/*
 * Starts a call through CallManager.startFreeCall with a callback built from this scope, then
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

suspend fun CoroutineScope.streamConfigCoroutine(context: Context, name: String, addr: Int) {
    CallManager.startFreeCall(context, name, addr, CallbackDispatcher(DispatchingAction(this, 8), 13));
    // Reached only after startFreeCall returns without throwing.
    PreferenceStore.awaitClose(this, SwitchSupplier(15))
}
