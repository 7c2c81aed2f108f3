/*
 * Turns UI callbacks into actions, chosen by a case index fixed when the handler is built, so one
 * class can serve as the listener for many events. Index 0 takes the contact-list switch position.
 * Indexes 1 to 3 take a contact that is cast to STWSingleContact, and 4 and above take an
 * STWContactDirectory. Within each group of three, the indexes in order place a call through the
 * view model, open CallHistoryDetailsActivity for the contact, or open a contact-detail screen.
 * Each case reads and changes state only through the CallManager it was given.
 */
package app.contacts7

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Pair
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.simplifiedTelephony.history.ui.CallHistoryDetailsActivity

import contactdetail.ContactDetailOpener

import kotlinx.coroutines.launch

import app.contacts8.OnCallButtonClicked

import app.util.StringUtils

/**
 * caseIndex is never checked against a range, so any value of 9 or more, or below 0, reaches the
 * else branch and behaves like case 6.
 */
class ContactClickHandler(val fragment: CallManager, val caseIndex: Int) : Function1<Any?, Any?> {
    /**
     * The argument's runtime type must match the case; a null or mismatched value makes the cast
     * at the top of the branch throw before anything is logged or changed.
     */
    override fun invoke(value: Any?): Any? {
        when (caseIndex) {
            0 -> run {
                val intValue = value as Int
                val b = fragment
                // The position is stored before it is acted on, so values other than 0 and 1 are
                // still kept in switchPosition but change nothing else.
                b.switchPosition = intValue
                if (intValue != 0) {
                    if (intValue == 1) {
                        val tag = Pair.create("PhoneContactsFragment", "onSwitch")
                        STWLoggerHelper.LOGGER.i(tag, "CONTACT", "Switch: SWITCH_RIGHT to remote directory contacts")

                        // Showing directory contacts is handed to ShowDirectoryContacts as a
                        // coroutine in the fragment's lifecycleScope, so it is cancelled along
                        // with that scope; this branch changes no views itself.
                        b.lifecycleScope.launch(block = ShowDirectoryContacts(b))
                    }
                } else {
                    val tag = Pair.create("PhoneContactsFragment", "onSwitch")
                    STWLoggerHelper.LOGGER.i(tag, "CONTACT", "Switch: SWITCH_LEFT to company contacts")

                    // Every view change goes through binding?., so with no binding the views stay
                    // as they are, while the stored position and the log line above still take
                    // effect.
                    b.binding?.contactList?.setVisibility(View.VISIBLE)
                    b.binding?.selectedList?.setVisibility(View.GONE)
                    b.binding?.searchResultList?.setVisibility(View.GONE)
                    b.binding?.emptyText?.setVisibility(View.GONE)
                    b.binding?.countText?.setVisibility(View.GONE)
                    // Call-out for remote contacts counts as allowed when either flag is true; for
                    // example, call-out false and cellular true gives true.
                    val allowCallOutForRemoteContacts =
                        b.viewModel.isCallOutAllowed.value || b.viewModel.isCellularCallAllowed.value
                    // The third argument is true only when directory contacts are enabled and the
                    // flag above is true; for example, enabled true with both call flags false
                    // gives false.
                    b.binding?.switchView?.setCenterBackground(
                        2131232036,
                        2131232032,
                        b.viewModel.directoryContactsEnabled.value && allowCallOutForRemoteContacts
                    )
                }
                return Unit
            }
            1 -> run {
                // Cases 1 to 3 accept an STWContact but later cast it to STWSingleContact, so a
                // contact of any other STWContact type throws at that cast.
                val it = value as STWContact
                val b2 = fragment
                val tag2 = Pair.create("CONTACT", "setupEvent")
                STWLoggerHelper.LOGGER.d(tag2, "PhoneContactsFragment", " Call button clicked")

                // Placing the call is left to the view model; the handler only wraps the contact
                // in OnCallButtonClicked and sends it through onEvent.
                b2.viewModel.onEvent(OnCallButtonClicked(it as STWSingleContact))
                return Unit
            }
            2 -> run {
                val it2 = value as STWContact
                val b3 = fragment
                val tag3 = Pair.create("CONTACT", "onHistoryClickListener")
                STWLoggerHelper.LOGGER.i(tag3, "DEFAULT_CALLING_APP", "History button Clicked")

                val hostActivity: androidx.fragment.app.FragmentActivity = b3.requireActivity()
                val stwSingleContact: STWSingleContact = it2 as STWSingleContact
                val intent = Intent(hostActivity, CallHistoryDetailsActivity::class.java)
                val bundle = Bundle()
                // The contact is passed as a Parcelable under the key extra_contact_item, and the
                // opened activity has to read it back with that same key.
                bundle.putParcelable("extra_contact_item", stwSingleContact)
                intent.putExtras(bundle)
                // With FLAG_ACTIVITY_CLEAR_TOP, if a CallHistoryDetailsActivity is already in the
                // task, the activities above it are cleared instead of a second copy being
                // stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                val tag4 = Pair.create("IntentUtils", "openContactHistoryDetail")
                STWLoggerHelper.LOGGER.d(tag4, "MESSAGE", "Open history contact detail activity")

                // The request is started from the host activity, so the result comes back with
                // request code 1829 to that activity's onActivityResult, not to the fragment.
                hostActivity.startActivityForResult(intent, 1829)
                return Unit
            }
            3 -> run {
                val it3 = value as STWContact
                val b4 = fragment
                val tag5 = Pair.create("CONTACT", "onInfoClickListener")
                STWLoggerHelper.LOGGER.d(tag5, "PhoneContactsFragment", "Info button Clicked")

                val stwSingleContact2: STWSingleContact = it3 as STWSingleContact
                val phoneNumber: String?
                val phones: List<STWPhone>?
                val phone: STWPhone?
                if (stwSingleContact2 is STWSubscriber) {
                    val subPhone = stwSingleContact2.phone
                    phones = if (subPhone != null) listOf(subPhone) else null
                } else if (stwSingleContact2 is STWExternalContact) {
                    phones = stwSingleContact2.phones
                } else if (stwSingleContact2 is STWContactDirectory) {
                    phones = stwSingleContact2.phones
                } else {
                    phones = null
                }
                // Only the first phone is checked; an empty list yields no phone.
                phone = if (phones != null) phones.firstOrNull() else null
                phoneNumber = if (phone != null) phone.fqdn else null
                // The in-app detail screen opens only when the first phone's fqdn is non-empty; if
                // that fqdn is empty, the code falls back to the system contact even when a later
                // phone has one.
                if (phoneNumber != null && phoneNumber.length != 0) {
                    val tag6 = Pair.create("CONTACT", "onInfoClickListener")
                    STWLoggerHelper.LOGGER.d(tag6, "PhoneContactsFragment", "openContactDetail " + it3)

                    val activity = b4.requireActivity()
                    ContactDetailOpener.open(activity, stwSingleContact2)
                    return Unit
                }
                val tag6 = Pair.create("CONTACT", "onInfoClickListener")
                STWLoggerHelper.LOGGER.d(tag6, "PhoneContactsFragment", "openSystemContactDetails")

                val activity2 = b4.requireActivity()
                val contactId = stwSingleContact2.systemContactID.toString()
                // When StringUtils reports the id text as null or empty, only a warning is logged
                // and no screen opens, so the click has no visible effect.
                if (StringUtils.isNullOrEmpty(contactId)) {
                    val tag7 = Pair.create("IntentUtils", "openSystemContactDetails")
                    STWLoggerHelper.LOGGER.w(tag7, "MESSAGE", "SystemContactId is null or Empty")

                } else {
                    val intent2 = Intent("android.intent.action.VIEW")
                    intent2.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId))
                    activity2.startActivity(intent2)
                }
                return Unit
            }
            // Case 4 places a call like case 1, but it passes the directory contact to
            // OnCallButtonClicked as it is, with no cast to STWSingleContact.
            4 -> run {
                val it4 = value as STWContactDirectory
                val b5 = fragment
                val tag8 = Pair.create("CONTACT", "setupEvent")
                STWLoggerHelper.LOGGER.d(tag8, "PhoneContactsFragment", " Call button clicked")

                b5.viewModel.onEvent(OnCallButtonClicked(it4))
                return Unit
            }
            // Case 5 repeats case 2 for a directory contact with the same extra key, flag and
            // request code 1829, so a result handler cannot tell the two kinds apart by code.
            5 -> run {
                val it5 = value as STWContactDirectory
                val b6 = fragment
                val tag9 = Pair.create("CONTACT", "onHistoryClickListener")
                STWLoggerHelper.LOGGER.i(tag9, "DEFAULT_CALLING_APP", "History button Clicked")

                val hostActivity2: androidx.fragment.app.FragmentActivity = b6.requireActivity()
                val intent3 = Intent(hostActivity2, CallHistoryDetailsActivity::class.java)
                val bundle2 = Bundle()
                bundle2.putParcelable("extra_contact_item", it5)
                intent3.putExtras(bundle2)
                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                val tag10 = Pair.create("IntentUtils", "openContactHistoryDetail")
                STWLoggerHelper.LOGGER.d(tag10, "MESSAGE", "Open history contact detail activity")

                hostActivity2.startActivityForResult(intent3, 1829)
                return Unit
            }
            // Case 6 reads the phones list straight from the directory contact, with no subtype
            // check; a null list is handled the same way as an empty one.
            6 -> run {
                val it6 = value as STWContactDirectory
                val b7 = fragment
                val tag11 = Pair.create("CONTACT", "onInfoClickListener")
                STWLoggerHelper.LOGGER.d(tag11, "PhoneContactsFragment", "Info button Clicked")

                val phone2: String?
                val phones = it6.phones
                // As with single contacts, an empty phones list yields no phone.
                val firstPhone: STWPhone? = if (phones != null) phones.firstOrNull() else null
                phone2 = if (firstPhone != null) firstPhone.fqdn else null
                // The same fqdn test as in case 3 chooses between ContactDetailOpener and the
                // system Contacts app; here the contact is written into the fallback log line
                // instead of the opener's.
                if (phone2 != null && phone2.length != 0) {
                    val tag12 = Pair.create("CONTACT", "onInfoClickListener")
                    STWLoggerHelper.LOGGER.d(tag12, "PhoneContactsFragment", "openContactDetail")

                    val activity3 = b7.requireActivity()
                    ContactDetailOpener.open(activity3, it6)
                    return Unit
                }
                val tag12 = Pair.create("CONTACT", "onInfoClickListener")
                STWLoggerHelper.LOGGER.d(tag12, "PhoneContactsFragment", "openSystemContactDetails $it6")

                val activity4 = b7.requireActivity()
                val contactId2 = it6.systemContactID.toString()
                if (StringUtils.isNullOrEmpty(contactId2)) {
                    val tag13 = Pair.create("IntentUtils", "openSystemContactDetails")
                    STWLoggerHelper.LOGGER.w(tag13, "MESSAGE", "SystemContactId is null or Empty")

                } else {
                    val intent4 = Intent("android.intent.action.VIEW")
                    intent4.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId2))
                    activity4.startActivity(intent4)
                }
                return Unit
            }
            // Cases 7, 8 and else repeat cases 4, 5 and 6 step by step, so both directory groups
            // have to be changed together to keep behaving the same.
            7 -> run {
                val it7 = value as STWContactDirectory
                val b8 = fragment
                val tag14 = Pair.create("CONTACT", "setupEvent")
                STWLoggerHelper.LOGGER.d(tag14, "PhoneContactsFragment", " Call button clicked")

                b8.viewModel.onEvent(OnCallButtonClicked(it7))
                return Unit
            }
            8 -> run {
                val it8 = value as STWContactDirectory
                val b9 = fragment
                val tag15 = Pair.create("CONTACT", "onHistoryClickListener")
                STWLoggerHelper.LOGGER.i(tag15, "DEFAULT_CALLING_APP", "History button Clicked")

                val hostActivity3: androidx.fragment.app.FragmentActivity = b9.requireActivity()
                val intent5 = Intent(hostActivity3, CallHistoryDetailsActivity::class.java)
                val bundle3 = Bundle()
                bundle3.putParcelable("extra_contact_item", it8)
                intent5.putExtras(bundle3)
                intent5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                val tag16 = Pair.create("IntentUtils", "openContactHistoryDetail")
                STWLoggerHelper.LOGGER.d(tag16, "MESSAGE", "Open history contact detail activity")

                hostActivity3.startActivityForResult(intent5, 1829)
                return Unit
            }
            else -> run {
                // The else branch is the info action for directory contacts and, like case 6,
                // casts the value to STWContactDirectory before doing anything.
                val it9 = value as STWContactDirectory
                val b10 = fragment
                val tag17 = Pair.create("CONTACT", "onInfoClickListener")
                STWLoggerHelper.LOGGER.d(tag17, "PhoneContactsFragment", "Info button Clicked")

                val phoneNumber2: String?
                val phones2 = it9.phones
                val phone3: STWPhone? = if (phones2 != null) phones2.firstOrNull() else null
                phoneNumber2 = if (phone3 != null) phone3.fqdn else null
                // A non-empty fqdn on the first phone opens ContactDetailOpener and returns early;
                // an empty or missing one falls through to the system-contact lookup.
                if (phoneNumber2 != null && phoneNumber2.length != 0) {
                    val tag18 = Pair.create("CONTACT", "onInfoClickListener")
                    STWLoggerHelper.LOGGER.d(tag18, "PhoneContactsFragment", "openContactDetail")

                    val activity5 = b10.requireActivity()
                    ContactDetailOpener.open(activity5, it9)
                    return Unit
                }
                val tag18 = Pair.create("CONTACT", "onInfoClickListener")
                STWLoggerHelper.LOGGER.d(tag18, "PhoneContactsFragment", "openSystemContactDetails $it9")

                val activity6 = b10.requireActivity()
                val contactId3 = it9.systemContactID.toString()
                if (StringUtils.isNullOrEmpty(contactId3)) {
                    val tag19 = Pair.create("IntentUtils", "openSystemContactDetails")
                    STWLoggerHelper.LOGGER.w(tag19, "MESSAGE", "SystemContactId is null or Empty")

                } else {
                    val intent6 = Intent("android.intent.action.VIEW")
                    intent6.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId3))
                    activity6.startActivity(intent6)
                }
                // Every branch ends with Unit, so the return value gives the caller no result.
                return Unit
            }
        }
    }
}
