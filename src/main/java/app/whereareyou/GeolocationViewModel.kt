package app.whereareyou

import contact2.ContactRepositoryImpl
import geolocation3.GeolocationContextHolder
import app.coroutine.ops.EmergencyRepositoryContract
import java.util.concurrent.TimeUnit

class GeolocationViewModel(
  emergencyRepository: EmergencyRepositoryContract,
  geolocationRepository: GeolocationContextHolder,
  contactRepository: ContactRepositoryImpl
) : BaseMapViewModel(emergencyRepository, geolocationRepository, contactRepository) {

  /**
   * Public alias for the repository, used by LocationAttachmentPositionsCoroutine.
   */
  val geolocationRepository3: GeolocationContextHolder = geolocationRepository

  companion object {
    /**
     * 60000 milliseconds.
     */
    val DEFAULT_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(1)
  }
}
