/*
 * Rebuilds a MapLocation from a Parcel in exactly the order MapLocation.writeToParcel writes its
 * fields.
 */
package app.map2

import android.os.Parcel
import android.os.Parcelable

class MapLocationCreator : Parcelable.Creator<MapLocation> {

    /**
     * The bitmap is never written to the parcel, so it always comes back null. A null title is
     * read back as an empty string.
     */
    override fun createFromParcel(parcel: Parcel) = MapLocation(
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString(),
        null
    )

    override fun newArray(size: Int) = arrayOfNulls<MapLocation>(size)
}
