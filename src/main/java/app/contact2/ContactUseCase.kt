/*
 * Routes contact actions from the UI either to the contact API or to Android activities.
 * addOrRemoveContact takes a phone number from a single contact and calls the suspend add or
 * remove API according to contactType. When the contact is null, is not a single contact or has no
 * phone, it returns an ApiResult error instead of throwing. openContactDetails picks a target by
 * the contact's runtime subtype: group details, the business detail screen, or the system address
 * book through viewContact. editContact and viewContact build ContactsContract intents and show a
 * toast when no activity can handle them, while openSelectContact starts the contact picker.
 */
package app.contact2

import app.util.IntentUtil
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Pair
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import com.dormeren.smartms.contact.activity.ContactBusinessDetailActivityKt
import com.dormeren.smartms.contact.activity.ContactSelectedActivity
import com.dormeren.smartms.contact.activity.InviteExternalUserActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt

/**
 * The object holds no state; every method gets its Context or Activity from the caller, so nothing
 * carries over between calls.
 */
object ContactUseCase {

    /**
     * Must be called from a coroutine because it suspends on the contact API. Each error branch
     * builds an ApiResult.Error with INVALID_PARAMS and a message that names the failed check.
     */
    suspend fun addOrRemoveContact(context: Context, contact : STWContact?) : ApiResult<Boolean>? {
        return if(contact != null){
            // Contacts that are not STWSingleContact, such as groups, skip the phone lookup and
            // reach the branch that logs an error and returns "Contact type not supported".
            if (contact is STWSingleContact){
                // A subscriber holds at most one phone, so it is wrapped in a one-element list and
                // all three subtypes share the same list check. Any other single-contact subtype
                // gets null, which leads to the "phone is null" error.
                val phoneList: List<STWPhone>? = when (contact) {
                    is STWSubscriber -> {
                        val phone = contact.phone
                        if (phone != null) {
                            listOf(phone)
                        } else {
                            null
                        }
                    }

                    is STWExternalContact -> {
                        contact.phones
                    }
                    is STWContactDirectory -> {
                        contact.phones
                    }
                    else -> null
                }

                if (!phoneList.isNullOrEmpty()) {
                    // Only the first phone is used. An empty list is returned as an INVALID_PARAMS
                    // error by the else branch below.
                    val phone = phoneList[0].internationalNumber
                    // A contactType of -1 adds the number and 1 removes it. For example, a
                    // subscriber with contactType 1 calls removeSuspendedContact with the
                    // internationalNumber of its phone. Any other value returns an error without
                    // calling the API.
                    when (contact.contactType) {
                        -1 -> {
                            STWLoggerHelper.LOGGER.i(
                                Pair.create(
                                    "ContactUseCase",
                                    "addOrRemoveContact"
                                ),
                                "CONTACT",
                                "ADD contact"
                            )
                            STWContactApi.addSuspendedContact(context, phone)
                        }
                        1 -> {
                            STWLoggerHelper.LOGGER.i(
                                Pair.create(
                                    "ContactUseCase",
                                    "addOrRemoveContact"
                                ),
                                "CONTACT",
                                "REMOVE contact"
                            )
                            STWContactApi.removeSuspendedContact(context, phone)
                        }
                        else -> {
                            ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.INVALID_PARAMS, "Contact type not supported", null))
                        }
                    }
                } else {
                    ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.INVALID_PARAMS, "phone is null", null))
                }
            } else {
                STWLoggerHelper.LOGGER.e(
                    Pair.create(
                        "ContactUseCase",
                        "addOrRemoveContact"
                    ),
                    "CONTACT",
                    "Could not add a group contact"
                )
                ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.INVALID_PARAMS, "Contact type not supported", null))
            }
        } else {
            ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.INVALID_PARAMS, "Contact is null", null))
        }
    }

    /**
     * The edit screen opens only when type is not 4, 5 or 1 and systemContactID is non-zero. Any
     * other contact returns silently, with no toast and no log beyond the press entry.
     */
    fun editContact(context: Context, stwContact: STWContact) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "ContactUseCase",
                "editContact"
            ),
            "CONTACT",
            "Contact edit item is pressed"
        )
        if (stwContact.type != 4 &&
            stwContact.type != 5 &&
            stwContact.type != 1 &&
            (stwContact as STWSingleContact).systemContactID != 0L
        ) {
            // The context must be an Activity because the editor is started for a result. It uses
            // request code 1818, the same code that viewContact uses.
            try {
                val intent = Intent(Intent.ACTION_EDIT)
                intent.data = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, (stwContact as STWSingleContact).systemContactID.toString())
                (context as Activity).startActivityForResult(intent, 1818)
            } catch (e: ActivityNotFoundException) {
                // Only ActivityNotFoundException is caught; the toast text comes from a string
                // resource id.
                Toast.makeText(context, context.resources.getString(2132018555), Toast.LENGTH_SHORT).show()
                STWLoggerHelper.LOGGER.w(
                    Pair.create("IntentUtil", "open Contact"),
                    "APPLICATION",
                    "no activity found to open contact!!"
                )
            }

        }
    }

    /**
     * Each element of the list is cast to STWContact. Contacts whose contactId is null are left
     * out of the id array, but the count extra still uses the full list size, so the two extras
     * can differ.
     */
    fun inviteExternalUser(activity: Activity, mSelectedContactList: MutableList<*>) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "ContactUseCase",
                "inviteExternalUser"
            ),
            "CONTACT",
            "invite external user is pressed"
        )
        // The count is taken before the null ids are filtered out. Three selected contacts with
        // one null id send three as the count and two ids.
        val extraContactCount = mSelectedContactList.size
        STWLoggerHelper.LOGGER.d(Pair.create("ContactUseCase", "initEvent"), "THREAD", "invite external user button clicked")
        val intent = Intent(activity, InviteExternalUserActivity::class.java)
        val contactsIds = ArrayList<Int>()
        for (contact in mSelectedContactList) {
            val contactId = (contact as STWContact).contactId
            if (contactId != null) {
                contactsIds.add(contactId)
            }
        }
        // The ids travel as a primitive int array rather than as an ArrayList.
        intent.putExtra("data_contact_ids", contactsIds.toIntArray())
        intent.putExtra("extra_invite_guest_activity_selected_contact_count", extraContactCount)
        // The result comes back to the caller's onActivityResult under request code 1842.
        activity.startActivityForResult(intent, 1842)
    }

    /**
     * A null contact, or one of another subtype, matches no branch, so nothing opens and b is not
     * called. addContact is used only on the subscriber path; the external path always sends
     * false.
     */
    suspend fun openContactDetails(context: Context, contact: STWContact?, addContact: Boolean = false, b: ((Boolean) -> Unit)? = null){
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "ContactUseCase",
                "openContactDetails"
            ),
            "CONTACT",
            "Contact detail item is pressed"
        )
        when {
            contact is STWGroup -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "ContactUseCase",
                        "openContactDetails"
                    ),
                    "CONTACT",
                    "Contact item selected is a group"
                )
                // b is called right after the activity starts. It does not wait for that
                // activity's result and always receives true.
                IntentUtil.openGroupDetails(context, contact)
                b?.let {
                    it(true)
                }
            }
            contact is STWSubscriber -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "ContactUseCase",
                        "openContactDetails"
                    ),
                    "CONTACT",
                    "Contact item selected is a subscriber"
                )
                val intent = Intent(context, ContactBusinessDetailActivityKt::class.java)
                val bundle = Bundle()
                // The subscriber is passed as a Parcelable, with an explicit null search string
                // and the addContact flag that the detail screen reads.
                bundle.putParcelable("extra_stw_single_contact", contact)
                bundle.putString("extraSearchContentDetailContact", null)
                bundle.putBoolean("extra_add_contact", addContact)
                STWLoggerHelper.LOGGER.i(
                    Pair.create("IntentUtilKt", "openContactDetailsActivity"),
                    "CONTACT",
                    "Start ContactBusinessDetailActivity"
                )
                intent.putExtras(bundle)
                context.startActivity(intent)
                b?.let {
                    it(true)
                }
            }

            contact is STWExternalContact -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "ContactUseCase",
                        "openContactDetails"
                    ),
                    "CONTACT",
                    "Contact item selected is external systemContactID = " + contact.systemContactID
                )
                // A positive systemContactID is opened in the address book through viewContact for
                // a result, and then b is called.
                if (contact.systemContactID > 0L) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("ContactUseCase", "openContact"),
                        "CONTACT",
                        "Contact detail item is pressed"
                    )
                    if (contact.systemContactID < 0L) {
                        val intent = Intent(context, ContactBusinessDetailActivityKt::class.java)
                        val bundle = Bundle()
                        bundle.putParcelable("extra_stw_single_contact", contact)
                        bundle.putString("extraSearchContentDetailContact", null)
                        bundle.putBoolean("extra_add_contact", false)
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("IntentUtilKt", "openContactDetailsActivity"),
                            "CONTACT",
                            "Start ContactBusinessDetailActivity"
                        )
                        intent.putExtras(bundle)
                        context.startActivity(intent)
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("IntentUtilKt", "startContactViewActivity"),
                            "CONTACT",
                            "Start ContactBusinessDetailActivity"
                        )
                    } else {
                        viewContact(context, contact.systemContactID.toString(), true)
                    }
                    b?.let {
                        it(true)
                    }
                } else {
                    // A zero or negative id passes both the contact and b to
                    // IntentUtil.createContactInAddressBook. This branch never calls b itself, so
                    // whether b runs depends on that method.
                    IntentUtil.createContactInAddressBook(context, contact,b)
                }
            }
            contact is STWContactDirectory -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "ContactUseCase",
                        "openContactDetails"
                    ),
                    "CONTACT",
                    "Contact item selected is a directory"
                )
                // Opens the address book entry linked to the first phone of the directory contact
                val phoneList: List<STWPhone?>? = contact.phones
                if (!phoneList.isNullOrEmpty()) {
                    // An empty phone list opens nothing. A null first phone opens nothing,
                    // but b is still called below.
                    val phone = phoneList[0]
                    if (phone != null) {
                        // The system id comes from the phone entry, not from the contact.
                        // viewContact opens it for a result, so the context must be an Activity
                        // here.
                        viewContact(context, phone.systemContactID.toString(), true)
                    }
                }
                b?.let {
                    it(true)
                }
            }
        }
    }

    /**
     * contactSystemId is appended to the URI without any check. With forResult true the context is
     * cast to Activity and code 1818 is used; with false, any Context can start the viewer.
     */
    fun viewContact(context: Context, contactSystemId: String, forResult: Boolean) {
        try {
            val viewIntent = Intent(Intent.ACTION_VIEW)
            viewIntent.data = Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_URI,
                contactSystemId
            )
            if (forResult)
                (context as Activity).startActivityForResult(viewIntent, 1818)
            else
                context.startActivity(viewIntent)
        } catch (e: ActivityNotFoundException) {
            // This only runs when no activity handles ACTION_VIEW for the URI. The caller gets no
            // other signal of the failure.
            Toast.makeText(
                context,
                context.resources.getString(2132018555),
                Toast.LENGTH_SHORT
            ).show()
            STWLoggerHelper.LOGGER.w(
                Pair.create("IntentUtilKt", "openIntentPhoneBook"),
                "APPLICATION",
                "no activity found to open contact!!"
            )
        }
    }

    /**
     * isGroupCreation is passed through as the canSelectMe argument. fromOutside is fixed at false
     * with no media type, and isSingleAgentAdminGroup keeps its default of false.
     */
    fun openSelectContactWithDefaults(
        activity: Activity, currentStwContacts: MutableList<STWContact?>? = null,
        isGroupCreation: Boolean? = false,
        fabShown: Int? = null,
        callingActivity: Int? = null,
        resultLauncher: ActivityResultLauncher<Intent>? = null,
    ){
        openSelectContact(activity,currentStwContacts,isGroupCreation,fabShown,callingActivity, false,null,resultLauncher)
    }

    fun openSelectContact(
        activity: Activity, currentStwContacts: MutableList<STWContact?>?, canSelectMe: Boolean?,
        fabShown: Int? = null,
        callingActivity: Int? = null,
        fromOutside: Boolean = false,
        externalShareMediaType: String? = null,
        resultLauncher: ActivityResultLauncher<Intent>? = null,
        isSingleAgentAdminGroup: Boolean = false,
    ){
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "ContactUseCase",
                "openSelectContact"
            ),
            "MESSAGE",
            "select contacts with current contacts size = " + currentStwContacts?.size + " - canSelectMe = " + canSelectMe
        )
        // canSelectMe is put as a nullable Boolean. A null value still adds the key, and the
        // picker has to deal with that.
        val selectContactsIntent = Intent(activity, ContactSelectedActivity::class.java)
        selectContactsIntent.putExtra(
            "can_select_me",
            canSelectMe
        )
        // The two external-share extras are added only when fromOutside is true. Without it the
        // picker never sees from_external, not even as false.
        if (fromOutside) {
            selectContactsIntent.putExtra("from_external", true)
            selectContactsIntent.putExtra(
                "external_share_media_type",
                externalShareMediaType
            )
        }
        selectContactsIntent.putExtra(
            "custom_contact_fab", fabShown
        )
        selectContactsIntent.putExtra(
            "need_back_to_main_activity",
            isSingleAgentAdminGroup
        )

        // The current contacts are sent only when the list is non-empty, so a null or empty list
        // leaves the current_stw_contacts extra missing rather than empty.
        if (!currentStwContacts.isNullOrEmpty()) selectContactsIntent.putParcelableArrayListExtra(
            "current_stw_contacts",
            currentStwContacts as ArrayList<STWContact?>
        )
        // A given result launcher takes priority, and its callback gets the result. Otherwise the
        // activity starts the picker for a result with callingActivity as the request code, or
        // 1822 when that is null.
        resultLauncher?.launch(selectContactsIntent)
            ?: activity.startActivityForResult(
                selectContactsIntent,
                callingActivity ?: 1822
            )
    }
}
