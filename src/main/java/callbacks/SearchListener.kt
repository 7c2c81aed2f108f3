package callbacks

import app.map2.MapLocation

/**
 * Listener of the map screens' search: the text typed in the map toolbar, the search result
 * picked in MapSearchAdapter, the suggested place picked in the places list. Each screen
 * overrides the events it handles; the others are ignored.
 */
interface SearchListener {
    fun onTextSearchChanged(query: String) {}

    fun onSearchItemSelected(mapLocation: MapLocation) {}

    fun onPlaceSelected(place: String, latitude: Double, longitude: Double, distance: Float) {}
}
