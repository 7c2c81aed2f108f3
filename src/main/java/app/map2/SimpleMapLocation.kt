package app.map2

import android.os.Parcel

/**
 * This object represents a minimal representation of [MapLocation] holding the coordinates and the address only.
 * @param address the address of the position, and because of this the title of the position is equal to the address
 * @param locationColor : The color of this location as a String (optional).
 */

class SimpleMapLocation(
    latitude: Double,
    longitude: Double,
    address: String?,
    locationColor: String?
) : MapLocation(
    latitude = latitude,
    longitude = longitude,
    title = address ?: "",
    address = address,
    accuracy = 0.0,
    locationColor = locationColor,
    mapLocationId = "$latitude;$longitude"
) {

    /**
     * This writes only four fields, so a SimpleMapLocation must be read back with
     * SimpleMapLocationCreator, not MapLocationCreator.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(address)
        parcel.writeString(locationColor)
    }

    /**
     * The companion CREATOR hides the parent's, so Parcelable lookup on this class finds
     * SimpleMapLocationCreator.
     */
    override fun describeContents(): Int = 0
    companion object {
        @JvmField
        val CREATOR = SimpleMapLocationCreator()
    }
}
