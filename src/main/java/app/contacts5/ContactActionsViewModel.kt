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
import androidx.lifecycle.LifecycleOwner
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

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
     * Whether the screen shows its call block (the call options button and the push-to-talk
     * button): at least one of the call kinds behind them is allowed - free call, cellular call,
     * call out or walkie-talkie. Starts false until the feature flags are read.
     */
    val isCallOptionAllowed: StateFlow<Boolean> by lazy {
        combine(
            STWCallApi.getAllowedFeaturesAsFlow("free.call.voip.feature.allowed", viewModelScope) { addDisposable(it) },
            STWCallApi.getAllowedFeaturesAsFlow("cellular.call.voip.feature.allowed", viewModelScope) { addDisposable(it) },
            STWCallApi.getAllowedFeaturesAsFlow("call.out.voip.feature.allowed", viewModelScope) { addDisposable(it) },
            STWCallApi.getAllowedFeaturesAsFlow("walkies.talkies.voip.feature.allowed", viewModelScope) { addDisposable(it) }
        ) { freeCall, cellularCall, callOut, walkieTalkie ->
            freeCall || cellularCall || callOut || walkieTalkie
        }.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    }

    /**
     * Reads the subscriber's details from the server (refreshed only when the last update is old
     * enough): [onUserFound] gets them, [onFailed] runs when the request fails or returns nothing.
     */
    suspend fun loadUserSubscriberDetails(
        internationalNumber: String,
        onFailed: () -> Unit,
        onUserFound: (STWSubscriberDetails) -> Unit
    ) {
        val result = STWContactApi.getSubscriberRemoteUpdate(MainApplication.context, internationalNumber)
        val details = (result as? ApiResult.Success)?.data
        if (details != null) onUserFound(details) else onFailed()
    }

    /**
     * Follows the stored details of the subscriber with [internationalNumber] while [owner] is
     * alive: every change (its availability among others) goes to [onChange].
     */
    fun subscribeForDisconnectedUserAvailabilityChanges(
        owner: LifecycleOwner,
        internationalNumber: String,
        onChange: (STWSubscriberDetails?) -> Unit
    ) {
        STWContactApi.getSubscriberDetailsByNumber(MainApplication.context, internationalNumber)
            .observe(owner) { onChange(it) }
    }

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
