/*
 * For one message entity, fetches attachment info only when its type is 2, then drops it from the
 * sending list.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import app.data.entity.MessageEntity
import android.content.Context
import attachment.AttachmentEntity
import manager.MessageSenderProvider

fun Context.deleteListOfMessage_2(messageEntity: MessageEntity) {
    if (messageEntity.messageType == 2L)
        AttachmentEntity.get().getAttachmentInfos(this, messageEntity.messageSwId)
    // Every message reaches this step, keyed by its id as a string.
    MessageSenderProvider.get().removeMessageFromListSending(messageEntity.messageId.toString())
}
