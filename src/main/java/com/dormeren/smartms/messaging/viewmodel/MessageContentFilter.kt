/*
 * Decides whether a message stays in the list: only MGM messages with no attachment, a blank body
 * and no deleted-by-sender flag are dropped.
 */
package com.dormeren.smartms.messaging.viewmodel

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage

internal class MessageContentFilter {
    suspend operator fun invoke(message: STWBaseMessage): Boolean {
        val mgmMessage = message as? STWMGMMessage
        return (mgmMessage == null) || mgmMessage.attachment != null || !(mgmMessage.body.isNullOrBlank() && !mgmMessage.isDeletedBySender)
    }
}
