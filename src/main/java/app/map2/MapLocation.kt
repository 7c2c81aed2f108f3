package app.map2

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import map.model.LatLng2

/**
 * This class presents the coordinates and address of a specific location.
 *
 * @param latitude :the latitude of the location as a double
 * @param longitude :the longitude of the location as a double
 * @param address :The address corresponding to this location as a String (optional).
 * @param title :The title of this location as a String (optional).
 * @param locationColor :The color of this location as a String (optional).
 * @param locationBitmap :The bitmap of this location (optional).
 */
open class MapLocation(
    latitude: Double = 0.0,
    longitude: Double = 0.0,
    val mapLocationId: String? = "",
    val accuracy: Double = 0.0,
    var address: String? = null,
    val title: String = "",
    val locationColor: String? = null,
    var locationBitmap: Bitmap? = null,
) : LatLng2(latitude, longitude, 0), Parcelable {

    /**
     * A function that will compare 2 [MapLocation] instances and returns true if they have the same latitude,longitude and title.
     */
    fun isSameLocation(other: MapLocation) =
        other.latitude == this.latitude && other.longitude == this.longitude && other.title == this.title

    /**
     * Field order here must match the reads in MapLocationCreator exactly. locationBitmap is not
     * written, so it is always null after unparceling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(mapLocationId)
        parcel.writeDouble(accuracy)
        parcel.writeString(address)
        parcel.writeString(title)
        parcel.writeString(locationColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * locationBitmap is left out of the text.
     */
    override fun toString(): String {
        return "MapLocation(latitude=${latitude}, longitude=${longitude}, id=$mapLocationId, accuracy=$accuracy, " +
                "address=$address, title=$title, locationColor=$locationColor)"
    }


    companion object {
        @JvmField
        val CREATOR = MapLocationCreator()
    }
}
