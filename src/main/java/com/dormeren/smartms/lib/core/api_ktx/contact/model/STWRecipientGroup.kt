/*
 * Parcelable recipient that stands for a group, keyed by groupId and groupName. The init block
 * tags every instance with type 1, including ones rebuilt from a Parcel, since that constructor
 * goes through the primary one.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import android.os.Parcel
import android.os.Parcelable

data class STWRecipientGroup(
    var groupId: Long,
    var groupName: String?
) : STWRecipient() {
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()
    )

    init {
        type = 1
    }

    override fun toString(): String {
        return "STWRecipientGroup(groupId=$groupId, groupName=$groupName)"
    }

    companion object CREATOR : Parcelable.Creator<STWRecipientGroup> {
        override fun createFromParcel(parcel: Parcel): STWRecipientGroup {
            return STWRecipientGroup(parcel)
        }

        override fun newArray(size: Int): Array<STWRecipientGroup?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Writes only the two constructor fields, in the order the Parcel constructor reads them. type
     * is restored by init rather than parceled.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(groupId)
        parcel.writeString(groupName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Ignores type and any state inherited from STWRecipient.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is STWRecipientGroup) return false

        if (groupId != other.groupId) return false
        if (groupName != other.groupName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = groupId.hashCode()
        result = 31 * result + (groupName?.hashCode() ?: 0)
        return result
    }

}
