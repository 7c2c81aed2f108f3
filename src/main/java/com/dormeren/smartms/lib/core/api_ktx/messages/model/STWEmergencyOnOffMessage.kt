/*
 * Emergency on/off alert built from either a full or a lite message holder, with messageType fixed
 * at 5. Both holder constructors derive alertType from the entity's message type, copy the subtype
 * into emergencyType and resolve the alerter from the holder's contact record. The received, seen,
 * acknowledged and failed counts are never filled here and stay 0 unless a caller assigns them.
 * contentEquals compares these fields before handing over to STWBaseMessage's comparison.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import app.data.entity.LiteMessageApiHolder
import app.data.entity.MessageApiHolder
import com.dormeren.smartms.lib.core.api_ktx.contact.model.toSTWSingleContact
import app.util6.toSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import core.SdkEnvironment

class STWEmergencyOnOffMessage : STWBaseMessage {

    /**
     * The type of the alert
     */
    var alertType: Int? = null

    /**
     * The user who sent the alert
     */
    var alerter: STWSingleContact? = null

    /**
     * The emergency type
     */
    var emergencyType: Int? = null


    /**
     * The number of user who has received the alert
     */
    var receivedCount: Int = 0

    /**
     * The number of user who has read the alert
     */
    var seenCount: Int = 0

    /**
     * The number of user who has acknowledged the alert
     */
    var acknowledgedCount: Int = 0

    /**
     * the number of user who has failed to receive the alert
     */
    var failedCount: Int = 0



    /**
     * An empty alert keeps null type fields and zero counts.
     */
    constructor() : super() {
        this.messageType = 5
    }

    constructor(messageApiHolder: MessageApiHolder) : super(messageApiHolder){
        this.messageType = 5
        val messageEntity = messageApiHolder.messageEntity
        // An entity message type of 21 gives alertType 2; any other value gives 1.
        alertType = if (messageEntity.messageType == 21L) 2 else 1
        emergencyType = if(messageEntity.messageSubtype != null) messageEntity.messageSubtype?.toInt() else null
        // The alerter is resolved only when a phone-with-contact record is present, using the SDK
        // state's context; otherwise it stays null.
        val phoneWithContact = messageApiHolder.phoneWithContact
        if (phoneWithContact != null) {
            alerter = phoneWithContact.toSingleContact(SdkEnvironment.sdkState.context)
        }
    }

    /**
     * Same mapping as the full-holder constructor, but it reads the lite message and converts the
     * lite contact with toSTWSingleContact.
     */
    constructor(liteMessageApiHolder: LiteMessageApiHolder) : super(liteMessageApiHolder) {
        this.messageType = 5
        val mgmMessage = liteMessageApiHolder.liteMessage
        alertType = if (mgmMessage.messageType == 21L) 2 else 1
        emergencyType = if(mgmMessage.messageSubtype != null) mgmMessage.messageSubtype?.toInt() else null
        val phoneWithContact = liteMessageApiHolder.litePhoneWithContact

        if (phoneWithContact != null) {
            alerter = phoneWithContact.toSTWSingleContact(SdkEnvironment.sdkState.context)
        }
    }

    override fun contentEquals(other: STWBaseMessage?): Boolean {
        if (this === other) return true
        // The classes must match exactly before the cast on the next line, so the cast cannot
        // fail.
        if (STWEmergencyOnOffMessage::class.java != other?.javaClass) return false
        val msg = other as STWEmergencyOnOffMessage
        if (alertType != msg.alertType) return false
        // The alerter is checked only when this message has one; if it is null, the other
        // message's alerter is not compared.
        if(alerter != null){
            if(!alerter!!.contentEquals(msg.alerter)) return false
        }
        if (emergencyType != msg.emergencyType) return false
        if (receivedCount != msg.receivedCount) return false
        if (seenCount != msg.seenCount) return false
        if (acknowledgedCount != msg.acknowledgedCount) return false
        if (failedCount != msg.failedCount) return false
        // Base fields are compared last, once every alert-specific field has matched.
        return super.contentEquals(msg)
    }

}
