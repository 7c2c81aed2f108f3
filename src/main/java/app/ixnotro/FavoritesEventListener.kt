/*
 * Reloads the favorites settings view model whenever an event arrives. The kind fixed at
 * construction only chooses the log message. 0 logs a user availability change, and any other
 * value logs a rules package list change. Both branches make the same refreshSettings call with
 * the stored context.
 */
package app.ixnotro

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener

class FavoritesEventListener(
    private val viewModel: SettingFavoritesViewModel,
    private val context: Context,
    private val kind: Int
) : STWEventListener<STWEvent> {

    override fun onEvent(event: STWEvent) {
        // The branch depends on kind, not on the event, so one listener always logs the same
        // message whatever it receives.
        when (kind) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingFavoritesViewModel", "subscribeToUserAvailabilityUpdates"),
                    "SETTINGS",
                    "USER_AVAILABILITY_CHANGED"
                )
                viewModel.refreshSettings(context)
            }
            else -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingFavoritesViewModel", "subscribeToMyRulesPackageListUpdates"),
                    "SETTINGS",
                    "MY_RULES_PACKAGE_LIST_CHANGED"
                )
                viewModel.refreshSettings(context)
            }
        }
    }
}
