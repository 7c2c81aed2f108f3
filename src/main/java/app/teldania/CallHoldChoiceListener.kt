/*
 * Turns a tap on one of two list items in a choice dialog into the value of a CompletableDeferred
 * that a suspended caller awaits. Mode 0 maps item 0 to CallAction.HOLD and item 1 to
 * CallAction.STOP. Other modes map them to DutyCheckResult.ON_DUTY and ALL_GROUP.
 */
package app.teldania

import kotlinx.coroutines.CompletableDeferred
import android.content.DialogInterface
import android.util.Pair
import app.call4.CallAction
import app.call4.DutyCheckResult
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

// mode 0 answers the hold-or-stop choice, any other mode the duty choice
class CallHoldChoiceListener(val result: CompletableDeferred<*>, val mode:Int ) :
    DialogInterface.OnClickListener {

    /**
     * A CompletableDeferred completes only once. If a tap and a cancel both arrive, the first one
     * to complete it decides the result.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {

        // result must be a CompletableDeferred of Any?, or the cast throws.
        when (mode) {
            0 -> {
                // An index other than 0 or 1 completes nothing, so the caller keeps waiting until
                // a cancel completes the deferred.
                when (which) {
                    0 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(
                                "TeldaNiaUIBuilder",
                                "stopOrPutOnHoldFirstCall"
                            ), "TeldaNia", " set current session as onHold and start outgoing call"
                        )
                        (result as CompletableDeferred<Any?>).complete(CallAction.HOLD)
                    }
                    1 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(
                                "TeldaNiaUIBuilder",
                                "showPopPutOnHoldOrEndCall"
                            ), "TeldaNia", " end current session " +
                                    " start outgoing call"
                        )
                        (result as CompletableDeferred<Any?>).complete(CallAction.STOP)
                    }
                }
            }
            else -> {
                when (which) {
                    0 -> {
                        (result as CompletableDeferred<Any?>).complete(DutyCheckResult.ON_DUTY)
                    }
                    1 -> {
                        (result as CompletableDeferred<Any?>).complete(DutyCheckResult.ALL_GROUP)
                    }
                }
            }

        }
    }
}
