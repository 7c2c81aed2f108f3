/*
 * Turns a LiteThreadApiHolder into an STWConversation through that class's constructor; as a
 * member extension operator, it is called with this class in scope.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import app.data.entity.LiteThreadApiHolder
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

class ConversationFromLiteThreadMapper {
    suspend operator fun LiteThreadApiHolder.invoke(): STWConversation {

        val stwConversation = STWConversation(this)

        return stwConversation
    }
}
