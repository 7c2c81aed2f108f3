/*
 * Settles a pending dialog result with a cancel value, whether the dialog is cancelled or its
 * cancel button is clicked, so that a coroutine awaiting the deferred resumes.
 */
package app.teldania

import kotlinx.coroutines.CompletableDeferred
import android.content.DialogInterface
import android.util.Pair
import app.call4.CallAction
import app.call4.DutyCheckResult
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class CallCancelListener(val result: CompletableDeferred<*>, val mode: Int) :
    DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    /** The dialog's cancel button counts as a cancel. */
    override fun onClick(dialog: DialogInterface?, which: Int) = onCancel(dialog)

    override fun onCancel(dialog: DialogInterface?) {
        // Mode 0 completes with CallAction.CANCEL to match the hold-or-stop dialog. Any other mode
        // completes with DutyCheckResult.CANCEL.
        when (mode) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("TeldaNiaUIBuilder", "showPopPutOnHoldOrEndCall"),
                    "TeldaNia", " cancel dialog"
                )
                (result as CompletableDeferred<Any?>).complete(CallAction.CANCEL)
            }
            else -> {
                (result as CompletableDeferred<Any?>).complete(DutyCheckResult.CANCEL)
            }
        }
    }
}
