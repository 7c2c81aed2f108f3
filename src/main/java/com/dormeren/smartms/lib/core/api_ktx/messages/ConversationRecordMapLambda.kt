/*
 * Suspending mapper that builds an STWConversation from a LiteThreadApiHolder rather than a
 * ThreadApiHolder. It relies on an STWConversation constructor for that type and holds no state.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import app.data.entity.LiteThreadApiHolder

class ConversationRecordMapLambda : suspend (LiteThreadApiHolder) -> STWConversation {

    override suspend fun invoke(thread: LiteThreadApiHolder): STWConversation {
        return STWConversation(thread)
    }
}
