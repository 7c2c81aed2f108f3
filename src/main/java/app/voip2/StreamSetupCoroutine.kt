/*
 * Starts a call for the addresses in addrs through CallManager.startPttCallForUsers, bound to this
 * scope, then hands the scope to PreferenceStore.awaitClose.
 */
package app.voip2

import android.content.Context
import app.attachment.download.SwitchSupplier
import app.audio.DispatchingAction
import app.call5.CallManager
import app.di.PreferenceStore
import app.messaging2.CallbackDispatcher
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.streamSetupCoroutine(context: Context, addrs: Array<String>, callback: String, type: Int, flag: Boolean, toggle: Boolean) {
    // All six arguments pass through in order; the scope-bound dispatcher is appended last.
    CallManager.startPttCallForUsers(context, addrs, callback, type, flag, toggle, CallbackDispatcher(DispatchingAction(this, 9), 13));
    PreferenceStore.awaitClose(this, SwitchSupplier(16))
}
