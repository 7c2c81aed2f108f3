/*
 * Describes a contact group as a data class whose constructor properties drive equality, hashCode,
 * copy and toString, plus an organizationId that lives only in the class body. A short constructor
 * builds a placeholder from a group id alone, and toString prints every constructor property.
 */
package app.data.entity

/**
 * Only contactGroupName, groupAutoConnection and availableOnlyRecipient can change after
 * construction. Because organizationId is outside the constructor, two groups with different
 * organizations still compare equal, and copy() returns a group whose organizationId is back to
 * null.
 */
data class LiteGroup(
    val rowId: Int?,
    val systemContactId: Long?,
    val contactGroupId: Long?,
    var contactGroupName: String?,
    val sortKey: String?,
    val channelLevel: Long,
    val prearrangedCallGroupId: String?,
    val prearrangedEmergencyCallGroupId: String?,
    val prearrangedAudioConferenceGroupId: String?,
    var groupAutoConnection: Long,
    val groupDenyTransmission: Long,
    val externalLinkChannel: Long,
    var availableOnlyRecipient: Long,
    val isMember: Long,
    val contactType: Int,
    val isFavorite: Boolean,
    val radioChannelName: String?,
    val radioChannelIdentifier: String?,
    val groupIds: String?,
    val contactIds: String?,
    val groupPhoneNumbers: String?,
    val lastLocalUpdate: String?,
    val denyGroupCommunication: Int,
    val multicastIPAddress: String?
) {
    /**
     * The organization the group entry stands for; -1 makes InternalContactApi.getGroupDetails
     * list organization 2's contacts without guests instead of the stored members. Not a column,
     * so a group read from the database has none (null).
     */
    var organizationId: Long? = null

    /**
     * Fills every field except the id with defaults: -1 for channelLevel and contactType, 0 for
     * the numeric flags, false for isFavorite and null for the rest. For example, LiteGroup(5L)
     * has contactGroupId 5, channelLevel -1 and no name.
     */
    constructor(contactGroupId: Long?) : this(
        rowId = null,
        systemContactId = null,
        contactGroupId = contactGroupId,
        contactGroupName = null,
        sortKey = null,
        channelLevel = -1,
        prearrangedCallGroupId = null,
        prearrangedEmergencyCallGroupId = null,
        prearrangedAudioConferenceGroupId = null,
        groupAutoConnection = 0,
        groupDenyTransmission = 0,
        externalLinkChannel = 0,
        availableOnlyRecipient = 0,
        isMember = 0,
        contactType = -1,
        isFavorite = false,
        radioChannelName = null,
        radioChannelIdentifier = null,
        groupIds = null,
        contactIds = null,
        groupPhoneNumbers = null,
        lastLocalUpdate = null,
        denyGroupCommunication = 0,
        multicastIPAddress = null
    )

    /**
     * Labels rowId as _id and leaves out organizationId, so a logged group does not show which
     * organization it stands for.
     */
    override fun toString(): String {
        return "LiteGroup(_id=${rowId}, systemContactId=${systemContactId}, contactGroupId=${contactGroupId}, " +
                "contactGroupName=${contactGroupName}, sortKey=${sortKey}, channelLevel=${channelLevel}, " +
                "prearrangedCallGroupId=${prearrangedCallGroupId}, " +
                "prearrangedEmergencyCallGroupId=${prearrangedEmergencyCallGroupId}, " +
                "prearrangedAudioConferenceGroupId=${prearrangedAudioConferenceGroupId}, " +
                "groupAutoConnection=${groupAutoConnection}, groupDenyTransmission=${groupDenyTransmission}, " +
                "externalLinkChannel=${externalLinkChannel}, availableOnlyRecipient=${availableOnlyRecipient}, " +
                "isMember=${isMember}, contactType=${contactType}, isFavorite=${isFavorite}, " +
                "radioChannelName=${radioChannelName}, radioChannelIdentifier=${radioChannelIdentifier}, " +
                "groupIds=${groupIds}, contactIds=${contactIds}, groupPhoneNumbers=${groupPhoneNumbers}, " +
                "lastLocalUpdate=${lastLocalUpdate}, " +
                "denyGroupCommunication=${denyGroupCommunication}, " +
                "multicastIPAddress=${multicastIPAddress})"
    }
}
