/*
 * Adapts a platform back-invoked event to one of four target kinds, chosen by an integer code. Any
 * code other than 0 to 2 is treated as a BackPressDelegate.
 */
package app.ui.callbacks

import android.window.OnBackInvokedCallback
import delegate.BackPressDelegate

class BackInvokedCallbackAdapter(
    val target: Any,
    val type: Int
) : OnBackInvokedCallback {
    override fun onBackInvoked() {
        when (type) {
            0 -> (target as AddressWidget).handleBackInvoked()
            1 -> (target as Runnable).run()
            2 -> (target as kotlin.jvm.functions.Function0<*>).invoke()
            else -> (target as BackPressDelegate).onBackPressed()
        }
    }
}
