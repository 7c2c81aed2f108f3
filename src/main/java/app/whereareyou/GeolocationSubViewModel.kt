package app.whereareyou

import app.coroutine.ops.EmergencyRepositoryContract
import app.map2.MapLocation
import contact2.ContactRepositoryImpl
import geolocation3.GeolocationContextHolder

/**
 * View model of the choose-location map (ChooseLocationFragment, ViewModelFactory id 1): it
 * resolves the address of the location the user picks, so the caller receives both.
 */
class GeolocationSubViewModel(
  emergencyRepository: EmergencyRepositoryContract,
  geolocationRepository: GeolocationContextHolder,
  contactRepository: ContactRepositoryImpl
) : BaseMapViewModel(emergencyRepository, geolocationRepository, contactRepository) {

  /** Fills the location's address from its coordinates (reverse geocoding). */
  suspend fun reverseGeocode(location: MapLocation) {
    location.address = resolveAddress(location.latitude, location.longitude)
  }
}
