/*
 * Builds an STWConversation from a ThreadApiHolder by passing the receiver to the constructor; it
 * is invoked as an extension operator from this class's scope.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import app.data.entity.ThreadApiHolder
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

class ConversationFromThreadMapper {
    suspend operator fun ThreadApiHolder.invoke(): STWConversation {

        val stwConversation = STWConversation(this)

        return stwConversation
    }
}
