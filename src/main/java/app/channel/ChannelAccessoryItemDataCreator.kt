package app.channel

import android.os.Parcel
import android.os.Parcelable

class ChannelAccessoryItemDataCreator : Parcelable.Creator<ChannelAccessoryItemData> {
    /**
     * Reads fields in the exact order writeToParcel writes them: id, name, then the selected flag
     * as one byte.
     */
    override fun createFromParcel(parcel: Parcel): ChannelAccessoryItemData =
        ChannelAccessoryItemData(parcel.readLong(), parcel.readString()!!, parcel.readByte().toInt() != 0)

    override fun newArray(size: Int): Array<ChannelAccessoryItemData?> =
        arrayOfNulls(size)
}
