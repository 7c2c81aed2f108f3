/*
 * Wraps a LiteMessageSearchApiHolder in a new STWConversation by passing it to the constructor; it
 * is invoked as an extension operator from this class's scope.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import app.data.entity.LiteMessageSearchApiHolder
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

class ConversationFromSearchFetcher {
    suspend operator fun LiteMessageSearchApiHolder.invoke(): STWConversation {

        val stwConversation = STWConversation(this)

        return stwConversation
    }
}
