package app.map

import app.geolocation.google.GoogleMapRepository
import voip.viewmodel.DisposableViewModel

/**
 * A view model that holds a [GoogleMapRepository].
 */
class MapRepositoryHolder(
    val repository: GoogleMapRepository
) : DisposableViewModel()
