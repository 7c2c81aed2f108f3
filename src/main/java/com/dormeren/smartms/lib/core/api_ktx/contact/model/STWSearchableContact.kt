/*
 * Represents a contact found through a search, built from a PlatformContactItem or rebuilt from a
 * Parcel. The platform constructor copies names, organization and position, and wraps msisdn and
 * fqdn in an STWPhone. identifierEqual treats two results as the same when their phones are equal.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import android.os.Parcel
import android.os.Parcelable

import com.dormeren.smartms.lib.core.data.sync.item.PlatformContactItem

class STWSearchableContact : STWSingleContact {
    var phone: STWPhone? = null
    var position: String? = null
    var organizationName: String? = null

    constructor(): super()

    /**
     * Restores only the six fields writeToParcel writes, in the same order. type and other
     * inherited fields keep what the no-argument constructor gives them.
     */
    constructor(parcel: Parcel): this() {
        phone = parcel.readParcelable(STWPhone::class.java.classLoader)
        firstName = parcel.readString()
        lastName = parcel.readString()
        email = parcel.readString()
        position = parcel.readString()
        organizationName = parcel.readString()
    }

    constructor(platformContactItem: PlatformContactItem) {
        fillAttributes(platformContactItem)
    }

    private fun fillAttributes(platformContactItem: PlatformContactItem) {
        // type is set to 7 only on this path, not when an instance is rebuilt from a Parcel.
        type = 7
        firstName = platformContactItem.firstName
        lastName = platformContactItem.lastName
        organizationName = platformContactItem.organizationName
        position = platformContactItem.position
        // A null msisdn creates no phone, leaving phone null.
        phone = platformContactItem.msisdn?.let { STWPhone(null, null, it, 4, fqdn = platformContactItem.fqdn) }
    }

    /**
     * The exact class check excludes subclasses. Two results with null phones count as equal.
     */
    override fun identifierEqual(other: Any?): Boolean {
        if (other?.javaClass != STWSearchableContact::class.java) return false
        other as STWSearchableContact
        if (phone != other.phone) return false
        return true
    }

    override fun toString(): String {
        return "STWSearchableContact(phone=$phone, position=$position, organizationName=$organizationName)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(phone, flags)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(email)
        parcel.writeString(position)
        parcel.writeString(organizationName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<STWSearchableContact> {
        override fun createFromParcel(parcel: Parcel): STWSearchableContact {
            return STWSearchableContact(parcel)
        }

        override fun newArray(size: Int): Array<STWSearchableContact?> {
            return arrayOfNulls(size)
        }
    }
}
