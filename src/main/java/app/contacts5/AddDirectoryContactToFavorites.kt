/*
 * Adds a directory contact to the favorites through the contact API and reports the outcome to a
 * ContactListViewModel3. The class is itself a suspending function of a CoroutineScope, so a
 * caller can pass it where a launch block is expected; the scope argument goes unused. On success
 * it logs, posts a UI event on the view model's own scope and reloads favorites. On error it logs
 * and posts a message only when the favorite directory limit has been reached.
 */
package app.contacts5

import android.content.Context
import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AddDirectoryContactToFavorites(val context2: Context, val directory: STWContactDirectory, val viewModel: ContactListViewModel3) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (val result = STWContactApi.addDirectoryContactToFavorites(context2, directory)) {
            is ApiResult.Success -> {
                STWLoggerHelper.LOGGER.i(Pair.create("ContactListViewModel", "addDirectoryContactToFavorites"), "CONTACT", "Contact insertion success: ${result.data}")
                viewModel.viewModelScope.launch {
                    viewModel.uiEvents.send(ContactSelectionError(2132018441))
                }
                viewModel.reloadFavorites()
            }
            is ApiResult.Error -> {
                STWLoggerHelper.LOGGER.i(Pair.create("ContactListViewModel", "addDirectoryContactToFavorites"), "CONTACT", "Contact insertion error: ${result.error}")
                // Any other error code, or a null error, posts no event; the log line is the only
                // trace.
                when (result.error?.code) {
                    ContactErrorKt.ErrorCode.MAXIMUM_NUMBER_OF_FAVORITE_DIRECTORY_CONTACTS_HAS_BEEN_REACHED -> {
                        viewModel.viewModelScope.launch {
                            viewModel.uiEvents.send(ContactSelectionError(R.string.error_contact_favorite_maximum_directory_contact_limit_reached))
                        }
                    }
                    else -> Unit
                }
            }
            null -> Unit
        }
    }

}
