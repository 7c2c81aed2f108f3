/*
 * Converts contact data between four shapes: stored holder rows become STW model objects, STW
 * subscribers and groups become ContactItem, and ContactEntity converts to and from ContactItem.
 * mapContact and mapSingleContact choose the model class from the row's flags, and the Small
 * variants wrap their rows with a null operational status and delegate to them. The object keeps
 * no state; only getOperationalStatus touches shared state, reading the database through the SDK's
 * stored context. toContactItem(ContactEntity) puts the entity's row index into the item's id, and
 * toContactEntity parses that id back, so a round trip keeps the index while the id stays numeric.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import android.content.Context
import app.data.entity.ContactEntity
import app.data.entity.LiteContactApiHolder
import app.data.entity.LiteContactSmallApiHolder
import app.data.entity.LiteSingleContactApiHolder
import app.data.entity.LiteSingleContactSmallApiHolder
import app.data.entity.OperationalStatusEntity
import app.data.entity.PhoneWithContact
import core.SdkEnvironment
import database.DatabaseProvider
import app.util6.toSingleContact as phoneToSingleContact
import app.media.StringUtil
import com.dormeren.smartms.lib.core.data.item.ContactItem
import java.util.Locale

object ContactMapper {

    /** A one-element list, for the calls that take contacts as a list. */
    fun toContactList(contact: STWContact): List<STWContact> = listOf(contact)

    /** A one-element list of the id, for the lookups that take several ids. */
    fun toPhoneList(id: String): List<String> = listOf(id)

    /** The single contact of a stored phone row (see app.util6 PhoneWithContact.toSingleContact). */
    fun toSingleContact(phoneWithContact: PhoneWithContact, context: Context): STWSingleContact =
        phoneWithContact.phoneToSingleContact(context)

    /** Whether the operational status feature is on (the VoIP side's setting). */
    fun isOperationalStatusEnabled(): Boolean = app.util6.isOperationalStatusAvailable

    /**
     * The stored operational status of the given server id (the contact rows keep only that id),
     * or null when the table has none. Reads the database: call it off the main thread.
     */
    fun getOperationalStatus(operationalStatusServerId: Long): OperationalStatusEntity? =
        DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).operationalStatusDao()
            .getOperationalStatusByServerId(operationalStatusServerId)

    /**
     * A single-contact row with its phones and status: a contact pushed from the server is a
     * subscriber (type 1, as in toContactItem), any other an external contact.
     */
    fun mapSingleContact(context: Context, holder: LiteSingleContactApiHolder): STWSingleContact? =
        if (holder.contact.isPushed == 1L) STWSubscriber(context, holder) else STWExternalContact(context, holder)

    /** The same row read without its operational status. */
    fun mapSingleContactSmall(holder: LiteSingleContactSmallApiHolder, context: Context): STWSingleContact? =
        mapSingleContact(context, LiteSingleContactApiHolder(holder.contact, holder.phones, null))

    /**
     * A contact row that may also be a group: a group with a radio channel id is a radio channel
     * (a blank id counts as none), other groups are groups; single contacts map as
     * mapSingleContact does.
     */
    fun mapContact(context: Context, holder: LiteContactApiHolder): STWContact? {
        val contact = holder.liteContact
        // The group check comes first, so a group row becomes a group or radio channel whatever
        // its isPushed value is.
        if (contact.isGroup == 1L) {
            // Trimming makes a whitespace-only identifier count as missing: "  " gives STWGroup,
            // while "7" gives STWRadioChannel, which, unlike STWGroup, receives the whole holder
            // with phones and status.
            return if (contact.radioChannelIdentifier?.trim().isNullOrEmpty()) {
                STWGroup(context, contact)
            } else {
                STWRadioChannel(context, holder)
            }
        }
        // Only isPushed equal to 1 gives a subscriber; 0 or any other value gives an external
        // contact.
        return if (contact.isPushed == 1L) STWSubscriber(context, holder) else STWExternalContact(context, holder)
    }

    /** The same row read without its operational status. */
    fun mapContactSmall(holder: LiteContactSmallApiHolder, context: Context): STWContact? =
        mapContact(context, LiteContactApiHolder(holder.liteContact, holder.phones, null))

    /** Converting SWS subscriber to Contact_Item. */
    fun toContactItem(subscriber: STWSubscriber): ContactItem {
        val contactItem = ContactItem()
        // Nullable subscriber fields are copied only when present and are otherwise left at the
        // item's own value; the contact id is stored in its string form.
        subscriber.contactId?.apply { contactItem._setId(this.toString()) }
        contactItem._setSystemContactId(subscriber.systemContactID.toString())

        subscriber.displayName?.apply {
            contactItem._setContactName(this)
            // The normalized name is the display name with accents removed, and a null result from
            // removeAccents is stored as an empty string; both names stay unset when displayName
            // is null.
            contactItem._setNormalizedName(StringUtil.removeAccents(this) ?: "")
        }

        // Every subscriber item gets type 1 and admin type 0, whatever the subscriber holds.
        contactItem._setType(1)
        contactItem._setAdminType(0)

        subscriber.status?.apply { contactItem._setStatus(this) }
        contactItem._setEmail(subscriber.email)
        contactItem._setPosition(subscriber.position)
        subscriber.firstName?.apply { contactItem._setFirstName(this) }
        subscriber.lastName?.apply { contactItem._setLastName(this) }
        contactItem._setGroup(false)
        // Pushed-from-server is true only when type is 1; a null type or any other value gives
        // false.
        contactItem._setPushedFromServer(subscriber.type != null && subscriber.type == 1)
        contactItem._setUserAvailability(subscriber.userAvailability.toInt())
        contactItem._setUserReachability(subscriber.userReachability.toInt())
        contactItem._setOperationalStatus(subscriber.operationalStatusId.toInt())
        contactItem._setUserConnected(subscriber.userConnectedStatus)
        contactItem._setAsGuest(subscriber.isGuest)
        subscriber.alias?.apply { contactItem._setAlias(this) }
        contactItem.setContactType(subscriber.contactType)
        contactItem.setFavorite(subscriber.isFavorite)
        return contactItem
    }

    /** Converting the received Group to App Contact_item. */
    fun toContactItem(group: STWGroup): ContactItem {
        val contactItem = ContactItem()
        group.contactId?.apply { contactItem._setId(this.toString()) }

        // A present display name fills the contact, normalized and group names alike; a null name
        // leaves all three unset.
        group.displayName?.apply {
            contactItem._setContactName(this)
            contactItem._setNormalizedName(StringUtil.removeAccents(this) ?: "")
            contactItem._setGroupName(this)
        }

        contactItem._setType(1)
        group.groupId?.apply { contactItem._setGroupId(this) }
        contactItem._setGroup(true)
        // Every group item is marked as a group pushed from the server, so toContactEntity writes
        // it with both flags set to 1.
        contactItem._setPushedFromServer(true)

        contactItem.setGroupAutomaticConnection(group.isAutoConnected)
        contactItem.setGroupDenyTransmission(group.isTransmissionDenied)
        contactItem._setExternalLinkChannel(group.isExternalChannel)
        contactItem.setMember(group.isMember)
        contactItem.setContactType(group.contactType)
        contactItem.setFavorite(group.isFavorite)
        contactItem.setDenyGroupCommunication(group.isDenyGroupCommunication)
        contactItem.setMulticastIPAddress(group.multicastIPAddress)
        return contactItem
    }

    /** Converting DB Contact Entity to Contact_Item. */
    fun toContactItem(contactEntity: ContactEntity): ContactItem {
        val contactItem = ContactItem()
        // The system contact id is written in its string form, and only when the entity has one.
        contactEntity.systemContactId?.apply { contactItem._setSystemContactId(this.toString()) }
        contactItem._setContactName(contactEntity.displayName)
        contactItem._setNormalizedName(contactEntity.normalizedName)
        contactEntity.photoUri?.apply { contactItem._setPhotoUri(this) }
        contactItem._setVersion(contactEntity.version)
        // contactType is written twice: narrowed to Int as the type, and unchanged through
        // setContactType further down.
        contactItem._setType(contactEntity.contactType.toInt())
        contactItem._setAdminType(contactEntity.admin.toInt())
        // Entity flags are stored as numbers, and only the value 1 reads as true; 0 or any other
        // value gives false.
        contactItem._setHidden(contactEntity.hidden == 1L)
        contactEntity.customStatus?.apply { contactItem._setStatus(this) }
        contactItem._setEmail(contactEntity.email)
        contactItem._setPosition(contactEntity.position)
        contactEntity.firstName?.apply { contactItem._setFirstName(this) }
        contactEntity.lastName?.apply { contactItem._setLastName(this) }
        // The entity keeps the picture timestamp as text; toLong turns "1700" into 1700 but throws
        // NumberFormatException on non-numeric text.
        contactEntity.pictureTimestamp?.apply { contactItem._setPictureTimeStamp(this.toLong()) }
        if (contactEntity.contactGroupName != null) {
            contactItem._setGroupName(contactEntity.contactGroupName!!)
        }
        contactItem._setGroupPhoneNumbers(contactEntity.groupPhoneNumbers)
        if (contactEntity.contactGroupId != null) {
            contactItem._setGroupId(contactEntity.contactGroupId!!)
        }
        if (contactEntity.contactIds != null) {
            contactItem._setContactIds(contactEntity.contactIds!!)
        }
        // isGroup and isPushed follow the same rule as in mapContact: only 1 counts as true.
        contactItem._setGroup(contactEntity.isGroup == 1L)
        contactItem._setPushedFromServer(contactEntity.isPushed == 1L)
        contactItem._setRadioChannelName(contactEntity.radioChannelName)
        contactEntity.radioChannelIdentifier?.apply { contactItem._setRadioChannelIdentifier(this) }
        contactItem._setUserAvailability(contactEntity.geolocationUserAvailability.toInt())
        contactItem._setOnlyAvailableRecipientEnabled(contactEntity.availableOnlyRecipient == 1L)
        contactEntity.lastLocalUpdate?.apply { contactItem._setLastLocalUpdate(this) }
        contactEntity.lastServerUpdate?.apply { contactItem._setLastServerUpdate(this) }
        contactItem._setUserReachability(contactEntity.userReachability.toInt())
        contactEntity.groupIds?.apply { contactItem._setGroupIds(this) }
        contactItem._setOperationalStatus(contactEntity.contactOperationalStatusId.toInt())
        contactEntity.prearrangedCallGroupId?.apply { contactItem._setPrearrangedCallGroupId(this) }
        contactEntity.prearrangedEmergencyCallGroupId?.apply { contactItem._setPrearrangedEmergencyCallGroupId(this) }
        contactItem.setGroupAutomaticConnection(contactEntity.groupAutoConnection == 1L)
        contactItem.setGroupDenyTransmission(contactEntity.groupDenyTransmission == 1L)
        contactItem._setExternalLinkChannel(contactEntity.externalLinkChannel == 1L)
        contactItem._setUserConnected(contactEntity.userConnectedStatus == 1L)
        contactEntity.prearrangedAudioConferenceGroupId?.apply { contactItem._setPrearrangedAudioConferenceGroupId(this) }
        contactItem._setAsGuest(contactEntity.isGuest == 1L)
        contactEntity.alias?.apply { contactItem._setAlias(this) }
        contactItem.setMember(contactEntity.isMember == 1L)
        contactItem.setContactType(contactEntity.contactType)
        contactItem.setFavorite(contactEntity.isFavorite)
        // These two flags are compared with the Int 1, unlike the Long comparisons above.
        contactItem.setDenyGroupCommunication(contactEntity.denyGroupCommunication == 1)
        contactItem.setAllowToCreateChannel(contactEntity.isAllowToCreateChannel == 1)
        contactItem.setMulticastIPAddress(contactEntity.multicastIPAddress)

        // The item id is taken from the entity's row index and set last; toContactEntity parses it
        // back into contactIndex.
        contactEntity.contactIndex?.apply { contactItem._setId(this.toString()) }
        return contactItem
    }

    /** Converting ContactItem to ContactEntity. */
    fun toContactEntity(contactItem: ContactItem): ContactEntity {
        // Arguments are positional, so their order must match ContactEntity's constructor exactly,
        // and moving one shifts every later field. Booleans become 1 or 0, and the literal
        // arguments are the same for every item. The fifth argument is the first character of the
        // normalized name, upper-cased in the default locale: "martin" gives "M".
        return ContactEntity(
            contactItem.systemContactId?.toLong(),
            contactItem.contactName,
            contactItem.normalizedName,
            contactItem.photoUri,
            contactItem.normalizedName.take(1).uppercase(Locale.getDefault()),
            contactItem.version,
            contactItem.type.toLong(),
            contactItem.adminType.toLong(),
            if (contactItem.isHidden) 1 else 0,
            contactItem.status,
            contactItem.email,
            contactItem.position,
            contactItem.firstName,
            contactItem.lastName,
            contactItem.pictureTimeStamp.toString(),
            contactItem.groupName,
            contactItem.groupPhoneNumbers,
            contactItem.groupId,
            contactItem.contactIds,
            0,
            if (contactItem.isGroup) 1 else 0,
            if (contactItem.isPushedFromServer) 1 else 0,
            0,
            0,
            0,
            0,
            contactItem.radioChannelName,
            contactItem.radioChannelIdentifier,
            contactItem.priority,
            2L,
            contactItem.userAvailability.toLong(),
            1L,
            0,
            0,
            0,
            0,
            0,
            0,
            if (contactItem.isOnlyAvailableRecipientEnabled) 1 else 0,
            contactItem.priority,
            contactItem.lastLocalUpdate,
            contactItem.lastServerUpdate,
            contactItem.userReachability.toLong(),
            contactItem.groupIds,
            contactItem.operationalStatus.toLong(),
            contactItem.prearrangedCallGroupId,
            contactItem.prearrangedEmergencyCallGroupId,
            if (contactItem.isGroupAutomaticConnection) 1 else 0,
            if (contactItem.isGroupDenyTransmission) 1 else 0,
            if (contactItem.isExternalLinkChannel) 1 else 0,
            if (contactItem.isUserConnected) 1 else 0,
            contactItem.prearrangedAudioConferenceGroupId,
            if (contactItem.isGuest) 1 else 0,
            contactItem.alias,
            if (contactItem.isMember) 1 else 0,
            contactItem.contactType,
            contactItem.isFavorite,
            if (contactItem.isDenyGroupCommunication) 1 else 0,
            if (contactItem.isAllowToCreateChannel) 1 else 0,
            contactItem.multicastIPAddress,
        ).apply {
            // The row index is set only for a non-empty id. toInt turns "12" into 12 and throws
            // NumberFormatException on a non-numeric id, while a null or empty id leaves
            // contactIndex at the entity's default.
            contactItem.id?.let {
                if (it.isNotEmpty())
                    contactIndex = it.toInt()
            }
        }
    }
}
