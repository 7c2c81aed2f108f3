/*
 * Resolves an address for a location through the fragment's view model, then switches to the main
 * dispatcher to hand both to the fragment's adapter.
 */
package app.geolocation.map

import android.location.Location
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocationAddressLoader(
    private val owner: WhereAreYouFragment,
    private val location: Location
) {
    suspend fun load() {
        val address =
            owner.viewModel.resolveAddress(location.latitude, location.longitude)
        withContext(Dispatchers.Main) {
            this@LocationAddressLoader.owner.adapter.updateCurrentLocation(
                this@LocationAddressLoader.location,
                address
            )
        }
    }
}
