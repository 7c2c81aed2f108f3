/*
 * Suspends to collect the view model's position stream with collectLatest, so a newer emission
 * cancels an unfinished block for an older one. Each emission rebuilds map markers and logs. Only
 * while the fragment is attached does it warn with a toast when isImSendingAvailable2 is false and
 * then refresh the adapter.
 */
package app.geolocation.map

import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.collectLatest

internal suspend fun GeolocationFragment.collectDataChanges() {
    viewModel.positions.collectLatest { data ->
        mapPresenter?.createPositionMarkers(data)
        STWLoggerHelper.LOGGER.d(
            Pair.create("GeolocationFragment", "onDataChanged"),
            "GEOLOCATION",
            "onDataChanged"
        )
        // requireContext would throw while detached, so the toast and the list update are skipped,
        // but the markers above are still rebuilt.
        if (!isAdded) {
            STWLoggerHelper.LOGGER.e(
                Pair.create("GeolocationFragment", "onDataChanged"),
                "GEOLOCATION",
                "Fragment is not attached"
            )
        } else {
            if (!viewModel.isImSendingAvailable2 ()) {
                Toast.makeText(
                    requireContext(),
                    com.dormeren.smartms.R.string.error_message_permission_geolocation,
                    Toast.LENGTH_SHORT
                ).show()
            }

            adapter.updateList(data)
        }
    }
}
