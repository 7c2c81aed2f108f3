package app.contacts5

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class ContactActionsViewModel : BaseViewModel() {

    /**
     * Toggles the contact's favorite state; the callback runs on the main thread only after a
     * successful update, and is skipped on error.
     */
    fun addOrRemoveContact(
        context: Context,
        stwContact: STWContact,
        callback: ((Any?) -> Unit)?,
    ) {
        viewModelScope.launch {
            val result = STWContactApi.updateFavoriteContact(context, stwContact)
            if (result is ApiResult.Success && callback != null) {
                withContext(Dispatchers.Main) {
                    callback(result.data)
                }
            }
        }
    }

    /**
     * Unlike addOrRemoveContact, the callback always runs on the main thread, receiving null when
     * the lookup fails.
     */
    fun addContacts(
        context: Context,
        identifiers: Array<String>?,
        callback: ((List<STWContact>?) -> Unit)?,
    ) {
        viewModelScope.launch {
            val result = STWContactApi.getDirectoryContactsByID(context, identifiers)
            val contacts: List<STWContact>? =
                if (result is ApiResult.Success) result.data else null
            if (callback != null) {
                withContext(Dispatchers.Main) {
                    callback(contacts)
                }
            }
        }
    }
}
