/*
 * Holds a small set of group channel fields, named as in LiteGroup, that are all mutable and all
 * have defaults. It can therefore be created empty and filled in step by step, and toString prints
 * every field, including null ones.
 */
package app.data.entity

data class LiteGroupChannel(
    var contactGroupId: Long? = null,
    var contactGroupName: String? = null,
    var externalLinkChannel: Long = 0,
    var groupAutoConnection: Long = 0,
    var groupDenyTransmission: Long = 0,
    var radioChannelName: String? = null,
    var radioChannelIdentifier: String? = null
) {
    override fun toString(): String {
        return "LiteGroupChannel(contactGroupId=${contactGroupId}, contactGroupName=${contactGroupName}, " +
                "externalLinkChannel=${externalLinkChannel}, groupAutoConnection=${groupAutoConnection}, " +
                "groupDenyTransmission=${groupDenyTransmission}, radioChannelName=${radioChannelName}, " +
                "radioChannelIdentifier=${radioChannelIdentifier})"
    }
}
