/*
 * Behaves the same as sendMessageBlock2 by handing the request and context unchanged to
 * MessagingRepository2.sendMessage.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import kotlinx.coroutines.CoroutineScope
import app.messaging2.MessagingRepository2

internal suspend fun CoroutineScope.sendMessageBlock4(
    context: Context,
    request: MessageRequest
) {
    // Nothing is caught here, so repository failures go straight to the caller.
    MessagingRepository2.sendMessage(
        context,
        request
    )
}
