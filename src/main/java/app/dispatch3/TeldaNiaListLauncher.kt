package app.dispatch3

import android.content.Context
import app.call4.ConversationParams
import app.call4.CallSessionFactory
import app.teldania.TeldaNiaUIBuilder
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

suspend fun teldaNiaListLauncher(conversationRef: kotlin.jvm.internal.Ref.ObjectRef<*>, conversation: STWConversation, showAvatar: Boolean, showBadge: Boolean, showTimestamp: Boolean, context: Context) {
    // The display flags are mapped onto draft, secret-chars and PTT-incoming fields of the type 4
    // request.
    val params = ConversationParams(
        teldaNiaType = 4,
        contactsId = conversationRef.element as List<String>?,
        conversation = conversation,
        isDraftPresent = showAvatar,
        allowSecretAndRemainingChars = showBadge,
        isPttIncomingInProgress = showTimestamp
    )
    CallSessionFactory.createCallSession(
        context,
        params,
        TeldaNiaUIBuilder.build(),
        null
    )
}
