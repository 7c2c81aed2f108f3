/*
 * Runs an optional callback when a dialog button is clicked, and kind only decides whether a log
 * line is written first and whether a missing callback is allowed.
 */
package app.util

import android.content.DialogInterface
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class CallbackDialogClickListener(val kind: Int = 0, val callback: (() -> Unit)? = null) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val callback = this.callback
        when (kind) {
            0 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("NotificationUtilKt", "showNotificationDisabledDialog"), "APPLICATION", "Negative button is clicked, dismiss dialog")
                callback?.invoke()
            }
            1 -> callback?.invoke()
            2 -> {
                // Kinds 2 to 4 need a callback: a null one throws a NullPointerException on click.
                callback!!.invoke()
            }
            3 -> {
                callback!!.invoke()
            }
            4 -> {
                callback!!.invoke()
            }
            // Any other kind confirms: the callback runs when it is set.
            else -> callback?.invoke()
        }
    }
}
