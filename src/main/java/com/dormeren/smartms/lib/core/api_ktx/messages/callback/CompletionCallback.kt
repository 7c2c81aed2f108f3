/*
 * Callback that gets a nullable message id through completion and MessagingError failures through
 * ErrorListener.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.callback

import com.dormeren.smartms.lib.core.api_ktx.ErrorListener
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError

interface CompletionCallback : ErrorListener<MessagingError> {
    fun completion(messageId: Int?)
}
