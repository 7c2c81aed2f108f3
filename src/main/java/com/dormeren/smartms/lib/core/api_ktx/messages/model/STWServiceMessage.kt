/*
 * Builds a service message (messageType 4) from either a full MessageApiHolder or a
 * LiteMessageApiHolder. Each constructor first runs the base constructor, then copies the raw
 * entity fields: the type code, the sender number, and the impacted user number and group id. It
 * then turns any attached contact or group rows into STWSingleContact and STWGroup objects, and
 * reads the old and new conversation names from a JSON extra string. contentEquals compares these
 * fields and then hands off to the base class for the shared ones.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import app.data.entity.LiteMessageApiHolder
import app.data.entity.MessageApiHolder
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import app.util6.toSingleContact
import core.SdkEnvironment
import app.json.JsonSerializer
import com.dormeren.smartms.lib.core.api_ktx.contact.model.toSTWSingleContact

class STWServiceMessage : STWBaseMessage {

    /**
     * Holds the entity's raw messageType, so only the codes listed in ServiceMessageTypes pass the
     * source-level check.
     */
    @ServiceMessageTypes
    var action: Long? = null
    var owner: STWSingleContact? = null
    var ownerPhoneNumber: String? = null
    var oldConversationName: String? = null
    var newConversationName: String? = null
    var impactedSubscriberPhoneNumber: String? = null
    var impactedSubscriber: STWSingleContact? = null
    var impactedGroupId: Long? = null
    var impactedGroup: STWGroup? = null

    init {
        // With no primary constructor, this init block runs after the superclass constructor and
        // before each secondary constructor body, so it overrides any messageType the base
        // assigned.
        messageType = 4
    }

    constructor() : super()

    constructor(messageApiHolder: MessageApiHolder) : super(messageApiHolder) {
        messageApiHolder.messageEntity.let { message ->
            action = message.messageType
            // owner is set only when the holder has a joined contact row; otherwise it stays null
            // even though ownerPhoneNumber below may be filled.
            messageApiHolder.phoneWithContact?.let { owner = it.toSingleContact(SdkEnvironment.sdkState.context) }
            ownerPhoneNumber = message.senderNumber

            // The extra is parsed as a JSON object, for example
            // {"OldConvName":"A","NewConvName":"B"} gives "A" and "B"; a missing key or a JSON
            // null leaves the name null, and a non-string value makes the cast throw.
            message.messageExtra?.let {
                (JsonSerializer().fromJson(MutableMap::class.java, it) as Map<*, *>).let { messageExtra ->
                    if (messageExtra.containsKey(EXTRA_OLD_CONVERSATION_NAME_TAG))
                        (messageExtra[EXTRA_OLD_CONVERSATION_NAME_TAG] as String?)?.let { oldConversationName = it }
                    if (messageExtra.containsKey(EXTRA_NEW_CONVERSATION_NAME_TAG))
                        (messageExtra[EXTRA_NEW_CONVERSATION_NAME_TAG] as String?)?.let { newConversationName = it }
                }
            }
            impactedSubscriberPhoneNumber = message.impactedUserPhoneNumber

            messageApiHolder.impactedPhoneWithContact?.let { impactedSubscriber = it.toSingleContact(SdkEnvironment.sdkState.context) }

            impactedGroupId = message.impactedGroupId

            // The full holder builds the group with the SDK context, while the lite constructor
            // below uses the single-argument STWGroup constructor.
            messageApiHolder.impactedGroupContact?.let { impactedGroup = STWGroup(SdkEnvironment.sdkState.context, it) }
        }
    }

    /**
     * Mirrors the full-holder constructor but reads the lite relations and uses toSTWSingleContact
     * for the contacts.
     */
    constructor(liteMessageApiHolder: LiteMessageApiHolder) : super(liteMessageApiHolder) {
        liteMessageApiHolder.liteMessage.let { message ->
            action = message.messageType
            liteMessageApiHolder.litePhoneWithContact?.let { owner = it.toSTWSingleContact(SdkEnvironment.sdkState.context) }
            ownerPhoneNumber = message.senderNumber

            message.messageExtra?.let {
                (JsonSerializer().fromJson(MutableMap::class.java, it) as Map<*, *>).let { messageExtra ->
                    if (messageExtra.containsKey(EXTRA_OLD_CONVERSATION_NAME_TAG))
                        (messageExtra[EXTRA_OLD_CONVERSATION_NAME_TAG] as String?)?.let { oldConversationName = it }
                    if (messageExtra.containsKey(EXTRA_NEW_CONVERSATION_NAME_TAG))
                        (messageExtra[EXTRA_NEW_CONVERSATION_NAME_TAG] as String?)?.let { newConversationName = it }
                }
            }
            impactedSubscriberPhoneNumber = message.impactedUserPhoneNumber

            liteMessageApiHolder.impactedLitePhoneWithContact?.let { impactedSubscriber = it.toSTWSingleContact(SdkEnvironment.sdkState.context) }

            impactedGroupId = message.impactedGroupId

            liteMessageApiHolder.impactedLiteGroup?.let { impactedGroup = STWGroup(it) }
        }
    }

    /**
     * Nullable contacts and groups are checked only when this message's value is non-null, so a
     * null owner here matches any owner on the other side.
     */
    override fun contentEquals(other: STWBaseMessage?): Boolean {
        if (this === other)
            return true
        if (javaClass != other?.javaClass)
            return false
        other as STWServiceMessage

        if (action != other.action)
            return false
        if (ownerPhoneNumber != other.ownerPhoneNumber)
            return false
        if (owner != null) {
            if (!owner!!.contentEquals(other.owner))
                return false
        }
        if (impactedSubscriberPhoneNumber != other.impactedSubscriberPhoneNumber)
            return false
        if (impactedSubscriber != null) {
            if (!impactedSubscriber!!.contentEquals(other.impactedSubscriber))
                return false
        }
        if (impactedGroupId != other.impactedGroupId)
            return false
        if (impactedGroup != null) {
            if (!impactedGroup!!.contentEquals(other.impactedGroup))
                return false
        }
        if (oldConversationName != other.oldConversationName)
            return false
        if (newConversationName != other.newConversationName)
            return false
        // Field checks run first, so a mismatch here returns before the base comparison runs.
        return super.contentEquals(other)
    }

    companion object {

        private const val CLASS_NAME = "STWServiceMessage"

        /**
         * Keys read from the message's JSON extra in both constructors.
         */
        const val EXTRA_OLD_CONVERSATION_NAME_TAG = "OldConvName"

        const val EXTRA_NEW_CONVERSATION_NAME_TAG = "NewConvName"
    }
}
