/*
 * Handles STWEvent callbacks for an IxnoTroViewModel, and the kind fixed at construction chooses
 * the response. Kinds 0 and 2, and any value other than 0 to 3, log an info entry under the
 * SETTINGS tag and then call refreshFeatures with the application context. Kind 1 logs and then
 * calls refreshMyRulesPackages. Kind 3 writes CloudStorageHelper.isQuotaExceeded() into
 * quotaExceededFlow and does not log. The event argument is never read, so every event delivered
 * to one instance triggers the same action.
 */
package app.ixnotro

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import app.voip4.CloudStorageHelper

class IxnoTroEventListener(
    private val viewModel: IxnoTroViewModel,
    private val kind: Int,
) : STWEventListener<STWEvent> {

    override fun onEvent(event: STWEvent) {
        when (kind) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("IxnoTroViewModel", "subscribeToGeolocationStatusUpdates"),
                    "SETTINGS",
                    "GEOLOCATION_STATUS_CHANGED",
                )
                // The context comes from the application object on each event, so the listener
                // holds no context of its own between events.
                val context = MainApplication.context
                viewModel.refreshFeatures(context)
            }
            1 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("IxnoTroViewModel", "subscribeToMyRulesPackageListUpdates"),
                    "SETTINGS",
                    "MY_RULES_PACKAGE_LIST_CHANGED",
                )
                viewModel.refreshMyRulesPackages()
            }
            2 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("IxnoTroViewModel", "subscribeToUserAvailabilityUpdates"),
                    "SETTINGS",
                    "USER_AVAILABILITY_CHANGED",
                )
                val context = MainApplication.context
                viewModel.refreshFeatures(context)
            }
            3 -> {
                // The quota check runs again on every event, so the stored value reflects the
                // state at the time of the latest event.
                viewModel.quotaExceededFlow.value = CloudStorageHelper.isQuotaExceeded()
            }
            else -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("IxnoTroViewModel", "getValviRoFeatures"),
                    "SETTINGS",
                    "MAN_DOWN_CALIBRATION_FINISHED event ",
                )
                viewModel.refreshFeatures(MainApplication.context)
            }
        }
    }
}
