/*
 * Passes the message request and Android context straight to MessagingRepository2.sendMessage,
 * with no checks or changes of its own.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import kotlinx.coroutines.CoroutineScope
import app.messaging2.MessagingRepository2

internal suspend fun CoroutineScope.sendMessageBlock2(
    context: Context,
    request: MessageRequest
) {
    // Any exception from the repository call reaches the caller unchanged, since nothing catches
    // it here.
    MessagingRepository2.sendMessage(
        context,
        request
    )
}
