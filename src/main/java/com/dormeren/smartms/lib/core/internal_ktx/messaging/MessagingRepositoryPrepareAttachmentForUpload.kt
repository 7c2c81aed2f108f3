package com.dormeren.smartms.lib.core.internal_ktx.messaging

import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest

/**
 * Only signals loading to the attachment callback.
 */
internal suspend fun MessagingRepository.prepareAttachmentForUpload(messageRequest: MessageRequest) {
    messageRequest.attachmentCallback.loading()
}
