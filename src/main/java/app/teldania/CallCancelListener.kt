package app.teldania

import Cn.q_2
import Cn.r_2
import android.content.DialogInterface
import android.util.Pair
import app.call4.CallAction
import app.call4.DutyCheckResult
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Pair this with a CallHoldChoiceListener of the same mode. Then a dismissed dialog still stores a
 * CANCEL of the type the reader casts to.
 */
class CallCancelListener(val result: q_2, val mode: Int) :
    DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        when (mode) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("TeldaNiaUIBuilder", "showPopPutOnHoldOrEndCall"),
                    "TeldaNia", " cancel dialog"
                )
                (result as r_2).a0(CallAction.CANCEL)
            }
            else -> {
                (result as r_2).a0(DutyCheckResult.CANCEL)
            }
        }
    }
}
