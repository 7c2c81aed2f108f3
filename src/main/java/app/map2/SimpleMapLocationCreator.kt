/*
 * Reads a SimpleMapLocation back in the order its writeToParcel writes them: latitude, longitude,
 * address, then color.
 */
package app.map2

import android.os.Parcel
import android.os.Parcelable

class SimpleMapLocationCreator : Parcelable.Creator<SimpleMapLocation> {
    /**
     * A null color is read back as an empty string, not null.
     */
    override fun createFromParcel(parcel: Parcel) = SimpleMapLocation(
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString() ?: ""
    )
    override fun newArray(size: Int) = arrayOfNulls<SimpleMapLocation>(size)
}
