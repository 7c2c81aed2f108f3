package callbacks

import app.map2.MapLocation

/**
 * Listener of the map screens' search: the text typed in the map toolbar, the search result
 * picked in MapSearchAdapter or in the nearby places list (PlaceListAdapter: a picked MapLocation
 * like a search result), a place picked with its distance. Each screen overrides the events it
 * handles; the others are ignored.
 */
interface SearchListener : PlaceClickListener {
    override fun onPlaceItemClick(location: MapLocation?) { location?.let { onSearchItemSelected(it) } }

    fun onTextSearchChanged(query: String) {}

    fun onSearchItemSelected(mapLocation: MapLocation) {}

    fun onPlaceSelected(place: String, latitude: Double, longitude: Double, distance: Float) {}
}
