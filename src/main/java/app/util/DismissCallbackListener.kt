/*
 * Cancel listener for dialogs that reports a cancel as false to an optional callback. Mode 0
 * requires a non-null callback and throws NullPointerException without one. Any other mode logs
 * the cancel and calls the callback only if it is set.
 */
package app.util

import android.content.DialogInterface
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class DismissCallbackListener(val mode: Int,
    val callback: Function1<Boolean, Unit>?
) : DialogInterface.OnCancelListener {

    override fun onCancel(dialogInterface: DialogInterface) {
        when (mode) {
            0 -> callback!!(false)
            else -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ValviRoHelper", "startValviRoEnabledDialog"),
                    "APPLICATION", "canceled the lone worker dialog "
                )
                callback?.invoke(false)
            }
        }
    }
}
