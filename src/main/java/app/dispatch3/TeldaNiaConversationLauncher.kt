package app.dispatch3

import android.content.Context
import app.call4.ConversationParams
import app.call4.CallSessionFactory
import app.teldania.TeldaNiaUIBuilder
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

/**
 * The ref's element is cast unchecked; a non-list value fails here with a cast exception, while
 * null passes through.
 */
suspend fun teldaNiaConversationLauncher(conversationRef: kotlin.jvm.internal.Ref.ObjectRef<*>, conversation: STWConversation, isDraftPresent: Boolean, context: Context) {
    val conversationParams = ConversationParams(
        teldaNiaType = 6,
        contactsId = conversationRef.element as List<String>?,
        conversation = conversation,
        isDraftPresent = isDraftPresent
    )
    // The draft flag travels with the type 6 request into the session.
    CallSessionFactory.createCallSession(context, conversationParams, TeldaNiaUIBuilder.build(), null)
}
