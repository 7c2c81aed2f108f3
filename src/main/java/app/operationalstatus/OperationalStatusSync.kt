/*
 * Recomputes whether the operational status feature is available and notifies listeners only when
 * the answer changes. The cached value on OperationalStatusProvider is saved, then cleared before
 * the provider is asked again. An OperationStatusAvailability event is then dispatched through
 * OperationalStatusNotifier if the two values differ.
 */
package app.operationalstatus

import android.util.Pair
import app.notify.OperationalStatusNotifier
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.logger.Logger

internal object OperationalStatusSync {

    fun resetOperationalStatusAvailability() {
        Logger.d(
            Pair.create("OperationalStatusSync", "resetOperationalStatusAvailability"),
            "OPERATIONAL_STATUS",
            "reset Operational status Feature"
        )

        val previousOperationalStatusAvailability = OperationalStatusProvider.operationalStatusAvailability
        // The cache is cleared before the query, so the comparison below uses a freshly requested
        // value rather than the saved one.
        OperationalStatusProvider.operationalStatusAvailability = null
        val newOperationalStatusAvailability = OperationalStatusProvider.isOperationalStatusAvailable()

        // A saved null that was never set counts as different from any new value, so the first
        // reset always dispatches.
        if (newOperationalStatusAvailability != previousOperationalStatusAvailability) {
            Logger.d(
                Pair.create("OperationalStatusSync", "resetOperationalStatusAvailability"),
                "OPERATIONAL_STATUS",
                "new operational status availability $newOperationalStatusAvailability"
            )

            val operationalStatusAvailabilityUpdateEvent =
                AccountEvents.OperationStatusAvailability(newOperationalStatusAvailability)
            OperationalStatusNotifier.dispatchEvent(operationalStatusAvailabilityUpdateEvent)
        }
    }
}
