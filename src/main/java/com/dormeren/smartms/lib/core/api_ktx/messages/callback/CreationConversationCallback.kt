/*
 * Callback that gets a nullable conversation id through completion and MessagingError failures
 * through ErrorListener.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.callback

import com.dormeren.smartms.lib.core.api_ktx.ErrorListener
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError

interface CreationConversationCallback : ErrorListener<MessagingError> {
    fun completion(conversationId: Int?)
}
