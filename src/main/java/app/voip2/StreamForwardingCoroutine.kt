/*
 * Starts a call through CallManager.startEmergencyAmbientListeningCall with a callback built from
 * this scope, then hands the scope to PreferenceStore.awaitClose.
 */
package app.voip2

import android.content.Context
import app.attachment.download.SwitchSupplier
import app.audio.DispatchingAction
import app.call5.CallManager
import app.di.PreferenceStore
import app.messaging2.CallbackDispatcher
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.streamForwardingCoroutine(context: Context, addr: String, name: String, type: Int) {
    // addr is passed ahead of name, matching this function's own parameter order.
    CallManager.startEmergencyAmbientListeningCall(context, addr, name, type, CallbackDispatcher(DispatchingAction(this, 7), 13));
    PreferenceStore.awaitClose(this, SwitchSupplier(14))
}
