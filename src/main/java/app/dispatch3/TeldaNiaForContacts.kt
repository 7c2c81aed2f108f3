/*
 * Starts a call session for a list of contacts: builds ConversationParams with kind 3 and that
 * list, then passes them to CallSessionFactory along with the shared TeldaNiaUIBuilder instance.
 */
package app.dispatch3

import android.content.Context
import android.util.Pair
import app.call4.CallSessionFactory
import app.call4.ConversationParams
import app.teldania.TeldaNiaUIBuilder
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import kotlin.jvm.internal.Ref

class TeldaNiaForContacts(private val contactsHolder: List<STWContact>?,
                             private val context: Context) {
    suspend fun start() {
        // The contact list goes in as given, null included; the conversation slot stays null here.
        val callParameters = ConversationParams(3, contactsHolder, null, null,
                false, false, false, false, false, 0)
        // A missing builder is only logged; the session is still created with null as its UI
        // argument.
        if (TeldaNiaUIBuilder.instance == null) {
            STWLoggerHelper.LOGGER.i(Pair.create(
                    "TeldaNiaUIBuilder", "build"),
                    "TeldaNia", "there is no instance of ui call checker"
            )
        }
        CallSessionFactory.createCallSession(context, callParameters, TeldaNiaUIBuilder.instance, null)
    }
}
