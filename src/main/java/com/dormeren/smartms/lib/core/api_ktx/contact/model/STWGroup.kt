/*
 * Models a group contact. Its constructors copy group settings from a LiteGroup, ContactEntity or
 * LiteContact after the superclass fills the common contact fields. Numeric flags become booleans
 * in three matching fillAttributes overloads, so a new field must be added to all three, to
 * writeToParcel, to the Parcel constructor and to contentEquals. Beyond the superclass, equals and
 * hashCode look only at groupId, identifierEqual looks only at groupId, and contentEquals checks
 * every group field. Every non-Parcel constructor sets type to 4, and the Parcel constructor
 * replaces it with the stored value.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.data.entity.ContactEntity
import app.data.entity.LiteContact
import app.data.entity.LiteGroup

class STWGroup : STWContact {

    /**
     * identifierEqual compares this alone, while equals and hashCode compare it along with the
     * superclass state. It is nullable and written with writeValue, so a null survives parcelling.
     */
    var groupId: Long? = null
    var multiChannelLevel : Long = 0L
    var prearrangedGroupCallId : String? = null
    var prearrangedEmergencyCallId : String? = null
    var prearrangedAudioConfId : String? = null
    var isAutoConnected : Boolean = false
    var isTransmissionDenied : Boolean = false
    var isExternalChannel : Boolean = false
    var availableOnlyRecipient : Boolean = false
    /**
     * Kept as the raw string from the entity. memberCount splits it on spaces and commas and drops
     * blanks, so "12, 15 20" counts 3 entries.
     */
    var contactIds : String? = null
    var groupIds : String? = null
    var isMember : Boolean = false
    var isDenyGroupCommunication : Boolean = false
    var multicastIPAddress : String? = null

    /** The group's id as the group APIs take it (STWContactApi.getGroupCountLive): its [groupId]. */
    val id: Long? get() = groupId

    /**
     * How many members the group's own list names: the entries of [contactIds] (contact ids or
     * numbers, joined with spaces or commas).
     */
    val memberCount: Int get() = contactIds?.split(' ', ',')?.count { it.isNotBlank() } ?: 0
    /**
     * The superclass handles the LiteGroup first. type is then set to 4 before the group fields
     * are copied.
     */
    constructor(group: LiteGroup) : super(group) {
        type = 4
        fillAttributes(group)
    }

    constructor(context: Context, contactEntity: ContactEntity) : super(context, contactEntity) {
        type = 4
        fillAttributes(contactEntity)
    }

    constructor(context: Context, liteContact: LiteContact) : super(context, liteContact) {
        type = 4
        fillAttributes(liteContact)
    }

    /**
     * The Parcel constructor also starts here, and its read of type then replaces this 4 with the
     * parcelled value.
     */
    constructor() {
        type = 4
    }
    /**
     * Flags use != 0, so any nonzero value such as 2 becomes true. isMember is true only for
     * exactly 1, so an isMember of 2 stays false.
     */
    private fun fillAttributes(contactEntity: ContactEntity) {
        groupId = contactEntity.contactGroupId
        multiChannelLevel = contactEntity.channelLevel
        prearrangedGroupCallId = contactEntity.prearrangedCallGroupId
        prearrangedEmergencyCallId = contactEntity.prearrangedEmergencyCallGroupId
        prearrangedAudioConfId = contactEntity.prearrangedAudioConferenceGroupId
        isAutoConnected = contactEntity.groupAutoConnection!=0L
        isTransmissionDenied = contactEntity.groupDenyTransmission!=0L
        isExternalChannel = contactEntity.externalLinkChannel!=0L
        availableOnlyRecipient = contactEntity.availableOnlyRecipient!=0L
        contactIds = contactEntity.contactIds
        groupIds = contactEntity.groupIds
        isMember = contactEntity.isMember == 1L
        // denyGroupCommunication is compared with an Int 0, unlike the Long comparisons above.
        isDenyGroupCommunication = contactEntity.denyGroupCommunication != 0
        multicastIPAddress = contactEntity.multicastIPAddress
    }
    /**
     * Same mapping as the ContactEntity overload, field for field. Keep the three overloads in
     * step.
     */
    private fun fillAttributes(liteContact: LiteContact) {
        groupId = liteContact.contactGroupId
        multiChannelLevel = liteContact.channelLevel
        prearrangedGroupCallId = liteContact.prearrangedCallGroupId
        prearrangedEmergencyCallId = liteContact.prearrangedEmergencyCallGroupId
        prearrangedAudioConfId = liteContact.prearrangedAudioConferenceGroupId
        isAutoConnected = liteContact.groupAutoConnection!=0L
        isTransmissionDenied = liteContact.groupDenyTransmission!=0L
        isExternalChannel = liteContact.externalLinkChannel!=0L
        availableOnlyRecipient = liteContact.availableOnlyRecipient!=0L
        contactIds = liteContact.contactIds
        groupIds = liteContact.groupIds
        isMember = liteContact.isMember == 1L
        isDenyGroupCommunication = liteContact.denyGroupCommunication != 0
        multicastIPAddress = liteContact.multicastIPAddress
    }
    private fun fillAttributes(group: LiteGroup) {
        groupId = group.contactGroupId
        multiChannelLevel = group.channelLevel
        prearrangedGroupCallId = group.prearrangedCallGroupId
        prearrangedEmergencyCallId = group.prearrangedEmergencyCallGroupId
        prearrangedAudioConfId = group.prearrangedAudioConferenceGroupId
        isAutoConnected = group.groupAutoConnection!=0L
        isTransmissionDenied = group.groupDenyTransmission!=0L
        isExternalChannel = group.externalLinkChannel!=0L
        availableOnlyRecipient = group.availableOnlyRecipient!=0L
        contactIds = group.contactIds
        groupIds = group.groupIds
        isMember = group.isMember == 1L
        isDenyGroupCommunication = group.denyGroupCommunication != 0
        multicastIPAddress = group.multicastIPAddress
    }

    //region EQUALS AND TOSTRING

    override fun toString(): String {
        return "STWGroup(" +
                "groupId=$groupId, " +
                "multiChannelLevel=$multiChannelLevel, " +
                "prearrangedGroupCallId=$prearrangedGroupCallId, " +
                "prearrangedEmergencyCallId=$prearrangedEmergencyCallId, " +
                "prearrangedAudioConfId=$prearrangedAudioConfId, " +
                "isAutoConnected=$isAutoConnected, " +
                "isTransmissionDenied=$isTransmissionDenied, " +
                "isExternalChannel=$isExternalChannel, " +
                "availableOnlyRecipient=$availableOnlyRecipient, " +
                "contactIds=$contactIds, " +
                "groupIds=$groupIds, " +
                "isMember=$isMember " +
                ", isDenyGroupCommunication=$isDenyGroupCommunication " +
                ", multicastIPAddress=$multicastIPAddress, " +
                "\" +)"
    }

    /**
     * Checks every group field after the superclass content. A settings change on a group with the
     * same groupId makes this false, while equals can still hold.
     */
    override fun contentEquals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.contentEquals(other)) return false
        other as STWGroup
        if (groupId != other.groupId)
            return false
        if (multiChannelLevel != other.multiChannelLevel)
            return false
        if (prearrangedGroupCallId != other.prearrangedGroupCallId)
            return false
        if (prearrangedEmergencyCallId != other.prearrangedEmergencyCallId)
            return false
        if (prearrangedAudioConfId != other.prearrangedAudioConfId)
            return false
        if (isAutoConnected != other.isAutoConnected)
            return false
        if (isTransmissionDenied != other.isTransmissionDenied)
            return false
        if (isExternalChannel != other.isExternalChannel)
            return false
        if (availableOnlyRecipient != other.availableOnlyRecipient)
            return false
        if (contactIds != other.contactIds)
            return false
        if (groupIds != other.groupIds)
            return false
        if (isMember != other.isMember)
            return false
        if (isDenyGroupCommunication != other.isDenyGroupCommunication)
            return false
        if (multicastIPAddress != other.multicastIPAddress)
            return false
        return true
    }

    /**
     * Matches on groupId alone and skips superclass state. Two groups whose groupId is null match
     * each other.
     */
    override fun identifierEqual(other: Any?):  Boolean {
        if (javaClass != other?.javaClass) return false

        other as STWGroup
        if (groupId != other.groupId)
            return false
        return true
    }

    /**
     * Narrower than contentEquals, because only groupId counts beyond super.equals. This keeps
     * equals consistent with hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false
        other as STWGroup
        if (groupId != other.groupId)
            return false
        return true
    }
    /**
     * Folds groupId into the superclass hash with the usual 31 multiplier, and a null groupId adds
     * 0.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (groupId?.hashCode() ?: 0)
        return result
    }

    companion object CREATOR : Parcelable.Creator<STWGroup> {
        const val GROUP_ALL_GROUP_ID = -1

        override fun createFromParcel(parcel: Parcel): STWGroup {
            return STWGroup(parcel)
        }

        override fun newArray(size: Int): Array<STWGroup?> {
            return arrayOfNulls(size)
        }
    }

    //endregion

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Group fields come first, then the shared contact fields, then isDenyGroupCommunication
        // and multicastIPAddress. The Parcel constructor must read in exactly this order, or every
        // later field shifts.
        parcel.writeValue(groupId)
        parcel.writeLong(multiChannelLevel)
        parcel.writeString(prearrangedGroupCallId)
        parcel.writeString(prearrangedEmergencyCallId)
        parcel.writeString(prearrangedAudioConfId)
        // Each boolean goes out as one byte, 1 or 0, and reads back as true for any nonzero byte.
        parcel.writeByte(if (isAutoConnected) 1 else 0)
        parcel.writeByte(if (isTransmissionDenied) 1 else 0)
        parcel.writeByte(if (isExternalChannel) 1 else 0)
        parcel.writeByte(if (availableOnlyRecipient) 1 else 0)
        parcel.writeString(contactIds)
        parcel.writeString(groupIds)
        parcel.writeByte(if (isMember) 1 else 0)
        parcel.writeValue(contactId)
        parcel.writeString(displayName)
        parcel.writeValue(type)
        parcel.writeString(sortKey)
        parcel.writeInt(contactType)
        parcel.writeByte(if (isFavorite) 1 else 0)
        parcel.writeByte(if (isDenyGroupCommunication) 1 else 0)
        parcel.writeString(multicastIPAddress)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads fields in the order writeToParcel wrote them. Fields it never wrote keep the defaults
     * that this() gave.
     */
    constructor(parcel: Parcel) : this() {
        // as? Long yields null for a stored null and also for a value of any other type.
        groupId = parcel.readValue(Long::class.java.classLoader) as? Long
        multiChannelLevel = parcel.readLong()
        prearrangedGroupCallId = parcel.readString()
        prearrangedEmergencyCallId = parcel.readString()
        prearrangedAudioConfId = parcel.readString()
        isAutoConnected = parcel.readByte() != 0.toByte()
        isTransmissionDenied = parcel.readByte() != 0.toByte()
        isExternalChannel = parcel.readByte() != 0.toByte()
        availableOnlyRecipient = parcel.readByte() != 0.toByte()
        contactIds = parcel.readString()
        groupIds = parcel.readString()
        isMember = parcel.readByte() != 0.toByte()
        contactId = parcel.readValue(Int::class.java.classLoader) as? Int
        displayName = parcel.readString()
        type = parcel.readValue(Int::class.java.classLoader) as? Int
        sortKey = parcel.readString()
        contactType = parcel.readInt()
        isFavorite = parcel.readByte() != 0.toByte()
        isDenyGroupCommunication = parcel.readByte() != 0.toByte()
        multicastIPAddress = parcel.readString()
    }
}
