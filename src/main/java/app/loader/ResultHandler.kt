/*
 * One Function1 class serves two unrelated callbacks: it captures five untyped values and an int
 * mode, and invoke casts the values to the types that mode expects. A wrong capture therefore
 * fails with ClassCastException only when invoke runs, not at construction. RecipientLoader passes
 * it to addSource with mode 0. Mode 0 changes the captured recipient list and ref in place, so its
 * state carries across emissions.
 */
package app.loader

import account.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import app.data.entity.MessageEntity
import app.data.entity.PhoneWithContact
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.ContactApiHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWDeliveryReport
import database.DatabaseProvider
import kotlin.jvm.internal.Ref
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper
/**
 * Shared callback bodies, selected by mode.
 *
 * mode 0 (RecipientLoader.loadRecipients): merges emitted delivery reports with the
 *   message's remaining single recipients and publishes the merged list.
 *
 * any other mode (VoipSearchActivityKt dialer result): hands the chosen number back
 *   to the caller and closes the activity.
 */
internal class ResultHandler(
        private val capturedB: Any?,  // mode 0: last delivery list ref / other: activity
        private val capturedC: Any?,  // mode 0: recipients             / other: extras bundle
        private val capturedD: Any?,  // mode 0: context                / other: call type
        private val capturedE: Any?,  // mode 0: target live data       / other: result intent
        private val capturedF: Any?,  // mode 0: message entity         / other: phone number
        private val mode: Int,
) : Function1<Any?, Unit> {

    /**
     * value is the emitted delivery list in mode 0 and the picked contact in any other mode.
     */
    override fun invoke(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        when (mode) {
            0 -> {
                val context = capturedD as Context
                // capturedB: Ref.ObjectRef<List<STWDeliveryReport>?> — mutable cached list
                val list = capturedB as Ref.ObjectRef<List<STWDeliveryReport>?>
                val listRecipients = capturedC as MutableList<String>
                val status = capturedE as MutableLiveData<List<STWDeliveryReport>>

                // A null emission leaves both the cached ref and the target live data untouched.
                if (value != null) {
                    list.element = value as List<STWDeliveryReport>
                    if (listRecipients.isNotEmpty()) {
                        // Because the same recipient list persists across emissions, an address
                        // removed once stays removed, even if a later emission no longer reports
                        // it.
                        listRecipients.remove(AccountManager.getUserName(context))
                        list.element?.forEach { element ->
                            listRecipients.remove(element.recipientAddress)
                        }
                    }
                    // Builds one placeholder per remaining address, in the same shape as
                    // fetchRecipients.
                    val allDelivery: List<STWDeliveryReport> =
                            listRecipients.map { r ->
                                val messageEntity = capturedF as MessageEntity
                                val retryCount = messageEntity.retryCount ?: -1
                                val subscriber: PhoneWithContact? =
                                        if (r.isEmpty()) null
                                        else
                                                ContactApiHelper.findContact(
                                                                DatabaseProvider,
                                                                context,
                                                                r
                                                        )
                                val contact = subscriber?.let { ContactMapper.toSingleContact(it, context) }
                                STWDeliveryReport(
                                        null,
                                        retryCount,
                                        r,
                                        contact,
                                        messageEntity.run { serverDate ?: localDate },
                                        messageEntity.run { localDate },
                                        2,
                                        null,
                                        null
                                )
                            }
                    // Reports come first, then placeholders: two reports and one pending address
                    // publish three items; if the ref is null, only placeholders are published.
                    status.value = list.element?.let { it + allDelivery } ?: allDelivery
                }
            }
            else -> {
                // value is the STWContact? picked in the dialer
                val data = value as STWContact?
                val invitedExternalNumber = data is STWSubscriber

                val num = capturedB as VoipSearchActivityKt
                val nowSec = capturedC as Bundle
                val extraPhoneNumberResult = capturedE as Intent

                // Gives null when the bundle has no session_id key.
                num.sessionId = nowSec.getString("session_id")
                STWLoggerHelper.LOGGER.d(
                        Pair.create("VoipSearchActivityKt", "onDialerResult"),
                        "VOIP",
                        "invitedExternalNumber is an STWSubscriber = " + invitedExternalNumber +
                                     " - callType = " + capturedD as Int? +
                                     " -- SessionID = " + num.sessionId
                )

                // capturedF must be a non-null String, or the cast throws before any result is
                // set.
                extraPhoneNumberResult.putExtra("transfer_to_phone_number_result_extra", capturedF as String)
                // Stores the negation, so picking a subscriber sends false and any other pick
                // sends true.
                extraPhoneNumberResult.putExtra("transfer_to_external_result_extra", !invitedExternalNumber)
                // The result is set before finish so that it reaches the calling activity.
                num.setResult(Activity.RESULT_OK, extraPhoneNumberResult)
                num.finish()
            }
        }
    }
}
