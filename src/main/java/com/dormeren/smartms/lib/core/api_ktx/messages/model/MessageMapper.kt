/*
 * Turns an in-memory message item into a MessageEntity row for storage. One call reads the raw
 * messageType again for each column and casts the item to the subclass that carries that field:
 * SmsMessage, MmsMessage, MgmMessage, VoipMessage, BaseSystemMessage or ServiceMessage. A column
 * that the type lacks gets null, or 0 for callCount, hidden and deletedType. Boolean flags become
 * 1 or 0, and numeric fields go through toLong to fit the constructor's parameters.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import app.data.entity.MessageEntity
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.BaseSystemMessage
import com.dormeren.smartms.lib.core.data.item.MgmMessage
import com.dormeren.smartms.lib.core.data.item.MmsMessage
import com.dormeren.smartms.lib.core.data.item.ServiceMessage
import com.dormeren.smartms.lib.core.data.item.SmsMessage
import com.dormeren.smartms.lib.core.data.item.VoipMessage

/**
 * Holds no state, so toMessageEntity depends only on its argument.
 */
object MessageMapper {
    // Raw message types used here: 0 SMS, 1 MMS, 2 MGM, 15 VoIP, anything else a service message
    fun toMessageEntity(messageItem: BaseMessage?): MessageEntity? {
        // The return inside this inline let exits toMessageEntity itself, so a non-null item never
        // reaches the final return null.
        messageItem?.let {
            // Each cast below relies on messageType matching the runtime class: for example, an
            // item with type 2 that is not an MgmMessage throws ClassCastException, and any code
            // outside 0, 1, 2 and 15 must be a ServiceMessage.
            return MessageEntity(
                    systemMessageId = if (messageItem.messageType == 0 || messageItem.messageType == 1) (messageItem as BaseSystemMessage).systemId?.toInt() else null,
                    refThreadId = messageItem.threadId?.toInt(),
                    refAttachmentId = if (messageItem.messageType == 2) (messageItem as MgmMessage).attachmentId?.toInt() else null,
                    sub = if (messageItem.messageType == 1) (messageItem as MmsMessage).sub else null,
                    body = when (messageItem.messageType) {
                        0 -> (messageItem as SmsMessage).body
                        // For MMS the body column is null, and sub is its only MmsMessage-specific
                        // column.
                        1 -> null
                        2 -> (messageItem as MgmMessage).body
                        // VoIP rows keep no body; their data goes into voipBoxType and callCount
                        // instead.
                        15 -> null
                        else -> (messageItem as ServiceMessage).body
                    },
                    boxType = messageItem.boxType.toLong(),
                    localDate = messageItem.localDate.orEmpty(),
                    serverDate = messageItem.serverDate,
                    fallbackUuid = messageItem.fallbackUuid,
                    messageType = messageItem.messageType.toLong(),
                    read = if (messageItem.isRead) 1 else 0,
                    forward = if(messageItem.isForwarded) 1 else 0,
                    uuid = messageItem.uuid,
                    hidden = if (
                        when (messageItem.messageType) {
                            0 -> (messageItem as SmsMessage).isHidden
                            // MMS and VoIP have no hidden flag, so they are always stored with
                            // hidden set to 0.
                            1 -> false
                            2 -> (messageItem as MgmMessage).isHidden
                            15 -> false
                            else -> (messageItem as ServiceMessage).isHidden
                        }
                    ) 1 else 0,
                    voipBoxType = if (messageItem.messageType == 15) {
                        (messageItem as VoipMessage).voipBoxType.toLong()
                    } else null,
                    groupAddedUsers = if (messageItem.messageType == 2) (messageItem as MgmMessage).addedUsers else null,
                    callCount = if (messageItem.messageType == 15) {
                        (messageItem as VoipMessage).callCount
                    } else 0,
                    serverMessageId = messageItem.serverMessageId?.toLong(),
                    emergencyAlertLevel = when (messageItem.messageType) {
                        // SMS, MMS and VoIP rows leave the alert level null, while MGM and service
                        // items always get a number.
                        0, 1 -> null
                        2 -> (messageItem as MgmMessage).emergencyAlertLevel.toLong()
                        15 -> null
                        else -> (messageItem as ServiceMessage).emergencyAlertLevel.toLong()
                    },
                    wasEmergencyAlertAcknowledged = if (messageItem.messageType == 2) (messageItem as MgmMessage).wasEmergencyAlertAcknowledged.toLong() else null,
                    hideReason = if (messageItem.messageType == 2) (messageItem as MgmMessage).hideReason.toLong() else null,
                    bearer = messageItem.bearer.toLong(),
                    messageSubtype = messageItem.messageSubType.toLong(),
                    localizedContent = if (messageItem.messageType == 2) (messageItem as MgmMessage).localizedContent else null,
                    requiresAck = if (messageItem.messageType == 2) {
                        // Tri-state column: null for anything but MGM, otherwise 1L or 0L, so a
                        // non-MGM row can be told apart from an MGM message whose flag is false.
                        if ((messageItem as MgmMessage).isRequiresAck) {
                            1L
                        } else 0L
                    } else null,
                    deviceTiltAngle = if (messageItem.messageType == 2) (messageItem as MgmMessage).deviceTiltAngle.toLong() else null,
                    messageExtra = messageItem.extra,
                    requestReadReceipt = if (messageItem.messageType == 2) {
                        // Same null, 1L or 0L scheme as requiresAck.
                        if ((messageItem as MgmMessage).isRequestReadReceipt) {
                            1L
                        } else 0L
                    } else null,
                    singleRecipients = messageItem.singleRecipients,
                    groupRecipients = messageItem.groupRecipients,
                    callSessionId = if (messageItem.messageType == 2) (messageItem as MgmMessage).callSessionId else null,
                    ackSent = if (messageItem.messageType == 2) {
                        // Same null, 1L or 0L scheme; only MGM messages record whether an
                        // acknowledgement was sent.
                        if ((messageItem as MgmMessage).isAckSent) {
                            1L
                        } else 0L
                    } else null,
                    senderNumber = messageItem.senderNumber,
                    impactedUserPhoneNumber = if (messageItem.messageType !in listOf(0, 1, 2, 15)) {
                        (messageItem as ServiceMessage).impactedUserNumber
                    } else null,
                    impactedGroupId = if (messageItem.messageType !in listOf(0, 1, 2, 15)) {
                        (messageItem as ServiceMessage).impactedGroupId.toLong()
                    } else null,
                    deletedType = if (messageItem.messageType == 2 && (messageItem as MgmMessage).isDeletedBySender) {
                        // The values 1 and 0 equal MessageDeleteType DELETE_FOR_EVERYONE and
                        // NOT_DELETED. The && evaluates left to right, so the MgmMessage cast runs
                        // only when the type is 2.
                        1
                    } else 0,
                ).apply {
                    messageItem.id?.let {
                        if (it.isNotEmpty()) {
                            retryCount = messageItem.id?.toInt()
                        }
                    }
                }
        }
        // Reached only when messageItem is null.
        return null
    }
}
