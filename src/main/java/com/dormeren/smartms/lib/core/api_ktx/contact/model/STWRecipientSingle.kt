/*
 * Parcelable recipient for a single number with an optional fqdn, tagged with type 2 by the init
 * block. Equality and hashing use only the number and fqdn.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import android.os.Parcel
import android.os.Parcelable

data class STWRecipientSingle(
    var internationalNumber: String,
    var fqdn: String?
) : STWRecipient() {
    /**
     * internationalNumber is non-null, so a null read from the Parcel becomes an empty string.
     * fqdn may stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString()
    )

    init {
        type = 2
    }

    override fun toString(): String {
        return "STWRecipientSingle(internationalNumber='$internationalNumber', fqdn=$fqdn)"
    }

    companion object CREATOR : Parcelable.Creator<STWRecipientSingle> {
        override fun createFromParcel(parcel: Parcel): STWRecipientSingle {
            return STWRecipientSingle(parcel)
        }

        override fun newArray(size: Int): Array<STWRecipientSingle?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Writes in the order the Parcel constructor reads. type is not written because init sets it
     * again on rebuild.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(internationalNumber)
        parcel.writeString(fqdn)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is STWRecipientSingle) return false

        if (internationalNumber != other.internationalNumber) return false
        if (fqdn != other.fqdn) return false

        return true
    }

    /**
     * Consistent with equals, with a null fqdn contributing 0.
     */
    override fun hashCode(): Int {
        var result = internationalNumber.hashCode()
        result = 31 * result + (fqdn?.hashCode() ?: 0)
        return result
    }

}
