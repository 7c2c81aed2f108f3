/*
 * Implements three callbacks of RecipientSelectActivityKt, chosen by kind, each casting the
 * untyped argument. Kind 0 decides whether a contact may be picked and returns a Boolean, showing
 * a toast for each rejection. Kind 1 publishes a loaded contact list to the activity and its
 * adapter, or cancels when the list is null. Other kinds cancel when the observed conversation is
 * inactive or closed. Kinds 1 and above return Unit.
 */
package app.contact.ui

import android.app.Activity
import android.util.Pair
import android.widget.Toast
import app.config3.hasMobilePhone
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.RecipientSelectActivityKt
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

/**
 * Callbacks of RecipientSelectActivityKt, selected by kind: 0 = initPredicate (accepts
 * a contact that has phones and is not rejected as the user), 1 = initObservers
 * contactList observer (publishes the list to the data holder and the adapter),
 * other = initObservers conversation observer (finishes the activity when the
 * conversation is inactive or closed).
 */
class RecipientValidator(
    private val activity: RecipientSelectActivityKt,
    private val kind: Int
) : Function1<Any?, Any> {

    override fun invoke(value: Any?): Any = when (kind) {
        0 -> {
            val contactModel = value as STWContact
            // Runs on every check, so selected is reset to the current listConfig items, or to an
            // empty list when listConfig or its items are null.
            activity.recipientSelectViewModel.selected = activity.listConfig?.items.orEmpty()
            LOGGER.i(Pair.create("RecipientSelectActivityKt", "initPredicate"), "CONTACT", "Edit mode is activated")
            // Phones come from the single phone of a subscriber or the phone list of an external
            // contact; any other type yields null and is rejected below.
            val phones = when {
                contactModel is STWSubscriber -> mutableListOf<STWPhone>().also { list -> contactModel.phone?.let { list.add(it) } }
                contactModel is STWExternalContact -> contactModel.phones
                else -> {
                    LOGGER.w(Pair.create("ContactUtilKt", "getContactPhones"), "VIDEO_STREAMING", "contact is not valid")
                    null
                }
            }
            when {
                // Null and empty are treated alike, so a subscriber without a phone gets an empty
                // list and is rejected. The toast text depends on usePhoneNumbers of the account
                // manager.
                phones.isNullOrEmpty() -> {
                    if (STWAccountManager.getInstance().usePhoneNumbers(activity))
                        Toast.makeText(
                            activity, R.string.contact_error_not_valid_phone,
                            Toast.LENGTH_SHORT
                        ).show()
                    else
                        Toast.makeText(activity, R.string.invalid_email, Toast.LENGTH_SHORT)
                            .show()
                    false
                }

                (contactModel is STWSubscriber && contactModel.isMe(activity)) || (contactModel is STWSingleContact && hasMobilePhone(contactModel)) -> {
                    // This branch is reached only when phones exist. A subscriber for whom isMe is
                    // true, or a single contact for which hasMobilePhone returns true, is rejected
                    // with the same message.
                    Toast.makeText(
                        activity, R.string.edit_message_is_me,
                        Toast.LENGTH_SHORT
                    ).show()
                    false
                }

                else -> true
            }
        }

        1 -> {
            @Suppress("UNCHECKED_CAST")
            val contactList = value as List<STWContact>?
            LOGGER.d(Pair.create("RecipientSelectActivityKt", "initObservers"), "CONTACT", " contactList =  ${contactList?.size}")
            // An empty but non-null list is still published; only null cancels the activity.
            if (contactList != null) {
                activity.contacts = contactList
                activity.contactsAdapter.submitList(contactList)
            } else {
                LOGGER.d(Pair.create("RecipientSelectActivityKt", "initObservers"), "CONTACT", "contact list is empty or null")
                activity.setResult(Activity.RESULT_CANCELED, activity.intent)
                activity.finish()
            }
        }

        else -> {
            val conversation = value as STWConversation?
            LOGGER.d(Pair.create("RecipientSelectActivityKt", "initObservers"), "CONTACT", " conversation id =  ${activity.conversationId}")
            // A null conversation keeps the activity open; being inactive or being closed is each
            // enough to cancel.
            if ((conversation != null && !conversation.isActive) || (conversation != null && conversation.isClosed)) {
                LOGGER.d(Pair.create("RecipientSelectActivityKt", "initObservers"), "CONTACT", "this conversation is inactive or closed")
                activity.setResult(Activity.RESULT_CANCELED, activity.intent)
                activity.finish()
            }
            // Unit is returned explicitly because the if has no else branch to supply the
            // expression's value.
            Unit
        }
    }
}
