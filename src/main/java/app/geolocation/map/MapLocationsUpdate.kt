package app.geolocation.map

import com.dormeren.smartms.R

import android.util.Pair
import android.widget.Toast
import app.map2.ContactMapLocation
import app.map2.MapLocation
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Called when the loaded locations change on the map.
 *
 * The participants list is rebuilt with the own location placed first, then the loaded
 * locations. After rebuilding, the content is re-displayed on the main thread and the
 * loading dialog is dismissed after a short delay.
 */
suspend fun WhereAreYouFragment.onMapLocationsUpdated(locations: ArrayList<MapLocation>) {
    // The log tag still says "onMapLoaded" although this runs on every location change, so search
    // logs by that tag.
    LOGGER.d(Pair.create(TAG, "onMapLoaded"), FEATURE_GEOLOCATION_WHERE_ARE_YOU) {
        "on map location changed ${locations.size}"
    }
    if (!viewModel.isImSendingAvailable2()) {
        // Warn the user that sending by IM is currently unavailable.
        Toast.makeText(
            requireContext(),
            R.string.im_system_failure_service_is_not_available_at_this_time_please_try_again_later,
            Toast.LENGTH_SHORT
        ).show()
    }

    // Copy of the participants without the own location, so an empty update can be detected.
    val oldAllLocations = ArrayList<MapLocation>()
    // The own location is left out of this copy, so an update that only carries the own entry
    // still counts as empty.
    for (ll: MapLocation in participants) {
        if (ll is ContactMapLocation && ll.isMyMapLocation) {
            continue
        }
        oldAllLocations.add(ll)
    }

    // Nothing currently shown and nothing new: there is nothing to do.
    if (oldAllLocations.isEmpty() && locations.isEmpty()) {
        // Returning here keeps the list, the displayed content and the loading dialog exactly as
        // they were.
        LOGGER.d(Pair.create(TAG, "onMapLoaded"), FEATURE_GEOLOCATION_WHERE_ARE_YOU) {
            "The current list and the new one are empty"
        }
        return
    }

    // Rebuild the participant list: keep the own location first (if present), then add the
    // newly loaded locations.
    val selfMapLocation = participants.find {
        // Only the first own location is kept; any further own entries are dropped by the clear
        // below.
        it is ContactMapLocation && it.isMyMapLocation
    }
    // Clearing mutates the same list instance, so anything holding a reference to participants
    // sees the rebuilt order.
    participants.clear()
    if (selfMapLocation != null) {
        participants.add(selfMapLocation)
    }
    if (locations.isNotEmpty()) {
        participants.addAll(locations)
    }

    // View work must run on the main thread, while this function may be called from a background
    // dispatcher. The rebuilt participants are shown as onMapLoaded's positions collector shows
    // them: list and markers refreshed.
    withContext(Dispatchers.Main) {
        refreshMapItems()
    }

    // Keep the loading dialog visible for a short moment before dismissing it.
    hideLoadingDialog(1000L)
}
