/*
 * Notifies refreshCallback about a process whose recipients are not allowed, but only for the
 * signed-in user whose international number equals the token, and only while the notice is unseen.
 * A non-empty parsed recipientNotAllowed list triggers the callback on the main dispatcher.
 * Afterwards, MarkRecipientsSeenJob is started in the view model's scope.
 */
package app.process3

import android.content.Context
import android.util.Pair
import androidx.lifecycle.viewModelScope
import app.json.JsonSerializer
import app.processform.ProcessFormCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun checkRecipientCoroutine(
    context: Context,
    token: String?,
    process: STWProcess,
    viewModel: ProcessFormModelView,
    refreshCallback: ProcessFormCallback
) {
   // With no user phone the function ends here, with no callback and no seen-marking.
   val user =  STWContactApi.getSuspendUserPhone(context) ?: return
    if (token == null || token != user.internationalNumber) {
        return
    }
    val recipientNotAllowedNotificationSeen = process.recipientNotAllowedNotificationSeen
    STWLoggerHelper.LOGGER.d(Pair.create("ProcessFormModelView", "showPopupNotAllowedRecipients"), "MY_BUSINESS", "isPopupNotAllowedRecipientsShown = " + recipientNotAllowedNotificationSeen)
    if (recipientNotAllowedNotificationSeen) {
        return
    }
    val recipientNotAllowed = process.recipientNotAllowed
    if (recipientNotAllowed != null) {
        // Parsed into an untyped List; a null or empty result only logs and skips the callback.
        val notAllowedRecipientsList = JsonSerializer().fromJson(List::class.java, recipientNotAllowed) as List<*>?
        if (notAllowedRecipientsList != null && !notAllowedRecipientsList.isEmpty()) {
            withContext(Dispatchers.Main) {
                // The UUID is read when this block runs.
                refreshCallback(process.processUUID)
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("ProcessFormModelView", "showPopupNotAllowedRecipients"), "MY_BUSINESS", "notAllowedRecipientsList is null ")
        }
    }

    // Launch the coroutine on the background dispatcher
    viewModel.viewModelScope.launch(Dispatchers.IO) {
        // Reached even when recipientNotAllowed is null or empty; the launch is not awaited and is
        // cancelled together with the view model.
        MarkRecipientsSeenJob(context, viewModel)
    }
}
