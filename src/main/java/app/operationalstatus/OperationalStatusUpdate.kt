/*
 * Applies an update to the user's own operational status. The provider's pending-update flag is
 * cleared, and the new server id is written through
 * OperationalStatusDBHelper.updateMyOperationalStatus. An OperationalStatusUpdated event is
 * dispatched only when that write succeeds and isNotify is true.
 */
package app.operationalstatus

import android.util.Pair
import app.valviro.state.OperationalStatusDBHelper
import app.notify.OperationalStatusNotifier
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment

suspend fun onOperationalStatusUpdated(operationalStatusId: Int, isNotify: Boolean) {
    // The pending flag is cleared before the write and stays cleared even if the database update
    // fails.
    OperationalStatusProvider.setPendingOperationalStatusUpdate(false)

    Logger.d(
        Pair.create("OperationalStatusSync", "onOperationalStatusUpdated"),
        "OPERATIONAL_STATUS",
        "operational status server id to update $operationalStatusId"
    )

    val isOperationalStatusUpdated =
        OperationalStatusDBHelper.updateMyOperationalStatus(SdkEnvironment.sdkState.context, operationalStatusId)
    // A failed write only logs a warning. No event is sent, even when isNotify is true.
    if (isOperationalStatusUpdated) {
        if (isNotify) {
            Logger.d(
                Pair.create("OperationalStatusSync", "onOperationalStatusUpdated"),
                "OPERATIONAL_STATUS",
                "dispatch operational status $operationalStatusId"
            )
            val operationalStatus = AccountEvents.OperationalStatusUpdated(operationalStatusId)
            OperationalStatusNotifier.dispatchEvent(operationalStatus)
        }
    } else {
        Logger.w(
            Pair.create("OperationalStatusSync", "onOperationalStatusUpdated"),
            "OPERATIONAL_STATUS",
            "operational status not updated"
        )
    }
}
