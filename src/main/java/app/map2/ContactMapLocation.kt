/*
 * Carries one contact's position on a map together with that contact's device status, error state
 * and photos, on top of the coordinates and address held by MapLocation. The map title comes from
 * the contact's display name, or is empty when that name is null, and the phone number doubles as
 * the map location id. equals and hashCode first defer to the superclass for the inherited state,
 * then compare every field declared here except contactName. Because they also include the mutable
 * isSelected and lastSubscriberDataDate, changing either of these changes the instance's equality
 * and hash.
 */
package app.map2

import android.graphics.Bitmap
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import java.util.Date

class ContactMapLocation(
    latitude: Double,
    longitude: Double,
    accuracy: Double,
    address: String?,
    val phoneNumber: String,
    val isMyMapLocation: Boolean,
    var lastSubscriberDataDate: Date?,
    val batteryLevel: Int?,
    val signalStrength: Int?,
    val satelliteCount: Int?,
    val provider: String?,
    val errorCode: Int?,
    val errorMessage: String?,
    val bearing: Int?,
    val geolocationError: GeolocationError?,
    val x: Int,
    val y: Int,
    val displayTitle: String,
    val contactPhoto: Bitmap?,
    val contactPhotoSize: Int,
    val contactPhotoThumbnail: Bitmap,
    val contact: STWSingleContact,
    val contactName: String,
) : MapLocation(
    latitude = latitude,
    longitude = longitude,
    address = address,
    accuracy = accuracy,
    title = contact.displayName ?: "",
    mapLocationId = phoneNumber,
){

    /**
     * Set after construction as view state. It takes part in equals and hashCode, so it must not
     * change while the instance sits in a hash-based set or map, or lookups will miss it.
     */
    var isSelected: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requiring the exact runtime class keeps equality symmetric: a plain MapLocation or any
        // other subclass never equals a ContactMapLocation, whatever coordinates they share.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        // This cast cannot fail, because the class check above has already passed.
        other as ContactMapLocation

        if (phoneNumber != other.phoneNumber) return false
        if (isMyMapLocation != other.isMyMapLocation) return false
        if (lastSubscriberDataDate != other.lastSubscriberDataDate) return false
        if (batteryLevel != other.batteryLevel) return false
        if (signalStrength != other.signalStrength) return false
        if (satelliteCount != other.satelliteCount) return false
        if (provider != other.provider) return false
        if (errorCode != other.errorCode) return false
        if (errorMessage != other.errorMessage) return false
        if (bearing != other.bearing) return false
        if (geolocationError != other.geolocationError) return false
        if (x != other.x) return false
        if (y != other.y) return false
        if (displayTitle != other.displayTitle) return false
        if (contactPhoto != other.contactPhoto) return false
        if (contactPhotoSize != other.contactPhotoSize) return false
        if (contactPhotoThumbnail != other.contactPhotoThumbnail) return false
        if (contact != other.contact) return false
        return isSelected == other.isSelected
    }

    /**
     * Folds the same fields that equals compares into a 31-based hash, so equal instances hash
     * alike. For example, a running result of 7 with x = 3 becomes 31 * 7 + 3 = 220. Int overflow
     * simply wraps around.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + phoneNumber.hashCode()
        result = 31 * result + isMyMapLocation.hashCode()
        result = 31 * result + (lastSubscriberDataDate?.hashCode() ?: 0)
        // A null nullable Int adds 0, the same as an actual 0. The two cases then share a hash,
        // but equals still tells them apart.
        result = 31 * result + (batteryLevel ?: 0)
        result = 31 * result + (signalStrength ?: 0)
        result = 31 * result + (satelliteCount ?: 0)
        result = 31 * result + (provider?.hashCode() ?: 0)
        result = 31 * result + (errorCode ?: 0)
        result = 31 * result + (errorMessage?.hashCode() ?: 0)
        result = 31 * result + (bearing ?: 0)
        result = 31 * result + (geolocationError?.hashCode() ?: 0)
        result = 31 * result + x
        result = 31 * result + y
        result = 31 * result + displayTitle.hashCode()
        result = 31 * result + (contactPhoto?.hashCode() ?: 0)
        result = 31 * result + contactPhotoSize
        result = 31 * result + contactPhotoThumbnail.hashCode()
        result = 31 * result + contact.hashCode()
        result = 31 * result + isSelected.hashCode()
        return result
    }

    override fun toString(): String {
        return "ContactMapLocation(latitude=$latitude, longitude=$longitude, accuracy=$accuracy, address=$address" +
                " ,phoneNumber='$phoneNumber', isMyMapLocation=$isMyMapLocation, " +
                "lastSubscriberDataDate=$lastSubscriberDataDate, "
    }
}
