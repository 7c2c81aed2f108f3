/*
 * Turns the outcome of an address lookup for a map location into a LocationAttachment and hands it
 * to the caller's callback. The success path and the error path fill the same fields from the
 * constructor's thumbnail path and location. They differ only in the address: the success path
 * uses the looked-up string and the error path leaves it empty. Each lookup outcome therefore
 * produces one attachment for the callback.
 */
package app.galnelia

import app.map2.MapLocation
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError
import com.dormeren.smartms.lib.core.api.geolocation.STWRequestAddressListener
import com.dormeren.smartms.lib.core.data.item.LocationAttachment

/**
 * The three constructor values are captured once and reused by whichever of the two listener
 * methods the lookup calls.
 */
class LocationAttachmentListener(
    private val thumbnailPath: String,
    private val location: MapLocation,
    private val callback: (LocationAttachment) -> Unit
) : STWRequestAddressListener {

    override fun onComplete(address: String) {
        val locationAttachment = LocationAttachment()
        locationAttachment.thumbnailPath = thumbnailPath
        locationAttachment.latitude = location.latitude.toString()
        locationAttachment.longitude = location.longitude.toString()
        // Accuracy is converted to an Int before being turned into text, so a fractional value
        // such as 12.9 is stored as "12".
        locationAttachment.accuracy = location.accuracy.toInt().toString()
        locationAttachment.address = address
        locationAttachment.isAddressType = false
        // The callback runs before the log lines below, so the caller already has the attachment
        // when they are written.
        callback.invoke(locationAttachment)
        STWLoggerHelper.LOGGER.w(
            android.util.Pair.create("MyGalneLiaUtil", "downloadLocationAttachment"),
            "ATTACHMENT",
            "filePath $thumbnailPath"
        )
        STWLoggerHelper.LOGGER.w(
            android.util.Pair.create("MyGalneLiaUtil", "downloadLocationAttachment"),
            "ATTACHMENT",
            "getLatitude ${location.latitude}"
        )
        STWLoggerHelper.LOGGER.w(
            android.util.Pair.create("MyGalneLiaUtil", "downloadLocationAttachment"),
            "ATTACHMENT",
            "address $address"
        )
        STWLoggerHelper.LOGGER.w(
            android.util.Pair.create("MyGalneLiaUtil", "downloadLocationAttachment"),
            "ATTACHMENT",
            "locationAttachment $locationAttachment"
        )
    }

    override fun onError(error: GeolocationError) {
        val locationAttachment = LocationAttachment()
        locationAttachment.thumbnailPath = thumbnailPath
        locationAttachment.latitude = location.latitude.toString()
        locationAttachment.longitude = location.longitude.toString()
        locationAttachment.accuracy = location.accuracy.toInt().toString()
        // A failed lookup still delivers an attachment, with an empty address and the same
        // coordinates, rather than no result.
        locationAttachment.address = ""
        locationAttachment.isAddressType = false
        callback.invoke(locationAttachment)
    }

}
