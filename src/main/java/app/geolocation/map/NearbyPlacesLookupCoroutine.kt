/*
 * Extension that looks up an address for the fragment's current location through the view model
 * and passes a non-null, non-empty result to ToolbarAddressSetter on the main dispatcher.
 */
package app.geolocation.map

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves the human readable address for the current location.
 */
suspend fun ChooseLocationFragment.nearbyPlacesLookup() {
    val currentLocation = this.currentLocation ?: return
    val currentAddr = viewModel.resolveAddress(currentLocation.latitude, currentLocation.longitude)
    if (currentAddr?.isNotEmpty() == true) {
        withContext(Dispatchers.Main) {
            ToolbarAddressSetter(currentAddr, this@nearbyPlacesLookup).setToolbarAddress()
        }

    }
}
