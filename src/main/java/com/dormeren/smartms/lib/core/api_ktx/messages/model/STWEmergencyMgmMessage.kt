/*
 * Emergency variant of an MGM message that adds subtype, level, tilt angle and acknowledgement
 * fields on top of the inherited MGM data. Each constructor first lets STWMGMMessage build the
 * shared fields and set messageType to 1, then overwrites messageType with 3 and fills the
 * emergency fields from the same holder. contentEquals checks the emergency fields first and then
 * hands over to the parent comparison.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import app.data.entity.LiteMessageApiHolder
import app.data.entity.MessageApiHolder

class STWEmergencyMgmMessage : STWMGMMessage {

    /**
     * The emergency mgm subtype
     */
    var emergencySubType: Int? = null

    /**
     * The emergency level
     */
    var emergencyLevel: Int? = null

    /**
     * The device tilt angle
     */
    var tiltAngle: Long? = null

    /**
     * Is or was the emergency mgm acknowledged
     */
    var wasEmergencyAlertAcknowledged: Int? = null

    /**
     * The no-argument form leaves all four emergency fields null.
     */
    constructor() : super() {
        this.messageType = 3
    }

    constructor(messageApiHolder: MessageApiHolder) : super(messageApiHolder){
        this.messageType = 3
        val messageEntity = messageApiHolder.messageEntity
        // Subtype, level and acknowledgement are converted with toInt; a null source value leaves
        // the field null.
        emergencySubType = if(messageEntity.messageSubtype != null) messageEntity.messageSubtype?.toInt() else null
        emergencyLevel = if(messageEntity.emergencyAlertLevel != null) messageEntity.emergencyAlertLevel?.toInt() else null
        tiltAngle = messageEntity.deviceTiltAngle
        wasEmergencyAlertAcknowledged = if(messageEntity.wasEmergencyAlertAcknowledged != null) messageEntity.wasEmergencyAlertAcknowledged?.toInt() else null
    }

    /**
     * The lite holder supplies only subtype and level, so tiltAngle and
     * wasEmergencyAlertAcknowledged stay null for lite-built messages.
     */
    constructor(liteMessageApiHolder: LiteMessageApiHolder) : super(liteMessageApiHolder) {
        this.messageType = 3
        val mgmMessage = liteMessageApiHolder.liteMessage
        emergencySubType = if(mgmMessage.messageSubtype != null) mgmMessage.messageSubtype?.toInt() else null
        emergencyLevel = if (mgmMessage.emergencyAlertLevel != null) mgmMessage.emergencyAlertLevel?.toInt() else null
    }


    override fun contentEquals(other: STWBaseMessage?): Boolean {
        if (this === other) return true
        // The classes must match exactly, so a plain STWMGMMessage with identical content never
        // equals an emergency message.
        if (STWEmergencyMgmMessage::class.java != other?.javaClass) return false
        val msg = other as STWEmergencyMgmMessage
        if (emergencySubType != msg.emergencySubType) return false
        if (emergencyLevel != msg.emergencyLevel) return false
        if (tiltAngle != msg.tiltAngle) return false
        if (wasEmergencyAlertAcknowledged != msg.wasEmergencyAlertAcknowledged) return false
        // Inherited MGM and base fields are compared last, so the cheaper emergency checks can
        // return false early.
        return super.contentEquals(msg)
    }


}
