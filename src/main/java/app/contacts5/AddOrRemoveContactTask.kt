/*
 * Adds or removes a contact through ContactUseCase while driving the view model's loading flag and
 * UI event channel. run sets isLoading to true before the call, and every branch of the result
 * sets it back to false, so the flag drops whatever the outcome. Events are sent from launches on
 * the view model's scope, so run may return before the event is delivered.
 */
package app.contacts5

import android.content.Context
import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt
import app.contact2.ContactUseCase
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AddOrRemoveContactTask(val context2: Context, val contact2: STWContact, val viewModel: ContactListViewModel3) {

    suspend fun run() {
        viewModel.isLoading.update { true }

        // Add or remove the contact
        val apiResult = ContactUseCase.addOrRemoveContact(context2, contact2)
        var stringRes: Int
        when (apiResult) {
            is ApiResult.Success -> {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactListViewModel", "addOrRemoveContact"), "CONTACT", " ApiResult.Success")
                viewModel.isLoading.update { false }
                viewModel.viewModelScope.launch {
                    viewModel.uiEvents.send(ContactSuccessEvent)
                }
            }
            is ApiResult.Error -> {
                STWLoggerHelper.LOGGER.e(Pair.create("ContactListViewModel", "addOrRemoveContact"), "CONTACT", " ApiResult.Error ${apiResult.error?.code}")
                // The generic error text is the default, and only MAX_LIMIT_REACHED replaces it
                // with the firm-limit message. For example, any other code or a null error shows
                // R.string.error.
                stringRes = R.string.error
                if(apiResult.error?.code == ContactErrorKt.ErrorCode.MAX_LIMIT_REACHED) stringRes = R.string.error_contact_firm_limit_reached
                viewModel.isLoading.update { false }
                viewModel.viewModelScope.launch {
                    viewModel.uiEvents.send(ContactInsertionError(stringRes))
                }
            }
            // No result (no contact to act on): only the loading flag is cleared.
            null -> viewModel.isLoading.update { false }
        }

    }

}
