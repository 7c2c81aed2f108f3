/*
 * Builds a contact variant of STWSingleContact that carries a list of STWPhone, made from a lone
 * phone record or from a contact entity paired with its phones, and passes it through Android
 * Parcels. Each constructor that takes a contact entity or holder lets the superclass fill the
 * shared fields first. It then sets type from the entity's typeMgm through fillAttributes and maps
 * phones through PhoneMapper.toSTWPhone. writeToParcel and the Parcel constructor must keep one
 * field order, because the Parcel stores values by position only.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.data.entity.ContactApiHolder
import app.data.entity.ContactEntity
import app.data.entity.LiteContact
import app.data.entity.LiteContactApiHolder
import app.data.entity.LitePhone
import app.data.entity.LiteSingleContact
import app.data.entity.LiteSingleContactApiHolder
import app.data.entity.PhonesEntity

class STWExternalContact : STWSingleContact {

    /**
     * Null when a source holder has no phone list. The single-phone constructors always give a
     * one-element list. contentEquals and identifierEqual both compare it, and writeToParcel
     * writes it first.
     */
    var phones: List<STWPhone>? = null

    constructor() : super() {
    }

    constructor(phoneEntity: PhonesEntity) : super() {
        phones = arrayOf(PhoneMapper.toSTWPhone(phoneEntity)).asList()
        displayName = phoneEntity.internationalNumber
        // mgmType 1 gives type 2, and any other value, such as 0, gives 3. Each fillAttributes
        // overload repeats this rule for typeMgm.
        type = if (phoneEntity.mgmType == 1L) 2 else 3
    }

    constructor(phone: LitePhone) : super() {
        phones = arrayOf(PhoneMapper.toSTWPhone(phone)).asList()
        displayName = phone.internationalNumber
        type = if (phone.mgmType == 1L) 2 else 3
    }

    /**
     * The superclass constructor runs first, and fillAttributes then overwrites any type it set.
     * phones stays null, not an empty list, when the holder's phones is null.
     */
    constructor(context: Context, contactApiHolder: ContactApiHolder) : super(context, contactApiHolder) {
        fillAttributes(contactApiHolder.contactEntity)
        phones = contactApiHolder.phones?.map { PhoneMapper.toSTWPhone(it) }
    }

    constructor(context: Context, contactEntity: ContactEntity, phoneEntity: PhonesEntity) : super(context, contactEntity) {
        fillAttributes(contactEntity)
        phones = arrayOf(PhoneMapper.toSTWPhone(phoneEntity)).asList()
    }

    constructor(context: Context, liteContactApiHolder: LiteContactApiHolder) : super(context, liteContactApiHolder) {
        fillAttributes(liteContactApiHolder.liteContact)
        phones = liteContactApiHolder.phones?.map { PhoneMapper.toSTWPhone(it) }
    }

    constructor(context: Context, contactApiHolder: LiteSingleContactApiHolder) : super(context, contactApiHolder) {
        fillAttributes(contactApiHolder.contact)
        phones = contactApiHolder.phones?.map { PhoneMapper.toSTWPhone(it) }
    }

    constructor(context: Context, contact: LiteSingleContact, phone: LitePhone) : super(context, contact) {
        fillAttributes(contact)
        phones = arrayOf(PhoneMapper.toSTWPhone(phone)).asList()
    }

    constructor(context: Context, contact: LiteContact, phone: LitePhone) : super(context, contact) {
        fillAttributes(contact)
        phones = arrayOf(PhoneMapper.toSTWPhone(phone)).asList()
    }

    /**
     * The three overloads apply one rule to three entity kinds: typeMgm 1 becomes type 2 and
     * anything else becomes 3. A change to the rule has to go into all three.
     */
    private fun fillAttributes(contactEntity: ContactEntity) {
        type = if (contactEntity.typeMgm == 1L) {
            2
        } else {
            3
        }
    }

    private fun fillAttributes(contact: LiteContact) {
        type = if (contact.typeMgm == 1L) {
            2
        } else {
            3
        }
    }

    private fun fillAttributes(contact: LiteSingleContact) {
        type = if (contact.typeMgm == 1L) {
            2
        } else {
            3
        }
    }

    override fun toString(): String {
        return "STWExternalContact(displayName = $displayName" +
                " ,  " +
                "phones=$phones, isGuest=$isGuest)"
    }

    /**
     * Equal only for the same class with equal superclass content, the same isGuest and equal
     * phones. List equality checks elements in order, so the same phones in another order count as
     * different.
     */
    override fun contentEquals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.contentEquals(other)) return false
        other as STWExternalContact
        if (isGuest != other.isGuest)
            return false
        if (phones != other.phones) return false
        return true
    }

    /**
     * Matches on the phone list alone. Two external contacts with different names but equal phones
     * match, and so do two whose phones are both null.
     */
    override fun identifierEqual(other: Any?): Boolean {
        if (javaClass != other?.javaClass) return false
        other as STWExternalContact
        if (phones != other.phones) return false
        return true
    }

    companion object CREATOR : Parcelable.Creator<STWExternalContact> {
        override fun createFromParcel(parcel: Parcel): STWExternalContact {
            return STWExternalContact(parcel)
        }

        override fun newArray(size: Int): Array<STWExternalContact?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * This order is the stored layout, and the Parcel constructor reads the same fields in the
     * same sequence. writeValue lets the nullable contactId and type come back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(phones)
        parcel.writeValue(contactId)
        parcel.writeString(displayName)
        parcel.writeValue(type)
        parcel.writeString(sortKey)
        parcel.writeInt(contactType)
        parcel.writeByte(if (isFavorite) 1 else 0)
        parcel.writeLong(systemContactID)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeParcelable(photoUri, flags)
        parcel.writeString(email)
        parcel.writeByte(if (isGuest) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * this() first supplies defaults, and the reads then overwrite them in write order. A list
     * written as null comes back null, and as? Int turns a stored null into null instead of
     * throwing.
     */
    constructor(parcel: Parcel) : this() {
        phones = parcel.createTypedArrayList(STWPhone.CREATOR)
        contactId = parcel.readValue(Int::class.java.classLoader) as? Int
        displayName = parcel.readString()
        type = parcel.readValue(Int::class.java.classLoader) as? Int
        sortKey = parcel.readString()
        contactType = parcel.readInt()
        isFavorite = parcel.readByte() != 0.toByte()
        systemContactID = parcel.readLong()
        firstName = parcel.readString()
        lastName = parcel.readString()
        photoUri = parcel.readParcelable(Uri::class.java.classLoader)
        email = parcel.readString()
        isGuest = parcel.readByte() != 0.toByte()
    }
}
