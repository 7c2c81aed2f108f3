/*
 * Supplies a CompletionCallback for draft handling whose two methods only write debug log lines
 * tagged handleDraftMessage. Neither method changes any state or reports anything further.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError

private class HandleDraftMessageCallback : CompletionCallback {
    /**
     * A null messageId shows up in the log as the text null, from the string template.
     */
    override fun completion(messageId: Int?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "MessageActivityViewModel",
                "handleDraftMessage"
            ), "MESSAGE", "completion with messageId = $messageId"
        )
    }

    /**
     * Only the error's message is logged.
     */
    override fun error(error: MessagingError) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "MessageActivityViewModel",
                "handleDraftMessage"
            ),
            "MESSAGE",
            "handle draft message ==> onError - errorMessage = ${error.message}"
        )
    }
}
