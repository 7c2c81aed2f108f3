package com.dormeren.smartms.contact.viewModel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.util.PhoneNumberHelper
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.regex.Pattern

/**
 * View model of InviteExternalUserActivity: the send methods the invitation may use, the
 * preselected contacts loaded from their ids (ContactsFromIdsLoader), the check of the typed
 * number and the guest invitation itself (InviteGuestAction).
 */
class InviteExternalUserViewModel : BaseViewModel() {

    /** The send methods allowed for the invitation: (SMS sending enabled, email sending enabled). */
    val liveData = MutableLiveData<kotlin.Pair<Boolean, Boolean>>()

    /** Loads the contacts of [contactIds] off the main thread and hands the list back on it. */
    fun loadContactsById(context: Context, contactIds: IntArray?, onContactLoaded: (List<STWContact?>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            ContactsFromIdsLoader({ contacts ->
                viewModelScope.launch(Dispatchers.Main) { onContactLoaded(contacts) }
            }, contactIds, context).load()
        }
    }

    /** Sends the guest invitation; the result reaches [inviteGuestResult] on the main thread. */
    fun inviteExternalUser(
        context: Context,
        phoneNumber: String,
        firstName: String,
        lastName: String,
        email: String?,
        details: String,
        contacts: List<*>,
        sendMethod: Int,
        inviteGuestResult: ((ApiResult<STWContact>) -> Unit)?
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            InviteGuestAction(
                context, phoneNumber, firstName, lastName, email, details,
                contacts.filterIsInstance<STWContact>(), sendMethod, inviteGuestResult
            ).load()
        }
    }

    /**
     * Checks the typed identifier as the send button does: a valid phone number when the account
     * uses phone numbers, else up to 30 digits with an optional leading "+". An invalid one is
     * reported to [onInvalid], told whether it is an identifier other than a phone number.
     */
    fun validatePhoneNumber(context: Context, phoneNumber: String?, onInvalid: (Boolean) -> Unit) {
        val usePhoneNumbers = STWAccountManager.getInstance().usePhoneNumbers(context)
        val isValid = !phoneNumber.isNullOrEmpty() &&
                (if (usePhoneNumbers) PhoneNumberHelper.isValidPhoneNumber(context, phoneNumber)
                else Pattern.compile("^(\\+)?\\d(?: ?\\d){0,29}$").matcher(phoneNumber).matches())
        if (!isValid) onInvalid(!usePhoneNumbers)
    }
}
