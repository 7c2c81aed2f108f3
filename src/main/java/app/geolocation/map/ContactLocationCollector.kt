/*
 * Collects the view model's tracking state and routes each non-empty value: connecting updates the
 * header, a value matching the view model's connectionState hides the header, and any other value
 * goes to the view model's state handler.
 */
package app.geolocation.map

import android.util.Pair
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.collectLatest

class ContactLocationCollector(private val fragment: WhereAreYouFragment)  {

    suspend fun collectConnectionState() = fragment.viewModel.trackingState.collectLatest { connectionState ->
        if (connectionState.isNotEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("WhereAreYouFragment", "showContactMapLocationInfo"), "GEOLOCATION_WHERE_ARE_YOU", "contact map location changed")
            // Branches are tried in order, so "CONNECTING" updates the header even if it equals
            // connectionState.
            when (connectionState) {
                "CONNECTING" -> fragment.binding.fragmentWayHeader.handleConnectionStatusChange(connectionState)

                fragment.viewModel.connectionState -> fragment.binding.fragmentWayHeader.setVisibility(View.GONE)

                else -> fragment.viewModel.handleConnectionStateChanged(connectionState, WhereAreYouArgAction(fragment, 0))
            }
        }
    }
}
