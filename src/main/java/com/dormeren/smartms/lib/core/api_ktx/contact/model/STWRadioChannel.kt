/*
 * Models a contact reached through a radio channel, identified by the international number of one
 * pushed phone. The holder and entity constructors let the parent fill the shared contact fields,
 * then pick a phone and copy its international number into radioChannelIdentifier. The Parcel
 * constructor and writeToParcel handle the same thirteen fields in the same order, so they must
 * change together. equals and hashCode use the parent's result plus the identifier, contentEquals
 * also compares phone, and identifierEqual compares the identifier alone.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import app.data.entity.ContactApiHolder
import app.data.entity.ContactEntity
import app.data.entity.LiteContactApiHolder
import app.data.entity.LiteSingleContactApiHolder
import app.data.entity.PhonesEntity
import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class STWRadioChannel : STWSingleContact {
    var radioChannelIdentifier: String? = null
    var phone: STWPhone? = null

    constructor() : super()

    /**
     * Delegates to the no-argument constructor first, so the init block sets type to 5 and the
     * value read from the Parcel then overwrites it. Reads must stay in the exact order
     * writeToParcel writes.
     */
    constructor(parcel: Parcel) : this() {
        radioChannelIdentifier = parcel.readString()
        phone = parcel.readParcelable(STWPhone::class.java.classLoader)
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
    }

    /**
     * Runs after the superclass constructor in every constructor that calls super, so it overrides
     * any type the parent set from the holder.
     */
    init {
        type = 5
    }

    constructor(context: Context, contactApiHolder: ContactApiHolder) : super(context, contactApiHolder) {
        // Takes the first phone whose isPushed is 1. With no such phone or a null list, both phone
        // and radioChannelIdentifier stay null. Example: phones with isPushed 0 then 1 yield the
        // second.
        phone = contactApiHolder.phones?.firstOrNull {
            it.phonesEntity.isPushed == 1L
        }?.let { PhoneMapper.toSTWPhone(it) }
        radioChannelIdentifier = phone?.internationalNumber
    }

    /**
     * Same selection as above, but lite holders expose isPushed directly on each phone.
     */
    constructor(context: Context, liteContactApiHolder: LiteContactApiHolder) : super(context, liteContactApiHolder) {
        phone = liteContactApiHolder.phones?.firstOrNull {
            it.isPushed == 1L
        }?.let { PhoneMapper.toSTWPhone(it) }
        radioChannelIdentifier = phone?.internationalNumber
    }

    constructor(context: Context, liteSingleContactApiHolder: LiteSingleContactApiHolder) : super(context, liteSingleContactApiHolder) {
        phone = liteSingleContactApiHolder.phones?.firstOrNull {
            it.isPushed == 1L
        }?.let { PhoneMapper.toSTWPhone(it) }
        radioChannelIdentifier = phone?.internationalNumber
    }

    constructor(context: Context, contactEntity: ContactEntity, phoneEntity: PhonesEntity) : super(context, contactEntity) {
        phone = PhoneMapper.toSTWPhone(phoneEntity)
        radioChannelIdentifier = phone?.internationalNumber
    }

    companion object CREATOR : Parcelable.Creator<STWRadioChannel> {
        override fun createFromParcel(parcel: Parcel): STWRadioChannel {
            return STWRadioChannel(parcel)
        }

        override fun newArray(size: Int): Array<STWRadioChannel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Stricter than equals, because it also requires equal phone objects. The exact class check
     * rejects subclasses.
     */
    override fun contentEquals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != STWRadioChannel::class.java) return false
        if (!super.contentEquals(other)) return false

        other as STWRadioChannel

        if (radioChannelIdentifier != other.radioChannelIdentifier) return false
        if (phone != other.phone) return false
        return true
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != STWRadioChannel::class.java) return false
        if (!super.equals(other)) return false

        other as STWRadioChannel

        if (radioChannelIdentifier != other.radioChannelIdentifier) return false
        return true
    }

    /**
     * Mirrors equals by combining the parent hash with the identifier and leaving phone out, so
     * equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (radioChannelIdentifier?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "STWRadioChannel(radioChannelIdentifier=$radioChannelIdentifier, phone=$phone)"
    }

    /**
     * Skips the parent comparison entirely. Two channels match when their identifiers match,
     * including when both are null.
     */
    override fun identifierEqual(other: Any?): Boolean {
        if (other?.javaClass != STWRadioChannel::class.java) return false
        other as STWRadioChannel
        if (radioChannelIdentifier != other.radioChannelIdentifier) return false
        return true
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(radioChannelIdentifier)
        parcel.writeParcelable(phone, flags)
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
    }
}
