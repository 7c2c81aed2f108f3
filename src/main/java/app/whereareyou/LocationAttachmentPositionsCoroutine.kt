/*
 * Reads a location attachment by id and turns it into map markers, which replace the view model's
 * positions flow. If the attachment is missing, the flow is cleared. If the attachment has a list
 * of locations, each entry that ProcessQueryHelper.toMapMarker can convert becomes a marker, with
 * its icon looked up when one is set. Otherwise a single marker is built from the attachment's own
 * latitude and longitude, tinted with the given colour.
 */
package app.whereareyou

import android.content.Context
import android.util.Pair
import app.map2.LocationMarker
import app.process.util.ProcessQueryHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api_ktx.messages.STWAttachmentApi
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLocationAttachment

class LocationAttachmentPositionsCoroutine (
  private val viewModel: GeolocationViewModel,
  private val attachmentId: Int,
  private val context: Context,
  private val color: Int?,
  private val onNoAddress: () -> Unit
) {

  suspend fun load(): Unit {
    // The cast is to a nullable type, so a null lookup passes through to the check below.
    val locationAttachment = STWAttachmentApi.getAttachmentById(viewModel.geolocationRepository3.context,
      attachmentId) as STWLocationAttachment?

    if (locationAttachment == null) {
      // The flow is cleared rather than left alone, so markers from an earlier attachment do not
      // stay on the map.
      viewModel.mutablePositions.value = arrayListOf()
      STWLoggerHelper.LOGGER.d(
        Pair.create("GeolocationViewModel", "getPositionsFromLocationAttachmentId"),
        "GEOLOCATION", "Location attachment is null"
      )
      return
    }

    STWLoggerHelper.LOGGER.d(
      Pair.create("GeolocationViewModel", "getPositionsFromLocationAttachmentId"),
      "GEOLOCATION", "Location attachment lat ${locationAttachment.attachmentId} long ${locationAttachment.longitude} ")
    val markers: ArrayList<LocationMarker> = ArrayList()
    val locationsList = locationAttachment.locationsList
    if (!locationsList.isNullOrEmpty()) {
      STWLoggerHelper.LOGGER.d(
        Pair.create("GeolocationViewModel", "getPositionsFromLocationAttachmentId"),
        "GEOLOCATION", " List of locations will be added"
      )
      val locations = ArrayList<LocationMarker>()
      locationsList.forEach {
        val markerIcon = it.icon?.let { STWGeolocationManager.getInstance().getLocationIcon(it) }
        // Entries for which toMapMarker returns null are skipped, so there can be fewer markers
        // than locations.
        ProcessQueryHelper.toMapMarker(it, context, markerIcon)?.let {
          locations.add(it)
        }
      }
      markers.addAll(locations)
    } else {
      // Drops the alpha byte and formats the rest as six hex digits: 0xFF3366CC gives "3366CC". A
      // null colour gives null.
      val colorHex = color?.let { String.format("%06X", 0xFFFFFF and it) }

      val lat = locationAttachment.latitude.toDoubleOrNull()
      val lng = locationAttachment.longitude.toDoubleOrNull()
      val marker = if (lat != null && lng != null) {
        // Java constructor: address, title, tint colour and icon by position (as toMapMarker).
        LocationMarker(
          lat,
          lng,
          locationAttachment.address,
          locationAttachment.title ?: "",
          colorHex,
          ProcessQueryHelper.createOwnerBadge(context, colorHex, null)
        )
      } else null

      // If either coordinate does not parse, the positions flow is left as it was and onNoAddress
      // is called instead.
      if (marker == null) {
        onNoAddress()
        return
      }

      markers.add(marker)
    }
    // The flow gets a fresh list, so collectors see a new value on every load.
    viewModel.mutablePositions.value = ArrayList(markers)
  }
}
