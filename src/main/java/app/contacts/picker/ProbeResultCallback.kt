/*
 * Handles results from two contact pickers that are launched through the activity result API. Both
 * branches ignore any result code other than RESULT_OK. They read the selected contacts from the
 * returned intent's extras through the fragment, and they log them. Kind 0 copies the first
 * subscriber's number, alias and fqdn into the view model's call parameters. The other kind joins
 * the numbers and aliases of all subscribers into semicolon-terminated strings, which it hands to
 * removeAttachments and removeAliases.
 */
package app.contacts.picker

import android.app.Activity
import android.util.Pair
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber

// Kind 0 handles the recipient picker result, any other kind the observer picker result.
class ProbeResultCallback(
    val fragment: ContactPickerFragment,
    val kind: Int
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            0 -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    // A null data intent still goes on, and null extras reach getSelectedContacts.
                    result.data.let { intent ->
                        val contactList = fragment.getSelectedContacts(intent?.extras)
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("ProbeConfigFragment", "pickRecipientLauncher"),
                            "PROBE",
                            "contactList $contactList"
                        )
                        // Only the first entry is checked. An empty list, or a list whose first
                        // item is not an STWSubscriber, gives null, so all three fields stay
                        // empty.
                        val recipientList =
                            if (contactList.isEmpty() || contactList.firstOrNull() !is STWSubscriber) null
                            else contactList
                        var phoneNumber = ""
                        var alias = ""
                        var fqdn = ""
                        recipientList?.let { nonNullList ->
                            (nonNullList.firstOrNull() as STWContact?)?.let { contact ->
                                with(contact as STWSubscriber) {
                                    // The "+" is dropped from the international number; a
                                    // missing number gives "".
                                    phoneNumber =
                                        phone?.internationalNumber?.replace("+", "") ?: ""
                                    alias = this.alias ?: ""
                                    fqdn = phone?.fqdn ?: ""
                                }
                            }
                        }
                        // This runs even when no subscriber was found, and then all three
                        // arguments are empty strings.
                        fragment.viewModel.setCallParams(phoneNumber, alias, fqdn)
                    }
                }
            }

            else -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    result.data.let { intent ->
                        val contactList = fragment.getSelectedContacts(intent?.extras)
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("ProbeConfigFragment", "pickObserverLauncher"),
                            "PROBE",
                            "contactList $contactList"
                        )

                        // For two subscribers this gives "n1;n2;" and "a1;a2;". A null number or
                        // alias is written as the text null, and a list with no subscribers gives
                        // two empty strings.
                        fun extractPhoneNumbers(contactList: Iterable<STWContact>): kotlin.Pair<String, String> {
                            var allPhoneNumbers = ""
                            var allAlias = ""

                            // Contacts that are not STWSubscriber are skipped, so the two strings
                            // always have the same number of entries.
                            contactList.filterIsInstance<STWSubscriber>().forEach { contact ->
                                allPhoneNumbers += "${contact.phone?.internationalNumber};"
                                allAlias += "${contact.alias};"
                            }
                            return allPhoneNumbers to allAlias
                        }

                        val pair = extractPhoneNumbers(contactList.filterIsInstance<STWContact>())
                        fragment.viewModel.let {
                            // The two strings are passed in parallel, so the n-th number and the
                            // n-th alias come from the same subscriber.
                            it.removeAttachments(pair.first)
                            it.removeAliases(pair.second)
                        }
                    }
                }
            }
        }
    }
}
