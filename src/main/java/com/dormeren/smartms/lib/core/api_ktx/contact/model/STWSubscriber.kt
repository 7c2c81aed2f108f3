/*
 * Models a subscriber contact: an STWSingleContact with status, position, availability,
 * reachability, supervisor level, alias, one phone and an optional operational status. Each data
 * constructor sets the subscriber defaults (type 1, availability and reachability -1, connected
 * true) and lets the superclass map the shared fields. It then overwrites the defaults through a
 * fillAttributes overload and picks the phone. The class also implements Android Parcelable,
 * writing and reading subscriber and inherited fields in one fixed order. It offers three equality
 * strengths: equals from the superclass, contentEquals across fields and identifierEqual on the
 * phone alone.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import account.AccountManager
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

class STWSubscriber : STWSingleContact {

    var status: String? = null
    var position: String? = null
    /**
     * -1 until filled from a source; every constructor sets this default before any fillAttributes
     * call.
     */
    var userAvailability: Long = 0
    var userReachability: Long = 0
    var operationalStatusId: Long = 0
    var userConnectedStatus: Boolean = false
    var supervisorLevel: Long = 0
    var alias: String? = null
    var phone: STWPhone? = null
    var operationalStatus: STWOperationalStatus? = null

    /**
     * Defaults for a subscriber with no source; this is also the first step of the parcel
     * constructor, whose reads then overwrite these values.
     */
    constructor() : super() {
        type = 1
        userAvailability = -1
        userReachability = -1
        userConnectedStatus = true
    }

    constructor(context: Context, contactApiHolder: ContactApiHolder) : super(
        context,
        contactApiHolder
    ) {
        type = 1
        userAvailability = -1
        userReachability = -1
        userConnectedStatus = true
        // Runs after the defaults above so the stored values replace them.
        fillAttributes(contactApiHolder.contactEntity)
        // Null when the holder has no operational status entity.
        operationalStatus =
            if (contactApiHolder.operationalStatusEntity != null)
                STWOperationalStatus(contactApiHolder.operationalStatusEntity!!)
            else
                null
        // Uses the first phone whose entity has isPushed 1; if there are no phones or none is
        // pushed, phone stays null.
        phone = contactApiHolder.phones?.firstOrNull { it.phonesEntity.isPushed == 1L }?.let { PhoneMapper.toSTWPhone(it) }
    }

    constructor(context: Context, liteContactApiHolder: LiteContactApiHolder) : super(
        context,
        liteContactApiHolder
    ) {
        type = 1
        userAvailability = -1
        userReachability = -1
        userConnectedStatus = true
        fillAttributes(liteContactApiHolder.liteContact)
        operationalStatus =
            if (liteContactApiHolder.operationalStatusEntity != null)
                STWOperationalStatus(liteContactApiHolder.operationalStatusEntity!!)
            else
                null
        // Lite holders expose isPushed on the phone itself; the same first-pushed rule applies.
        phone = liteContactApiHolder.phones?.firstOrNull { it.isPushed == 1L }?.let { PhoneMapper.toSTWPhone(it) }
    }

    constructor(context: Context, liteSingleContactApiHolder: LiteSingleContactApiHolder) : super(
        context,
        liteSingleContactApiHolder
    ) {
        type = 1
        userAvailability = -1
        userReachability = -1
        userConnectedStatus = true
        fillAttributes(liteSingleContactApiHolder.contact)
        operationalStatus =
            if (liteSingleContactApiHolder.operationalStatusEntity != null)
                STWOperationalStatus(liteSingleContactApiHolder.operationalStatusEntity!!)
            else
                null
        phone = liteSingleContactApiHolder.phones?.firstOrNull { it.isPushed == 1L }?.let { PhoneMapper.toSTWPhone(it) }
    }

    /**
     * The phone is passed in directly, so no pushed filter applies and operationalStatus stays
     * null.
     */
    constructor(context: Context, contactEntity: ContactEntity, phoneEntity: PhonesEntity) : super(
        context,
        contactEntity
    ) {
        type = 1
        userAvailability = -1
        userReachability = -1
        userConnectedStatus = true
        fillAttributes(contactEntity)
        phone = PhoneMapper.toSTWPhone(phoneEntity)
    }

    constructor(context: Context, contact: LiteSingleContact, litePhone: LitePhone) : super(
        context,
        contact
    ) {
        type =
            1
        userAvailability = -1
        userReachability = -1
        userConnectedStatus = true
        fillAttributes(contact)
        this.phone = PhoneMapper.toSTWPhone(litePhone)
    }

    /**
     * A missing supervisory level becomes 0, and userConnectedStatus is true only for the value 1.
     * This overload also copies contactType.
     */
    private fun fillAttributes(contactEntity: ContactEntity) {
        status = contactEntity.customStatus
        position = contactEntity.position
        userAvailability = contactEntity.geolocationUserAvailability
        userReachability = contactEntity.userReachability
        operationalStatusId = contactEntity.contactOperationalStatusId
        userConnectedStatus = contactEntity.userConnectedStatus == 1L
        this.supervisorLevel = contactEntity.wtSupervisoryLevel ?: 0
        this.alias = contactEntity.alias
        contactType = contactEntity.contactType
    }

    /**
     * Same as the ContactEntity overload but leaves contactType to the superclass.
     */
    private fun fillAttributes(liteContact: LiteContact) {
        status = liteContact.customStatus
        position = liteContact.position
        userAvailability = liteContact.geolocationUserAvailability
        userReachability = liteContact.userReachability
        operationalStatusId = liteContact.contactOperationalStatusId
        userConnectedStatus = liteContact.userConnectedStatus == 1L
        this.supervisorLevel = liteContact.wtSupervisoryLevel ?: 0
        this.alias = liteContact.alias
    }

    /**
     * Same as the LiteContact overload but sets no operationalStatusId, so that field keeps its
     * default 0.
     */
    private fun fillAttributes(liteSingleContact: LiteSingleContact) {
        status = liteSingleContact.customStatus
        position = liteSingleContact.position
        userAvailability = liteSingleContact.geolocationUserAvailability
        userReachability = liteSingleContact.userReachability
        userConnectedStatus = liteSingleContact.userConnectedStatus == 1L
        this.supervisorLevel = liteSingleContact.wtSupervisoryLevel ?: 0
        this.alias = liteSingleContact.alias
    }

    /**
     * Requires the exact STWSubscriber class, so subclasses never match. It then checks inherited
     * content and the subscriber fields, including isGuest, with phone and operationalStatus
     * compared through their own equals.
     */
    override fun contentEquals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != STWSubscriber::class.java) return false
        other as STWSubscriber
        if (!super.contentEquals(other)) return false
        if (status != other.status) return false
        if (position != other.position) return false
        if (userAvailability != other.userAvailability) return false
        if (userReachability != other.userReachability) return false
        if (operationalStatusId != other.operationalStatusId) return false
        if (this.isGuest != other.isGuest) return false
        if (userConnectedStatus != other.userConnectedStatus) return false
        if (this.supervisorLevel != other.supervisorLevel) return false
        if (this.alias != other.alias) return false

        if (phone != other.phone) return false
        if (operationalStatus != other.operationalStatus) return false
        return true
    }

    /**
     * Treats two subscribers as the same party when their phones are equal, ignoring every other
     * field; two subscribers with null phones count as equal.
     */
    override fun identifierEqual(other: Any?): Boolean {
        if (other?.javaClass != STWSubscriber::class.java) return false
        other as STWSubscriber
        if (phone != other.phone) return false
        return true
    }

    /**
     * Compares the phone's international number with the account user name; returns false when the
     * name is null or empty, or when there is no phone.
     */
    fun isMe(context: Context): Boolean {
        val meNum: String? = AccountManager.getUserName(context)
        return if (meNum == null || meNum.isEmpty()) false else phone?.internationalNumber == meNum
    }

    override fun toString(): String {
        return "STWSubscriber(" +
                "displayName = ${this.displayName}" +
                " status=$status" +
                ", position=$position" +
                ", userAvailability=$userAvailability" +
                ", userReachability=$userReachability" +
                ", operationalStatusId=$operationalStatusId" +
                ", isGuest=$isGuest" +
                ", userConnectedStatus=$userConnectedStatus" +
                ", supervisorLevel=$supervisorLevel" +
                ", alias=$alias" +
                ", phone=$phone" +
                ", operationalStatus=$operationalStatus" +
                ")"
    }

    //region PARCELIZATION
    constructor(parcel: Parcel) : this() {
        // Reads fields in exactly the order writeToParcel writes them; a change on one side must
        // be mirrored on the other, or later values are read as the wrong fields.
        status = parcel.readString()
        position = parcel.readString()
        userAvailability = parcel.readLong()
        userReachability = parcel.readLong()
        operationalStatusId = parcel.readLong()
        isGuest = parcel.readByte() != 0.toByte()
        userConnectedStatus = parcel.readByte() != 0.toByte()
        this.supervisorLevel = parcel.readLong()
        this.alias = parcel.readString()
        phone = parcel.readParcelable(STWPhone::class.java.classLoader)
        operationalStatus = parcel.readParcelable(STWOperationalStatus::class.java.classLoader)
        // contactId and type are nullable Ints written with writeValue, so a null survives the
        // round trip; as? Int yields null rather than throwing on another type.
        contactId = parcel.readValue(Int::class.java.classLoader) as? Int
        displayName = parcel.readString()
        type = parcel.readValue(Int::class.java.classLoader) as? Int
        sortKey = parcel.readString()
        contactType = parcel.readInt()
        isFavorite = parcel.readByte() != 0.toByte()
        systemContactID = parcel.readLong()
        firstName = parcel.readString()
        lastName = parcel.readString()
        // photoUri is restored as stored, not rebuilt through getProfileUri, and pictureTimestamp
        // is not part of the parcel.
        photoUri = parcel.readParcelable(Uri::class.java.classLoader)
        email = parcel.readString()
    }

    /**
     * The order of these writes defines the parcel layout that the parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(position)
        parcel.writeLong(userAvailability)
        parcel.writeLong(userReachability)
        parcel.writeLong(operationalStatusId)
        // Booleans travel as one byte, 1 for true and 0 for false.
        parcel.writeByte(if (isGuest) 1 else 0)
        parcel.writeByte(if (userConnectedStatus) 1 else 0)
        parcel.writeLong(this.supervisorLevel)
        parcel.writeString(this.alias)
        parcel.writeParcelable(phone, flags)
        parcel.writeParcelable(operationalStatus, flags)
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

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion by the name CREATOR to rebuild subscribers from a parcel;
     * newArray returns an array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<STWSubscriber> {
        override fun createFromParcel(parcel: Parcel): STWSubscriber {
            return STWSubscriber(parcel)
        }

        override fun newArray(size: Int): Array<STWSubscriber?> {
            return arrayOfNulls(size)
        }
    }
    //endregion
}
