package app.upload

import android.content.Context
import app.async.tasks.ConversationLoader
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import kotlinx.coroutines.Dispatchers
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import kotlinx.coroutines.withContext

class ContactCallCoroutine(private val text: String, private val context: Context) {
    /**
     * Stores [text] as the e-mail of the user's own contact, if there is one.
     */
    suspend fun updateMyContactEmail() {
        // If there is no own contact, nothing is changed or saved.
        STWContactApi.getMyContact(context)?.run {
            email = text
            // The e-mail is set on the contact first so that the saved copy carries the new value.
            ContactDataProviderKt.saveSingleContact(context, this)
            return
        } ?: return
    }

    /**
     * Looks up the call for [text] and runs the worker for its thread.
     *
     * @return the worker's result, or null when there is no call or thread
     */
    suspend fun startCallContinuation(): Any? {
        // The same text is passed as both lookup arguments. A missing call or thread returns null
        // before any worker is created. Kind 8 loads the STWConversation of the thread.
        val threadId = VoipSessionManager.getInstance().retrieveVCall(text, text)?.threadId ?: return null
        return withContext(Dispatchers.IO, ConversationLoader(threadId.toInt(), context))
    }

}
