/*
 * Coroutine body that checks whether the current account is a guest and reports that value once to
 * a WizardCallback.
 */
package app.dispatch3

import android.content.Context
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.callbacks.WizardCallback

class GuestStateCoroutine(
    private val context: Context,
    private val callback: WizardCallback
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This lookup runs on whichever dispatcher launched the coroutine; only the callback call
        // is switched to Main.
        val guest = STWAccountManager.getInstance().isGuest(context)
        // The guest state is handed to the callback on the main thread.
        withContext(Dispatchers.Main) { callback(guest) }
    }
}
