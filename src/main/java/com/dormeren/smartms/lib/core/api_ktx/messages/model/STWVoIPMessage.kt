/*
 * Builds a call-log message (messageType 2) from a full or lite message holder. It copies the call
 * kind, an emergency flag, the call count and any joined VoIP session rows, which it converts to
 * STWVoIPSession.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import app.data.entity.LiteMessageApiHolder
import app.data.entity.MessageApiHolder
import app.data.entity.VoipSessionEntity
import com.dormeren.smartms.lib.core.api_ktx.call.STWVoIPSession
import com.dormeren.smartms.lib.core.api_ktx.call.toSTWVoIPSession

class STWVoIPMessage : STWBaseMessage {

    @VoIPMessageTypes
    var voipType: Long? = null
    var isEmergency = false
    var callCount: Long? = null
    var voIPSessions: List<STWVoIPSession>? = null

    init {
        // Runs after the superclass constructor, so this value replaces any messageType the base
        // set.
        messageType = 2
    }

    constructor() : super()

    constructor(messageApiHolder: MessageApiHolder) : super(messageApiHolder) {
        messageApiHolder.messageEntity.let { message ->
            voipType = message.voipBoxType
            // True only when the subtype is exactly 1; any other value, including null, gives
            // false.
            isEmergency = message.messageSubtype == 1L
            callCount = message.callCount?.toLong()

            // voIPSessions stays null when the holder has no session relation, and an empty
            // relation gives an empty list.
            messageApiHolder.voipSessions?.let{
                voIPSessions = it.map { voipSessionEntity ->
                    voipSessionEntity.toSTWVoIPSession()
                }
            }
        }
    }

    constructor(liteMessageApiHolder: LiteMessageApiHolder) : super(liteMessageApiHolder) {
        liteMessageApiHolder.liteMessage.let { message ->
            voipType = message.voipBoxType
            isEmergency = message.messageSubtype == 1L
            callCount = message.callCount

            liteMessageApiHolder.voipSessions?.let{
                // The lite holder's relation carries the same voip session rows.
                voIPSessions = it.map { voipSessionEntity ->
                    (voipSessionEntity as VoipSessionEntity).toSTWVoIPSession()
                }
            }
        }
    }

    override fun contentEquals(other: STWBaseMessage?): Boolean {
        if (this === other)
            return true
        if (javaClass != other?.javaClass)
            return false
        other as STWVoIPMessage

        if (voipType != other.voipType)
            return false
        if (isEmergency != other.isEmergency)
            return false
        if (callCount != other.callCount)
            return false
        // Sessions are compared only by count: null and null match, but null and an empty list do
        // not, since null differs from 0.
        if (voIPSessions?.size != other.voIPSessions?.size)
            return false
        return super.contentEquals(other)
    }

}
