/*
 * Creates an STWConversation from a LiteMessageSearchApiHolder by handing the receiver to its
 * constructor; it is called as an extension operator within this class's scope.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import app.data.entity.LiteMessageSearchApiHolder
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

class ConversationFromSearchLoader {
    suspend operator fun LiteMessageSearchApiHolder.invoke(): STWConversation {

        val stwConversation = STWConversation(this)

        return stwConversation
    }
}
