/*
 * Suspending mapper that builds an STWConversation from one ThreadApiHolder. It does the same
 * conversion as ConversationMapLambda and holds no state.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import app.data.entity.ThreadApiHolder

class ConversationMapperLambda : suspend (ThreadApiHolder) -> STWConversation {

    override suspend fun invoke(thread: ThreadApiHolder): STWConversation {
        return STWConversation(thread)
    }
}
