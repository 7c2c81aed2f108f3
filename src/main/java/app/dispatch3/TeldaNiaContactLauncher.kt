package app.dispatch3

import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import android.content.Context
import app.call4.ConversationParams
import app.call4.CallSessionFactory
import app.teldania.TeldaNiaUIBuilder
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

suspend fun teldaNiaContactLauncher(contact: STWContact?, displayName: String?, conversation: STWConversation?, anonymousTeldaNia: BaseViewModel, context: Context) {
    // Anonymity is decided when the request is built and is not rechecked afterwards.
    // readOnly is the anonymous flag StartCallAction hands to startFreeCall.
    val conversationParams = ConversationParams(1, contact?.let { listOf(it) }, displayName, conversation,
        false, false, false, false, anonymousTeldaNia.isAnonymousCall(context), 0)
    // The session is created even when contact is null.
    CallSessionFactory.createCallSession(context, conversationParams, TeldaNiaUIBuilder.build(), null)
}
