/*
 * Receives the outcome of a messaging operation that marks a conversation's messages as read, and
 * only logs it: a warning on error, a debug line on success, both tagged ThreadViewModel under
 * MESSAGE.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.Error
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError

/**
 * Holds no state, so one instance can serve many operations.
 */
class MarkAsReadOperationListener : OperationListener<MessagingError> {
    /**
     * The error argument is not read, so the log entry carries no cause.
     */
    override fun error(error: Error) {
        STWLoggerHelper.LOGGER.w(
            Pair.create("ThreadViewModel", "onError"),
            "MESSAGE",
            "task Read All Message Conversation Task --> onError"
        )
    }

    override fun success() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ThreadViewModel", "onCompletion"),
            "MESSAGE",
            "task Read All Message Conversation Task --> onCompletion"
        )
    }
}
