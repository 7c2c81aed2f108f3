package app.channel

import android.os.Parcel
import android.os.Parcelable

/**
 * Data required in a channel accessory
 * @param id channel id
 * @param name text to be shown in accessory chip
 * @param isSelected selected chip or not for decoration purpose
 */
data class ChannelAccessoryItemData(
    val id: Long,
    val name: String,
    var isSelected: Boolean
) : Parcelable {


    /**
     * Field order here must match ChannelAccessoryItemDataCreator; name is read back with !!, so
     * it must never be written as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        // Parcel has no boolean writer used here, so the flag goes as a byte: 1 for selected, 0
        // otherwise.
        dest.writeByte((if (isSelected) 1 else 0).toByte())
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = ChannelAccessoryItemDataCreator()
    }
}
