package com.dormeren.smartms.lib.core.api_ktx.messages

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import app.data.entity.LiteMessageSearchApiHolder

/**
 * Wraps the stored conversation data into an [STWConversation].
 */
internal val conversationCreationLambda: suspend (LiteMessageSearchApiHolder) -> STWConversation = {
    STWConversation(it)
}
