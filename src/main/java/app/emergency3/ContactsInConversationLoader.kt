package app.emergency3

import android.content.Context
import app.dispatch2.AlertNotificationCancelTask
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import geolocation.util.GeolocationIntentUtil
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContactsInConversationLoader(private val viewModel: ReceiveEmergencyViewModel, private val context: Context, private val callback: AlertNotificationCancelTask) {
    /**
     * Method to load all contacts in a conversation
     * update the UI with the contact
     */

    suspend fun load() {
        val threadId = viewModel.uiState.threadId
        // With no thread id the contacts query is skipped and updateContacts is still called, with
        // a null response and null thread id.
        val response = threadId?.let { threadId ->
            STWMessagesApi.getContactsInConversation(context, threadId)
        }
        val dispatcher = Dispatchers.Main
        // The contacts are queried on the caller's dispatcher; only the update step runs on the
        // main thread.
        withContext(dispatcher) {
            updateContacts(response,context,threadId,callback)
        }
    }

    /**
     * Opens the "where are you" map on the conversation's contacts, then runs the callback (the
     * activity's follow-up once the map is shown).
     */
    private fun updateContacts(contacts: List<STWContact?>?, context: Context, threadId: Int?, callback: AlertNotificationCancelTask) {
        GeolocationIntentUtil.showWhereAreYouMap(context, contacts.orEmpty(), threadId)
        callback.invoke()
    }

}
