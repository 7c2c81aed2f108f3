package app.whereareyou

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.coroutine.ops.EmergencyRepositoryContract
import app.attachment.download.SwitchSupplier
import contact2.ContactRepositoryImpl
import geolocation3.GeolocationContextHolder

/**
 * Builds one of four map view models, chosen by the id given to the factory. All of them share
 * repositories that the factory creates lazily.
 */
class ViewModelFactory constructor(
  val context: Context,
  private val id: Int
) : ViewModelProvider.Factory {
    // Repositories are created on first use and then reused.
    private val geolocationRepositoryLazy = lazy(ViewModelFactoryLambda(0, this))
    private val emergencyRepositoryLazy = lazy(SwitchSupplier(21))
    private val contactRepositoryLazy = lazy(ViewModelFactoryLambda(1, this))

  override fun <T: ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, since the id alone picks the type; the cast to T is unchecked.
        @Suppress("UNCHECKED_CAST")
        return createViewModel() as T
    }

  fun createViewModel(): BaseMapViewModel {
    // Id 0 gives the base map view model, 1 gives GeolocationSubViewModel and 2 gives
    // GeolocationViewModel. Any other id, including a negative one, gives WhereAreYouViewModel.
    when (id) {
      0 -> return BaseMapViewModel(
        emergencyRepositoryLazy.value as EmergencyRepositoryContract,
        geolocationRepositoryLazy.value as GeolocationContextHolder,
        contactRepositoryLazy.value as ContactRepositoryImpl
      )
      1 -> return GeolocationSubViewModel(
        emergencyRepository = emergencyRepositoryLazy.value as EmergencyRepositoryContract,
        contactRepository = contactRepositoryLazy.value as ContactRepositoryImpl,
        geolocationRepository = geolocationRepositoryLazy.value as GeolocationContextHolder
      )
      2 -> return GeolocationViewModel(
        emergencyRepositoryLazy.value as EmergencyRepositoryContract,
        geolocationRepositoryLazy.value as GeolocationContextHolder,
        contactRepositoryLazy.value as ContactRepositoryImpl
      )
      else -> return WhereAreYouViewModel(
        emergencyRepositoryLazy.value as EmergencyRepositoryContract,
        geolocationRepositoryLazy.value as GeolocationContextHolder,
        contactRepositoryLazy.value as ContactRepositoryImpl
      )
    }
  }
}
