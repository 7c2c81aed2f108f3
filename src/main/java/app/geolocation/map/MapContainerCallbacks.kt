package app.geolocation.map

/**
 * The activity that hosts the map fragments (MapContainerActivity): the fragments reach it through
 * BaseMapFragment.activityListener, set when they are attached to it.
 */
interface MapContainerCallbacks {
    fun updateToolBarTitle(title: String)
}
