/*
 * Maps a LiteMessageSearchApiHolder to an STWConversation via the constructor; as a member
 * extension operator, it needs this class in scope to be invoked.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import app.data.entity.LiteMessageSearchApiHolder
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

class ConversationFromSearchMapper {
    suspend operator fun LiteMessageSearchApiHolder.invoke(): STWConversation {

        val stwConversation = STWConversation(this)

        return stwConversation
    }
}
