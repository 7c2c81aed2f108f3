/*
 * Starts a call through CallManager with a callback built from this coroutine scope, then hands
 * the same scope to PreferenceStore.awaitClose.
 */
package app.voip2

import android.content.Context
import app.attachment.download.SwitchSupplier
import app.audio.DispatchingAction
import app.call5.CallManager
import app.di.PreferenceStore
import app.messaging2.CallbackDispatcher
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.callStateCoroutine(context: Context, name: String, addr: Boolean, type: Boolean, dispatcher: Int) {
    // Arguments are reordered here: dispatcher moves ahead of addr and type.
    CallManager.startPttCallIfLoggedIn(context, name, dispatcher, addr, type, CallbackDispatcher(DispatchingAction(this, 10), 13));
    PreferenceStore.awaitClose(this, SwitchSupplier(17));
}
