/*
 * Adds to the base map view model the loading of one location attachment's markers. The load runs
 * in the view model's scope on the IO dispatcher and is handed to
 * LocationAttachmentPositionsCoroutine, which writes its result into the shared positions flow.
 */
package app.whereareyou

import android.content.Context
import androidx.lifecycle.viewModelScope
import contact2.ContactRepositoryImpl
import geolocation3.GeolocationContextHolder
import app.coroutine.ops.EmergencyRepositoryContract
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GeolocationViewModel(
  emergencyRepository: EmergencyRepositoryContract,
  geolocationRepository: GeolocationContextHolder,
  contactRepository: ContactRepositoryImpl
) : BaseMapViewModel(emergencyRepository, geolocationRepository, contactRepository) {

  /**
   * Keeps the geolocation holder under its own name, so LocationAttachmentPositionsCoroutine can
   * read its context.
   */
  val geolocationRepository3: GeolocationContextHolder = geolocationRepository

  /**
   * Loads the markers of the location attachment into the positions flow
   * (LocationAttachmentPositionsCoroutine); onNoAddress runs when its coordinates cannot be read.
   */
  fun refreshAttachmentPositions(attachmentId: Int, context: Context, color: Int?, onNoAddress: () -> Unit) {
    // The job belongs to viewModelScope, so a load still running when the view model is cleared is
    // cancelled.
    viewModelScope.launch(Dispatchers.IO) {
      LocationAttachmentPositionsCoroutine(this@GeolocationViewModel, attachmentId, context, color, onNoAddress).load()
    }
  }

  companion object {
    /**
     * One minute, that is 60000 milliseconds.
     */
    val DEFAULT_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(1)
  }
}
