/*
 * Turns a ThreadApiHolder into an STWConversation via its constructor; as a member extension
 * operator, it is called with this class in scope.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import app.data.entity.ThreadApiHolder
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

class ConversationFromThreadCollector {
    suspend operator fun ThreadApiHolder.invoke(): STWConversation {

        val stwConversation = STWConversation(this)

        return stwConversation
    }
}
