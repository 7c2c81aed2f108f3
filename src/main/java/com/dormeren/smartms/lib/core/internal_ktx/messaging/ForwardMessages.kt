/*
 * Forwards the listed message ids with a nullable conversationId by delegating to the repository,
 * along with the completion callback and a progress function.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import app.messaging2.MessagingRepository2

internal suspend fun forwardMessages(
    context: Context,
    conversationId: Int?,
    messages: List<Int>,
    callback: CompletionCallback,
    progressChanged: (sent: Int, total: Int, progress: Int) -> Unit
) {
    // Because generics are erased, the cast changes only the static type the repository expects,
    // and the same lambda is passed.
    @Suppress("UNCHECKED_CAST")
    MessagingRepository2.forwardMessages(context, conversationId, messages, callback, progressChanged as Function3<Any?, Any?, Any?, Any?>)
}
