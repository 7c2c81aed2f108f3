package com.dormeren.smartms.lib.core.api_ktx.messages.model

import app.data.entity.LiteMessageApiHolder
import app.data.entity.MessageApiHolder
import com.dormeren.smartms.lib.core.api_ktx.contact.model.toSTWSingleContact
import app.util6.toSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.AttachmentMapper
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import core.SdkEnvironment

/**
 * Base text message; subclasses call these constructors first and then replace messageType.
 */
open class STWMGMMessage : STWBaseMessage {

    /**
     * The body of the message
     */
    var body: String? = null

    /**
     * The localized body of the message
     */
    var localizedBody: String? = null

    /**
     * A uuid for the message
     */
    var uuid: String? = null

    /**
     * The draft status of the message
     */
    var isDraft: Boolean = false

    /**
     * The attachment of the message
     */
    var attachment: STWBaseAttachment? = null

    /**
     * The attachment id of the message, could be useful is the attachment is null
     */
    var attachmentId: Int? = null

    /**
     * The status of the message
     */
    var status: Int? = null

    /**
     * True if the message requires an ack, default false
     */
    var isAckRequired: Boolean = false

    /**
     * True if the ack has been sent, default false
     */
    var isAckSent: Boolean = false

    /**
     * True if the message is deleted by the sender
     */
    var isDeletedBySender: Boolean = false

    /**
     * The sender
     */
    var sender: STWSingleContact? = null

    /**
     * The sender phone number: could be useful if the sender is null
     */
    var senderPhoneNumber: String? = null

    /**
     * The server id of the message
     */
    var serverId: Long? = null

    /**
     * The flag that indicates that this message is read
     */
    var isRead: Boolean = false

    /**
     * The flag that indicates that this message is forwarded
     */

    var isForwarded: Boolean = false
    constructor() : super() {
        this.messageType = 1
    }

    constructor(messageApiHolder: MessageApiHolder) : super(messageApiHolder) {
        this.messageType = 1
        fromMsg(messageApiHolder)
    }

    constructor(liteMessageApiHolder: LiteMessageApiHolder) : super(liteMessageApiHolder) {
        this.messageType = 1
        fromMsg(liteMessageApiHolder)
    }

    /**
     * Maps the full entity; boxType read in the condition is the inherited field set by the super
     * constructor, while the branch below shadows it with the entity's boxType.
     */
    private fun fromMsg(messageApiHolder: MessageApiHolder) {
        val mgmMessage = messageApiHolder.messageEntity
        body = mgmMessage.body
        localizedBody = mgmMessage.localizedContent
        attachment = AttachmentMapper.toSTWAttachment(messageApiHolder)
        // attachmentId mirrors the mapped attachment, so it is null whenever no attachment could
        // be built.
        attachmentId = if (attachment != null) attachment?.attachmentId else null
        // Every box type except 1 is treated as received: the sender is resolved and draft and
        // status are left at their defaults.
        if (boxType == null || boxType != 1) {
            val phoneWithContact = messageApiHolder.phoneWithContact
            if (phoneWithContact != null) {
                sender = phoneWithContact.toSingleContact(SdkEnvironment.sdkState.context)
            }
            // Kept even when the sender contact resolves, so callers can fall back to the raw
            // number.
            senderPhoneNumber = mgmMessage.senderNumber
        } else {
            // Draft flag and status come from the entity's box type
            val boxType = mgmMessage.boxType
            // Box type 3 only sets the draft flag and leaves status null; 4 and any unlisted value
            // fall to status 2.
            when (boxType) {
                3L -> {
                    isDraft = true
                }
                5L -> {
                    status = 3
                }
                6L -> {
                    status = 1
                }
                7L -> {
                    status = 4
                }
                8L -> {
                    status = 5
                }
                9L -> {
                    status = 6
                }
                10L -> {
                    status = 7
                }
                11L -> {
                    status = 8
                }
                else -> {
                    status = 2
                }
            }
        }
        uuid = mgmMessage.uuid
        serverId = mgmMessage.serverMessageId
        // A null ackSent counts as not sent.
        isAckSent = mgmMessage.ackSent != null && mgmMessage.ackSent == 1L
        isRead = mgmMessage.read == 1L
        isForwarded = mgmMessage.forward == 1L
        isDeletedBySender = mgmMessage.deletedType == 1
        // Requires the deletedType check above to run first: a message deleted by the sender never
        // reports an ack as required.
        isAckRequired = mgmMessage.requiresAck != null && mgmMessage.requiresAck == 1L && !isDeletedBySender
    }

    override fun contentEquals(other: STWBaseMessage?): Boolean {
        if (this === other) return true
        // Uses the runtime class, so an MGM message and an emergency MGM message never compare
        // equal here.
        if (javaClass != other?.javaClass) return false
        other as STWMGMMessage
        if (senderPhoneNumber != other.senderPhoneNumber) return false
        if (attachmentId != other.attachmentId) return false
        // Attachment and sender are only checked when set on this side, so comparing with a null
        // attachment or sender on this side always passes that step.
        if (attachment != null) {
            if (attachment?.contentEquals(other.attachment) == false) return false
        }
        if (body != other.body) return false
        if (localizedBody != other.localizedBody) return false
        if (isDraft != other.isDraft) return false
        if (isRead != other.isRead) return false
        if (isForwarded != other.isForwarded) return false
        if (status != other.status) return false
        if (uuid != other.uuid) return false
        if(serverId != other.serverId) return false
        if (isAckRequired != other.isAckRequired) return false
        if (isAckSent != other.isAckSent) return false
        if (sender != null) {
            if (sender?.contentEquals(other.sender) == false) return false
        }
        if (isDeletedBySender != other.isDeletedBySender) return false
        return super.contentEquals(other)
    }

    /**
     * Lite mapping sets fewer fields: uuid, serverId, forward, ack sent and ack required keep
     * their defaults, so content compares unequal with a full mapping of the same message.
     */
    private fun fromMsg(liteMessageApiHolder: LiteMessageApiHolder) {
        val mgmMessage = liteMessageApiHolder.liteMessage
        body = mgmMessage.body
        localizedBody = mgmMessage.localizedContent
        attachment = AttachmentMapper.toSTWAttachment(liteMessageApiHolder)
        attachmentId = if (attachment != null) attachment?.attachmentId else null
        if (boxType == null || boxType != 1) {
            val phoneWithContact = liteMessageApiHolder.litePhoneWithContact
            if (phoneWithContact != null) {
                sender = phoneWithContact.toSTWSingleContact(SdkEnvironment.sdkState.context)
            }
            senderPhoneNumber = mgmMessage.senderNumber
        } else {
            // Draft flag and status come from the entity's box type
            val boxType = mgmMessage.boxType
            when (boxType) {
                3L -> {
                    isDraft = true
                }
                5L -> {
                    status = 3
                }
                6L -> {
                    status = 1
                }
                7L -> {
                    status = 4
                }
                8L -> {
                    status = 5
                }
                9L -> {
                    status = 6
                }
                10L -> {
                    status = 7
                }
                11L -> {
                    status = 8
                }
                else -> {
                    status = 2
                }
            }
        }
        isRead = mgmMessage.read == 1L
        isDeletedBySender = mgmMessage.deletedType == 1
    }


}
