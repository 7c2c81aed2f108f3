/*
 * Starts a call through CallManager.startPttEmergencyWithConnectedChannel with a
 * CallbackDispatcher built from this scope plus the caller's FallbackCallback, then hands the
 * scope to PreferenceStore.awaitClose.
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

suspend fun CoroutineScope.fallbackCoroutine(
    context: Context, 
    name: String, 
    extra: String, 
    mode: Int, 
    logo: FallbackCallback
) {
    // The FallbackCallback parameter named logo goes last, after the scope-bound dispatcher.
    CallManager.startPttEmergencyWithConnectedChannel(
        context, name, extra, mode, 
        CallbackDispatcher(DispatchingAction(this, 12), 13), logo
    )
    PreferenceStore.awaitClose(this, SwitchSupplier(19))
}
