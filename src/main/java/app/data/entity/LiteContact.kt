/*
 * Holds one contact row as an immutable value: identity keys, names, channel and group data, and
 * many status and capability flags stored as Long or Int numbers rather than Boolean. As a data
 * class, its equality, hashCode and copy cover all constructor properties, so two instances are
 * equal only when every field matches. The two holder classes in this package wrap it together
 * with phone and status data.
 */
package app.data.entity

/**
 * displayName is the only String here that cannot be null, so building a contact needs a display
 * name even when first and last names are missing. groupIds, contactIds and groupPhoneNumbers are
 * each a single String, not a parsed list.
 */
data class LiteContact(
    val rowId: Int?,
    val systemContactId: Long?,
    val firstName: String?,
    val lastName: String?,
    val displayName: String,
    val alias: String?,
    val contactGroupId: Long?,
    val contactGroupName: String?,
    val radioChannelName: String?,
    val radioChannelIdentifier: String?,
    val channelLevel: Long,
    val sortKey: String?,
    val photoUri: String?,
    val email: String?,
    val isFavorite: Boolean,
    val contactType: Int,
    val typeMgm: Long,
    val isPushed: Long,
    val customStatus: String?,
    val position: String?,
    val geolocationUserAvailability: Long,
    val userReachability: Long,
    val isGuest: Long,
    val userConnectedStatus: Long,
    val wtSupervisoryLevel: Long?,
    val prearrangedCallGroupId: String?,
    val prearrangedEmergencyCallGroupId: String?,
    val prearrangedAudioConferenceGroupId: String?,
    val groupAutoConnection: Long,
    val groupDenyTransmission: Long,
    val externalLinkChannel: Long,
    val availableOnlyRecipient: Long,
    val isMember: Long,
    val contactOperationalStatusId: Long,
    val isGroup: Long,
    val lastLocalUpdate: String?,
    val pictureTimestamp: String?,
    val groupIds: String?,
    val contactIds: String?,
    val groupPhoneNumbers: String?,
    val denyGroupCommunication: Int,
    val multicastIPAddress: String?
) {
    /**
     * Replaces the generated text so that the row key prints under the label _id instead of rowId.
     * Every other property prints under its own name, in declaration order.
     */
    override fun toString(): String {
        // This string is written out by hand and does not pick up new fields, so any constructor
        // property added later must also be added here.
        return "LiteContact(_id=${rowId}, systemContactId=${systemContactId}, firstName=${firstName}, lastName=${lastName}, " +
                "displayName=${displayName}, alias=${alias}, contactGroupId=${contactGroupId}, " +
                "contactGroupName=${contactGroupName}, radioChannelName=${radioChannelName}, " +
                "radioChannelIdentifier=${radioChannelIdentifier}, channelLevel=${channelLevel}, " +
                "sortKey=${sortKey}, photoUri=${photoUri}, email=${email}, isFavorite=${isFavorite}, " +
                "contactType=${contactType}, typeMgm=${typeMgm}, isPushed=${isPushed}, customStatus=${customStatus}, " +
                "position=${position}, geolocationUserAvailability=${geolocationUserAvailability}, " +
                "userReachability=${userReachability}, isGuest=${isGuest}, userConnectedStatus=${userConnectedStatus}, " +
                "wtSupervisoryLevel=${wtSupervisoryLevel}, " +
                "prearrangedCallGroupId=${prearrangedCallGroupId}, " +
                "prearrangedEmergencyCallGroupId=${prearrangedEmergencyCallGroupId}, " +
                "prearrangedAudioConferenceGroupId=${prearrangedAudioConferenceGroupId}, " +
                "groupAutoConnection=${groupAutoConnection}, groupDenyTransmission=${groupDenyTransmission}, " +
                "externalLinkChannel=${externalLinkChannel}, availableOnlyRecipient=${availableOnlyRecipient}, " +
                "isMember=${isMember}, contactOperationalStatusId=${contactOperationalStatusId}, " +
                "isGroup=${isGroup}, lastLocalUpdate=${lastLocalUpdate}, pictureTimestamp=${pictureTimestamp}, " +
                "groupIds=${groupIds}, contactIds=${contactIds}, groupPhoneNumbers=${groupPhoneNumbers}, " +
                "denyGroupCommunication=${denyGroupCommunication}, multicastIPAddress=${multicastIPAddress})"
    }
}
