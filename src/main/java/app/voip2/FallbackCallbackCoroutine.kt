/*
 * Starts a call through CallManager.startPttEmergency, passing both a CallbackDispatcher built
 * from this scope and the caller's FallbackCallback, then hands the scope to
 * PreferenceStore.awaitClose.
 */
package app.voip2

import android.content.Context
import app.attachment.download.SwitchSupplier
import app.audio.DispatchingAction
import app.call5.CallManager
import app.di.PreferenceStore
import app.messaging2.CallbackDispatcher
import com.dormeren.smartms.lib.core.api.call.FallbackCallback
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.fallbackCallbackCoroutine(context: Context, name: String, addr: Int, flag: Boolean, callback: FallbackCallback) {
    CallManager.startPttEmergency(context, name, addr, flag, CallbackDispatcher(DispatchingAction(this, 11), 13), callback)
    // Reached only if startPttEmergency returns without throwing.
    PreferenceStore.awaitClose(this, SwitchSupplier(18))
}
