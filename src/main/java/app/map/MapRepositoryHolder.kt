package app.map

import app.geolocation.google.GeolocationRepository
import voip.viewmodel.DisposableViewModel

/**
 * A view model that holds a [GoogleMapRepository].
 */
class MapRepositoryHolder(
    val repository: GeolocationRepository
) : DisposableViewModel()
