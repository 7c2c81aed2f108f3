package app.contacts5

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriberDetails
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class ContactActionsViewModel : BaseViewModel() {

    /** The subscriber details the contact detail screen shows (it posts them once loaded). */
    val contact = MutableLiveData<STWSubscriberDetails?>()

    /** Feature flags of the detail screen: each read builds a new flow whose subscription the view model disposes. */
    val isDisconnectedUserVisibilityAllowed: StateFlow<Boolean>
        get() = STWContactApi.getAllowedFeaturesAsFlow("contact.feature.disconnected-user.visibility.allowed", viewModelScope) { addDisposable(it) }

    val isDispatcherAllowed: StateFlow<Boolean>
        get() = STWGeolocationApi.getAllowedFeaturesAsFlow("geolocation.feature.is.dispatcher.allowed", viewModelScope) { addDisposable(it) }

    val isUserAvailabilityAllowed: StateFlow<Boolean>
        get() = STWAccountManagerKt.getAllowedFeaturesAsFlow("account.feature.user.availability.allowed", viewModelScope) { addDisposable(it) }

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
