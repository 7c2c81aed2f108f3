/*
 * Collects the user's latest map location, rebuilds the participant list around it, then gives the
 * adapter a filtered copy of that list.
 */
package app.geolocation.map

import android.util.Pair
import app.map2.ContactMapLocation
import app.map2.LocationMarker
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.collectLatest

class UserMapLocationCollector(private val fragment: WhereAreYouFragment) {

    suspend fun collectUserLocation() = fragment.viewModel.lastValueFlow.collectLatest { userMapLocation ->
        userMapLocation?.let {
            STWLoggerHelper.LOGGER.d(Pair.create("WhereAreYouFragment", "userMapLocation"), "GEOLOCATION_WHERE_ARE_YOU", "user map location changed")
            val updatedAdapterList = fragment.participants
            // Only the first own-location contact is removed before the new value is appended.
            updatedAdapterList.firstOrNull { it is ContactMapLocation && it.isMyMapLocation }?.let { updatedAdapterList.remove(it) }
            updatedAdapterList.add(userMapLocation)
            // Location markers reach the adapter only while the pin button is selected.
            fragment.adapter.updateList(updatedAdapterList.filter { !(it is LocationMarker && !fragment.binding.fragmentWayPinMapLocationBtn.isSelected) })
        }
    }
}
