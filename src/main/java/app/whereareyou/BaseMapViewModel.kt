package app.whereareyou

import com.dormeren.smartms.R

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.util.Pair
import app.coroutine.ops.EmergencyRepositoryContract
import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import app.map2.LocationMarker
import app.map2.MapLocation
import app.util.ContactUtil
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.core.data.item.LocationAttachment
import contact2.ContactRepository
import geolocation3.GeolocationAddressCallback
import geolocation3.GeolocationContextHolder
import geolocation3.GeolocationPlaceSearchCallback
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import android.graphics.Color
import androidx.lifecycle.viewModelScope
import app.map2.ContactMapLocation
import app.signal.SignalIconResources
import app.theme.resolveThemeColor
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import java.util.Date
import kotlinx.coroutines.launch

/**
 * Shared base for the map screens: exposes marker positions and the last known location as
 * read-only state flows over public mutable backing flows that other classes write.
 */
open class BaseMapViewModel(
  internal val emergencyRepository: EmergencyRepositoryContract,
  internal val geolocationRepository: GeolocationContextHolder,
  internal val contactRepository: ContactRepository
) : BaseViewModel() {

  /**
   * Read from preferences once, on first call to getPhoneNumber, and cached for the life of the
   * view model.
   */
  internal val phoneNumber = lazy { account.AccountManager.getUserName(geolocationRepository.context) }

  /**
   * The zoom the map moves to and fits its markers with: the maximum zoom level the map
   * configuration stored (ArcGisConfigCallback), "18" while none is stored.
   */
  // JVM name of its own: getZoomLevel() below (the configured default zoom) has the same JVM signature.
  @get:JvmName("getMaxZoomLevel")
  val zoomLevel: String
    get() = app.di.PreferenceStore.getPreferences(geolocationRepository.context).getString("arcgis_max_zoom_level", "18") ?: "18"

  val mutablePositions = MutableStateFlow<ArrayList<LocationMarker>>(arrayListOf())
  val positions = mutablePositions.asStateFlow()
  val mutableLastValue = MutableStateFlow<Location?>(null)
  val lastValue = mutableLastValue.asStateFlow()

  /**
   * The user's own entry of the map's contact list, as UserMapLocationLoader last built it
   * (FeatureStateSetter sets it); null until the user's contact is read.
   */
  val lastValueFlow = MutableStateFlow<MapLocation?>(null)

  /**
   * Keeps [lastValueFlow] at the user's own entry while the view model lives: UserMapLocationLoader
   * builds it again each time the user's contact or emergency level changes.
   */
  fun getUserMapLocation(context: Context) {
    viewModelScope.launch { UserMapLocationLoader(context, this@BaseMapViewModel).collect() }
  }

  /**
   * The user's own entry (a ContactMapLocation with isMyMapLocation): [myContact] at the last
   * position the map received ([lastValue]; 0/0, "not located", before the first), coloured by
   * [emergencyLevel] (0: none) as ParticipantItemsBuilder colours a participant; no battery or
   * network values (the list shows none for the own entry).
   */
  fun toMapLocation(context: Context, myContact: STWSubscriber, emergencyLevel: Int): MapLocation {
    val level = emergencyLevel.takeIf { it != 0 }
    val location = lastValue.value
    val (textColor, avatarBackgroundColor) = SignalIconResources.colorPairForLevel(level)
    val background = rowBackgroundColor(context, level, myContact.operationalStatus)
    return ContactMapLocation(
      location?.latitude ?: 0.0, location?.longitude ?: 0.0, location?.accuracy?.toDouble() ?: 0.0, null,
      phoneNumber.value, true, location?.let { Date(it.time) }, level, null, null, null, null, null, null, null,
      avatarBackgroundColor, textColor, "", null, background, loadContactBitmap(context, myContact), myContact,
      myContact.displayName ?: phoneNumber.value
    )
  }

  /**
   * Suspends until the callback completes the deferred; if the callback never fires, this never
   * returns.
   */
  suspend fun resolveAddress(latitude: Double, longitude: Double): String? {
    val deferred = CompletableDeferred<String?>()
    STWGeolocationManager.getInstance().getAddressFromPosition (
      latitude,
      longitude,
      GeolocationAddressCallback(deferred)
      )
    return deferred.await().also { address ->
      STWLoggerHelper.LOGGER.d(Pair.create("BaseMapViewModel", "getAddressFromPosition"),
        "GEOLOCATION", "Address from position: $address (latitude: $latitude, longitude: $longitude)"
      )
    }
  }

  fun loadContactBitmap(context: Context, contact: STWSingleContact): Bitmap {
    STWLoggerHelper.LOGGER.d(
      Pair.create("BaseMapViewModel", "getContactBitmapPicture"),
      "GEOLOCATION",
      "init get contact bitmap picture"
    )
    // The default icon id is passed so the manager has a fallback drawable; a null result is still
    // possible and handled below.
    val bitmap = ContactUtil.getDefaultIconResources(context).let { drawableId ->
      STWContactManager.getInstance().getContactPictureBitmap(contactRepository.context, contact, drawableId)
    }
    // Falls back to the default avatar when the contact has no picture
    return bitmap ?: BitmapFactory.decodeResource(context.resources, R.drawable.ic_profile_avatar)
  }

  fun getMapProviderValue(): Long {
    return STWGeolocationApi.getMapProviderValue(
      geolocationRepository.context,
      "Map provider tiles service"
    ).also {
      STWLoggerHelper.LOGGER.d(Pair.create("BaseMapViewModel", "getMapProviderValue"),
        "GEOLOCATION",
        "Map provider value for Map provider tiles service: $it"
      )
    }
  }

  /**
   * An emergency call placed by this user always wins and gives the red marker, before any alert
   * configuration is checked.
   */
  suspend fun getMarkerResource(): Int {
    val phoneNumber = getPhoneNumber()
    val emergencyCallOpt = STWCallApi.allEmergencyCalls().find {
      it.callerParticipant?.identifier == phoneNumber
    }

    if (emergencyCallOpt != null)
      return R.drawable.ic_map_red_marker

    val emergencyState = emergencyRepository.getEmergencyAlertConfiguration()
    // Both conditions must hold (an emergency message type is configured, which only the
    // standard and custom alert states mark as persistent, and the state is on); otherwise the
    // marker is blue without looking at the emergency thread.
    return if (emergencyState.isPersistent && emergencyState.emergencyState != 0) {
      // A missing or non-numeric thread id becomes null and is still passed to
      // getEmergencyAlertLevel.
      STWEmergencyApi.getCurrentEmergencyThread()?.toIntOrNull()
        .let { threadId ->
          // Marker colour follows the alert level of the current emergency thread
          when (emergencyRepository.getEmergencyAlertLevel(threadId)) {
            // Levels 1 and 4 share the red marker; any level outside 1 to 4 falls through to blue.
            1, 4 -> R.drawable.ic_map_red_marker
            2 -> R.drawable.ic_map_orange_marker
            3 -> R.drawable.ic_map_yellow_marker
            else -> {
              STWLoggerHelper.LOGGER.d(
                Pair.create("BaseMapViewModel", "getMarkerResource"),
                "GEOLOCATION",
                "There is no emergency thread On"
              )
              R.drawable.ic_map_blue_marker
            }
          }
        }
    } else {
      STWLoggerHelper.LOGGER.d(
        Pair.create("BaseMapViewModel", "getMarkerResource"),
        "GEOLOCATION",
        "There is no emergency thread On"
      )
      R.drawable.ic_map_blue_marker
    }
  }

  /**
   * Whether the map screen's header is slid off screen; the map fragment flips it on each map tap
   * (toggleNavigationContainer) and the view model keeps it across configuration changes.
   */
  var isNavigationContainerHidden = false

  fun getPhoneNumber(): String {
    return phoneNumber.value
  }

  /**
   * The user's own emergency level out of the (number, level) pairs the emergency API gives for
   * the numbers asked for; 0, the level UserMapLocationLoader starts from, when the user's number
   * has no level.
   */
  fun getEmergencyLevel(levels: List<Pair<String, Int?>>): Int =
    levels.firstOrNull { it.first == phoneNumber.value }?.second ?: 0

  fun getZoomLevel(): String {
      return STWGeolocationApi.getZoomLevel(geolocationRepository.context)
          .also {
              STWLoggerHelper.LOGGER.d(Pair.create("BaseMapViewModel", "getZoomLevel"), "GEOLOCATION",
                  "Zoom level: $it")
          }
  }

  fun isImSendingAvailable2(): Boolean {
    return STWMessagingManager.getInstance().isImSendingAvailable.also {
      STWLoggerHelper.LOGGER.d(Pair.create("BaseMapViewModel",
        "isImSendingAvailable"), "GEOLOCATION", "IM sending available: $it"
      )
    }
  }

  /**
   * Acceptance is decided by LocationFilter.isAcceptableLocation (newer, more accurate, same
   * provider rules); this only forwards and logs the result.
   */
  fun isLocationAcceptable2(
    location: Location,
    userLocation: Location?
  ): Boolean {
    return app.location.filter.LocationFilter.isAcceptableLocation(
        location,
        userLocation
      ).also { isAcceptable: Boolean ->
        STWLoggerHelper.LOGGER.d(
          Pair.create("BaseMapViewModel", "isLocationAcceptable"),
          "GEOLOCATION",
          "Location acceptable: $isAcceptable (location: $location, userLocation: $userLocation)"
        )
      }
  }

  /**
   * Suspends until the search callback completes; the result is mapped from attachments to map
   * locations.
   */
  suspend fun searchForPlace(query: String): ApiResult<List<MapLocation>?> {
    STWLoggerHelper.LOGGER.d(
      Pair.create("BaseMapViewModel", "searchForPlace"),
      "GEOLOCATION",
      "searchForPlace by query $query"
    )
    val deferred = CompletableDeferred<ApiResult<List<LocationAttachment>?>>()
    STWGeolocationApi.searchForPlaces(
      geolocationRepository.context, query,
      GeolocationPlaceSearchCallback(deferred)
    )
    val result: ApiResult<List<LocationAttachment>?> = deferred.await()
    return when (result) {
      is ApiResult.Success ->  {
        STWLoggerHelper.LOGGER.d(
          Pair.create("BaseMapViewModel", "searchForPlace"),
          "GEOLOCATION",
          "searchForPlace response : success"
        )
        // Missing or unparsable coordinates and accuracy become 0.0, so a bad entry is placed at
        // 0,0 rather than dropped; a null list stays null.
        val mapped = result.data?.map { attachment ->
          MapLocation(
            attachment.latitude?.toDoubleOrNull() ?: 0.0,
            attachment.longitude?.toDoubleOrNull() ?: 0.0,
            mapLocationId = attachment.attachmentId,
            accuracy = attachment.accuracy?.toDoubleOrNull() ?: 0.0,
            address = attachment.address,
            title = attachment.title ?: ""
          )
        }
        ApiResult.Success(mapped)
      }
      is ApiResult.Error -> {
        STWLoggerHelper.LOGGER.d(
          Pair.create("BaseMapViewModel", "searchForPlace"),
          "GEOLOCATION",
          "searchForPlace response : error message " + result.error?.message
        )
        // A new Error wraps the same error because the success type differs from the callback's.
        ApiResult.Error(result.error)
      }
    }
  }
}
