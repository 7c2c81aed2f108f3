/*
 * Looks up a contact by international phone number on the caller's dispatcher, then passes the
 * result, which may be null, to callback on the main dispatcher.
 */
package app.contacts5

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadContactByPhoneNumber(
    context: Context,
    phoneNumber: String,
    callback: (STWSingleContact?) -> Unit
) {
    var stwContact = STWContactApi.getContactByInternationalPhoneNumber(
        context,
        phoneNumber
    )
    withContext(Dispatchers.Main) { callback(stwContact) }
}
