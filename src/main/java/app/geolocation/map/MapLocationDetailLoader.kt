/*
 * Resolves the address for a location's coordinates, stores it on the location, then makes that
 * location the fragment's current one.
 */
package app.geolocation.map

import app.map2.MapLocation

class MapLocationDetailLoader(private val fragment: ChooseLocationFragment, private val mapLocation: MapLocation) {

    /**
     * Loads the details from a location
     */
    suspend fun loadLocationDetails() {
        mapLocation.address = fragment.viewModel.resolveAddress(mapLocation.latitude, mapLocation.longitude)
        fragment.currentLocation = mapLocation
    }
}
