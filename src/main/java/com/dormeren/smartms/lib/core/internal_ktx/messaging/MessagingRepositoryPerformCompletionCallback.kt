/*
 * Forwards a message id, which may be null, to an optional completion callback; a null callback
 * does nothing.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import app.messaging2.MessagingRepository2

internal suspend fun MessagingRepository2.performCompletionCallback(callback: CompletionCallback?, messageId: Int?) {
    callback?.completion(messageId)
}
