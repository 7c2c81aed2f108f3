/*
 * Builds an STWConversation from a LiteMessageSearchApiHolder through its constructor; as a member
 * extension operator, callers need this class in scope.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import app.data.entity.LiteMessageSearchApiHolder
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

class ConversationFromSearchCollector {
    suspend operator fun LiteMessageSearchApiHolder.invoke(): STWConversation {

        val stwConversation = STWConversation(this)

        return stwConversation
    }
}
