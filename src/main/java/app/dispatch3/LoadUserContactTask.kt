/*
 * Finds the contact that matches the account's own phone number and passes it to the dispatcher
 * callback. When no user phone is stored, the lookup is skipped and the callback gets null.
 */
package app.dispatch3

import android.content.Context
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadUserContactTask(
    private val context: Context,
    private val dispatcher: suspend (ContactItem?) -> Unit
) {

    suspend fun run() {
        val phoneItem: PhoneItem? = STWAccountSettings.getInstance().getUserPhone(context)
        var loadItem: ContactItem? = null
        if (phoneItem != null) {
            loadItem = STWContactManager.getInstance().getSingleContactByPhoneItem(
                context,
                phoneItem
            )
        }
        // The lookup runs on the caller's dispatcher, and only the callback moves to Main, where
        // it can touch UI state.
        withContext(Dispatchers.Main) {
            dispatcher(
                loadItem
            )
        }
    }
}
