package callbacks

import app.map2.MapLocation

/** Told which place row of PlaceListAdapter was tapped (null for a row without a location). */
fun interface PlaceClickListener {
    fun onPlaceItemClick(location: MapLocation?)
}
