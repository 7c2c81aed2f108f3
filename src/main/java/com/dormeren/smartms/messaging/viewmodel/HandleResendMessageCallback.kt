/*
 * Supplies a CompletionCallback for resending whose two methods only write debug log lines tagged
 * resendMessage, and nothing else is triggered.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError

private class HandleResendMessageCallback : CompletionCallback {
    /**
     * The messageId argument is ignored, so success is logged without it.
     */
    override fun completion(messageId: Int?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "MessageActivityViewModel",
                "resendMessage"
            ),
            "MESSAGE",
            "resend Message ==> onCompletion"
        )
    }

    /**
     * Only the error's message is logged, after an onError marker.
     */
    override fun error(error: MessagingError) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "MessageActivityViewModel",
                "resendMessage"
            ),
            "MESSAGE",
            "resend Message ==> onError - errorMessage = ${error.message}"
        )
    }
}
