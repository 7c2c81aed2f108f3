/*
 * Reads invited recipients from the "invitedUsersNumbers" extra, resolves each one to a contact by
 * international number, and starts video streaming with those contacts. A null bundle or a missing
 * key passes null to startVideoStreaming instead of a list.
 */
package voip.viewmodel

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object StartVideoStreamingTask {

    suspend operator fun invoke(
        extras: Bundle?, viewModel: BaseVoIPViewModel, context: Context,
    ) {
        // From API 33 the typed getter is used. Older versions use the untyped getter and drop
        // entries that are not STWRecipientSingle.
        val recipients: ArrayList<STWRecipientSingle>? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                extras?.getParcelableArrayList("invitedUsersNumbers", STWRecipientSingle::class.java)
            } else {
                extras?.getParcelableArrayList<Parcelable>("invitedUsersNumbers")
                    ?.filterIsInstance<STWRecipientSingle>()
                    ?.let { ArrayList(it) }
            }

        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseVoIPViewModel", "startVideoStreamingSession"),
            "VOIP",
            "recipients for VideoStream size = ${recipients?.size}"
        )

        if (null == recipients) {
            viewModel.startVideoStreaming(context, null)
        } else {
            // Lookups run one after another on the IO dispatcher. Recipients with no matching
            // contact are dropped, so three recipients with one unknown number give two contacts,
            // and the list can end up empty.
            val contacts: List<STWSingleContact> =
                recipients.mapNotNull { recipient ->
                    withContext(Dispatchers.IO) {
                        STWContactApi.getContactByInternationalPhoneNumber(context, recipient.internationalNumber)
                    }
                }
            viewModel.startVideoStreaming(context, ArrayList(contacts))
        }
    }
}
