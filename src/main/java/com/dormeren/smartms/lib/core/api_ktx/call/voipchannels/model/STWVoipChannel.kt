/*
 * Builds a flat, mutable view of a VoIP channel from either a stored VoipChannelEntity or a
 * LiteVoipChannelApiHolder, which also carries the channel's group. Each constructor hands off to
 * a matching private fillAttributes overload. The entity path sets only the entity-backed fields.
 * The holder path also fills the group-derived name, radio and flag fields, and may swap a -1
 * session id for one parsed from VoipSessionManager. contentEquals compares all sixteen fields by
 * value, and toString prints them.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model

import android.util.Pair
import app.data.entity.LiteVoipChannelApiHolder
import app.data.entity.VoipChannelEntity
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger

class STWVoipChannel {
    var channelId:Int? = null
    var channelSessionId:Long? = null
    var channelDisplayName:String? = null
    var lastActivationStartDate: String? = null
    var lastActivationEndDate: String? = null
    var isChannelActive:Boolean = false
    var channelPriorityLevel:Long? = null
    var isChannelAutoConnection:Boolean = false
    var isChannelDeniedToTransmission:Boolean = false
    var isVisitorChannel:Boolean = false
    var isFavoriteChannel:Boolean = false
    var radioChanelName:String? = null
    var radioChanelIdentifier:String? = null
    var radioChanelFqdn: String? = null
    var isSharedChannel = false
    var isLinkedChannel: Boolean = false

    /**
     * The no-arg constructor leaves every field at its default: nullable fields null and flags
     * false.
     */
    constructor()

    /**
     * Entity-only path: display name, radio name, identifier, FQDN, linked, auto-connection and
     * deny-transmission stay at their defaults, and a -1 session id is kept as is.
     */
    private fun fillAttributes(voipChannelEntity: VoipChannelEntity) {
        channelId = voipChannelEntity._id
        channelSessionId = voipChannelEntity.channelSessionId
        lastActivationStartDate = voipChannelEntity.lastActivationStartDate
        lastActivationEndDate = voipChannelEntity.lastActivationEndDate
        // Only exactly 1L counts as active, and 0, 2 or any other value gives false; the visitor,
        // favorite and shared flags below follow the same rule against 1.
        isChannelActive = voipChannelEntity.activeChannel == 1L
        channelPriorityLevel = voipChannelEntity.multiChannelLevel
        isVisitorChannel = voipChannelEntity.visitorChannel == 1
        isFavoriteChannel = voipChannelEntity.favoriteChannel == 1
        isSharedChannel = voipChannelEntity.is_shared_Channel == 1
    }

    constructor(voipChannelEntity: VoipChannelEntity) {
        fillAttributes(voipChannelEntity)
    }

    constructor(liteVoipChannelApiHolder: LiteVoipChannelApiHolder) {
        fillAttributes(liteVoipChannelApiHolder)
    }

    private fun fillAttributes(liteVoipChannelApiHolder: LiteVoipChannelApiHolder) {
        val voipChannelEntity = liteVoipChannelApiHolder.voipChannelEntity
        channelId = voipChannelEntity._id
        channelSessionId = voipChannelEntity.channelSessionId
        // Only a session id of exactly -1 is replaced. The entity's own -1 is passed as the
        // fallback, so when the lookup yields nothing usable the field stays -1.
        if (-1L == channelSessionId) {
            channelSessionId = getGroupAllChannelSessionId(voipChannelEntity.channelSessionId)
        }
        lastActivationStartDate = voipChannelEntity.lastActivationStartDate
        lastActivationEndDate = voipChannelEntity.lastActivationEndDate
        isChannelActive = voipChannelEntity.activeChannel == 1L
        channelPriorityLevel = voipChannelEntity.multiChannelLevel
        // group may be null; then the display and radio names stay null, and because null == 1L is
        // false, the three group flags below are false.
        val group = liteVoipChannelApiHolder.group
        channelDisplayName = group?.contactGroupName
        radioChanelName = group?.radioChannelName
        // The identifier may carry its FQDN after an '@'
        group?.radioChannelIdentifier?.let { radioChannelIdentifier ->
            radioChanelIdentifier = radioChannelIdentifier.split("@").first()
            // Only the text between the first and second '@' becomes the FQDN, so 'a@b@c' gives
            // identifier 'a' and FQDN 'b'; with no '@' the FQDN stays null.
            if (radioChannelIdentifier.contains("@")) {
                radioChanelFqdn = radioChannelIdentifier.split("@")[1]
            }
        }
        isLinkedChannel = group?.externalLinkChannel == 1L
        isChannelAutoConnection = group?.groupAutoConnection == 1L
        isChannelDeniedToTransmission = group?.groupDenyTransmission == 1L
        isVisitorChannel = voipChannelEntity.visitorChannel == 1
        isFavoriteChannel = voipChannelEntity.favoriteChannel == 1
        isSharedChannel = voipChannelEntity.is_shared_Channel == 1
    }

    // Falls back to the given session id when the session manager has none or an unparsable one
    private fun getGroupAllChannelSessionId(sessionId: Long): Long? {
        try {
            val companyIdentifierStr = VoipSessionManager.getCompanyIdentifier()
            // An empty identifier skips parsing and returns the fallback directly.
            if (companyIdentifierStr.isNotEmpty()) {
                // Trimming every char <= ' ' strips spaces and control characters, so ' 42\n'
                // parses to 42; 'abc' throws NumberFormatException, which is logged before the
                // fallback is returned.
                return companyIdentifierStr.trim { it <= ' ' }.toLong()
            }
        } catch (exception: NumberFormatException) {
            Logger.e(Pair.create("STWVoipChannel", "getGroupAllChannelSessionId"), "VOIP|VOIP_Channel", "NumberFormatException :$exception")
        }
        return sessionId
    }

    /**
     * Field-by-field value comparison. equals is not overridden, so == and hash-based collections
     * still compare by identity. Returns false for null or an object of another class.
     */
    fun contentEquals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as STWVoipChannel
        if (channelId != other.channelId) return false
        if (channelSessionId != other.channelSessionId) return false
        if (channelPriorityLevel != other.channelPriorityLevel) return false
        if (channelDisplayName != other.channelDisplayName) return false
        if (isLinkedChannel != other.isLinkedChannel) return false
        if (isChannelAutoConnection != other.isChannelAutoConnection) return false
        if (isChannelDeniedToTransmission != other.isChannelDeniedToTransmission) return false
        if (isVisitorChannel != other.isVisitorChannel) return false
        if (isFavoriteChannel != other.isFavoriteChannel) return false
        if (isChannelActive != other.isChannelActive) return false
        if (radioChanelName != other.radioChanelName) return false
        if (radioChanelIdentifier != other.radioChanelIdentifier) return false
        if (radioChanelFqdn != other.radioChanelFqdn) return false
        if (lastActivationStartDate != other.lastActivationStartDate) return false
        if (lastActivationEndDate != other.lastActivationEndDate) return false
        if (isSharedChannel != other.isSharedChannel) return false
        return true
    }

    override fun toString(): String {
        return "STWVoipChannel(channelId=$channelId, channelSessionId=$channelSessionId, channelDisplayName=$channelDisplayName, lastActivationStartDate=$lastActivationStartDate, lastActivationEndDate=$lastActivationEndDate, isChannelActive=$isChannelActive, channelPriorityLevel=$channelPriorityLevel, isChannelAutoConnection=$isChannelAutoConnection isChannelDeniedToTransmission=$isChannelDeniedToTransmission isVisitorChannel=$isVisitorChannel isFavoriteChannel=$isFavoriteChannel radioChanelName=$radioChanelName radioChanelIdentifier=$radioChanelIdentifier radioChanelFqdn=$radioChanelFqdn isSharedChannel=$isSharedChannel isLinkedChannel=$isLinkedChannel)"
    }
}
