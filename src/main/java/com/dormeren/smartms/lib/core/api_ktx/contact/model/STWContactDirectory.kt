/*
 * Models a directory contact: a single contact that carries a list of phones. Every constructor
 * starts by setting type to DIRECTORY before any other field is filled. Instances pass between
 * components through a Parcel, so writeToParcel and the Parcel constructor must keep the same
 * field order. Equality follows STWContact, and identifierEqual decides the case where both ids
 * are null.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class STWContactDirectory : STWSingleContact {

    var phones: MutableList<STWPhone>? = null

    constructor() {
        type = STWContact.DIRECTORY
    }

    constructor(contactID: Int?, systemContactID: Long?,
                displayName: String?, firstName: String?,
                lastName: String?, photoUri: Uri?, isFavorite: Boolean,
                internationalNumbers: MutableList<STWPhone>) : this() {
        this.contactId = contactID
        // systemContactID is written to the parcel with writeLong, which takes no null, so a null
        // argument keeps the current value.
        if (systemContactID != null)
            this.systemContactID = systemContactID
        this.displayName = displayName
        this.firstName = firstName
        this.lastName = lastName
        this.photoUri = photoUri
        this.isFavorite = isFavorite
        this.phones = internationalNumbers
    }

    override fun contentEquals(other: Any?): Boolean {
        if (this === other) return true
        // Only an exact STWContactDirectory matches; null and subclasses fail here.
        if (other?.javaClass != STWContactDirectory::class.java) return false
        if (!super.contentEquals(other)) return false

        val that = other as STWContactDirectory

        if (phones != that.phones) return false
        if (displayName != that.displayName) return false

        return true
    }

    /**
     * STWContact.equals calls this only when both contactIds are null, so any two directory
     * contacts without an id count as equal; hashCode gives 0 for both, which keeps the equals
     * contract.
     */
    override fun identifierEqual(other: Any?): Boolean {
        if (other?.javaClass != STWContactDirectory::class.java) return false
        return true
    }

    override fun toString(): String {
        return "STWContactDirectory(" +
                "displayName = $displayName, firstName = $firstName, " +
                "lastName = $lastName, contactId = $contactId, " +
                "systemContactID = $systemContactID, phones = $phones, " +
                "isFavorite = $isFavorite, type = $type)"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Parcel constructor reads fields in exactly this order, so adding or moving a field
        // means changing both sides in step.
        parcel.writeTypedList(phones)
        // writeValue keeps a null contactId or type, which writeInt could not.
        parcel.writeValue(contactId)
        parcel.writeString(displayName)
        parcel.writeValue(type)
        parcel.writeInt(contactType)
        parcel.writeLong(systemContactID)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeParcelable(photoUri, flags)
        parcel.writeByte((if (isFavorite) 1 else 0).toByte())
        parcel.writeParcelable(photoUri, flags)
        parcel.writeString(email)
    }

    /**
     * this() first sets type to DIRECTORY, then the parcelled type replaces it; a null type that
     * was written comes back as null through as? Int.
     */
    constructor(parcel: Parcel) : this() {
        phones = parcel.createTypedArrayList(STWPhone.CREATOR)
        contactId = parcel.readValue(Int::class.java.classLoader) as? Int
        displayName = parcel.readString()
        type = parcel.readValue(Int::class.java.classLoader) as? Int
        contactType = parcel.readInt()
        systemContactID = parcel.readLong()
        firstName = parcel.readString()
        lastName = parcel.readString()
        photoUri = parcel.readParcelable(Uri::class.java.classLoader)
        isFavorite = parcel.readByte().toInt() != 0
        photoUri = parcel.readParcelable(Uri::class.java.classLoader)
        email = parcel.readString()
    }

    /**
     * Android finds this creator through the static CREATOR field to rebuild instances and arrays
     * of them.
     */
    companion object CREATOR : Parcelable.Creator<STWContactDirectory> {
        override fun createFromParcel(parcel: Parcel): STWContactDirectory {
            return STWContactDirectory(parcel)
        }

        override fun newArray(size: Int): Array<STWContactDirectory?> {
            return arrayOfNulls(size)
        }
    }

}
