/*
 * Tells the request's attachment callback that loading has started, doing nothing when no callback
 * is set.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import app.messaging2.MessagingRepository2

internal suspend fun MessagingRepository2.prepareAttachmentForUpload(messageRequest: MessageRequest) {
    messageRequest.attachmentCallback?.loading()
}
