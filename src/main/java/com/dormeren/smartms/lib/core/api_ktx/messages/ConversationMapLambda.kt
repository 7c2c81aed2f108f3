/*
 * Suspending mapper that wraps one ThreadApiHolder in an STWConversation. The search collector
 * passes it to PagingData.map so that each paged thread becomes a conversation.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import app.data.entity.ThreadApiHolder

class ConversationMapLambda : suspend (ThreadApiHolder) -> STWConversation {

    override suspend fun invoke(thread: ThreadApiHolder): STWConversation {
        return STWConversation(thread)
    }
}
