/*
 * Handles clicks on the business contact detail screen, and the constructor's type picks the
 * action. Type 1 opens ExtraMainActivity on the my_business fragment, 2 calls the contact, 0 adds
 * or removes the contact, and any other value closes the screen. Types 0 to 2 read the contact
 * from the activity's subscriberDetails. To call, the listener picks the system dialer, the
 * activity's call option dialog or a phone picker, based on the number of phones and the phone
 * type.
 */
package app.contact.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Pair
import android.view.View
import android.widget.Toast
import app.contact.ui2.PhoneListAdapter
import app.dialog.DialogHelper
import app.dialog.ProgressDialogs
import app.util.DeviceCompatibility
import app.util.DialogClickListener3
import app.util.debug.ValueMappers
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.ContactBusinessDetailActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.ui.activity.ExtraMainActivity

/**
 * The activity supplies the contact data, view model and dialogs; type is only read in onClick and
 * never changes after construction.
 */
class ContactDetailClickListener(val activity: ContactBusinessDetailActivityKt, val type: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when(type){
            1 ->{
                val intent = Intent(activity, ExtraMainActivity::class.java)
                intent.putExtra("fragment_type", "my_business")
                // Each level may be null, and the search keyword extra is added only when a
                // display name exists.
                activity.subscriberDetails?.let {
                    it.subscriber?.let {
                        it.displayName?.let {
                            intent.putExtra("search_keyword", it)
                        }
                    }
                }
                activity.startActivity(intent)
            }
            2 ->{
                val itemDetails = activity.subscriberDetails
                // If subscriberDetails is null the click does nothing.
                itemDetails?.let {
                    // A subscriber's single optional phone is wrapped into a one-item list,
                    // external and directory contacts give their own lists, and any other kind
                    // gives null.
                    val phone : List<STWPhone>? = when (val subscriber = it.subscriber) {
                        is STWSubscriber -> {
                            val stwPhone = subscriber.phone
                            stwPhone?.let { ValueMappers.singletonPhoneList(stwPhone) }
                        }
                        is STWExternalContact -> {
                            subscriber.phones
                        }
                        is STWContactDirectory -> {
                            subscriber.phones
                        }
                        else -> {
                            null
                        }
                    }

                    // manage the presence of multiple phones
                    if(phone != null) {
                        // Exactly one phone is handled directly; a list of zero or several phones
                        // goes to the picker dialog.
                        if (phone.size == 1) {
                            val stwPhone = phone[0]
                            // phone types 1 and 2 are handled by the in-app call options
                            if (stwPhone.phoneType != 1 && stwPhone.phoneType != 2) {
                                // For any other phone type the system dialer is used, which needs
                                // the international number.
                                val internationalNumber: String? = stwPhone.internationalNumber
                                if (internationalNumber == null) {
                                    STWLoggerHelper.LOGGER.w(
                                        Pair.create("IntentUtilKt", "startSystemCallActivity"), "CONTACT",
                                        "Phone is null can not Start System call activity"
                                    )
                                } else {
                                    // Without active SIM telephony the user gets the
                                    // SIM-unavailable toast and no dialer opens.
                                    if (!DeviceCompatibility.hasActiveSimTelephony(activity)) {
                                        (Toast.makeText(
                                            activity,
                                            activity.resources.getString(R.string.sim_card_unavailable_error_message),
                                            Toast.LENGTH_SHORT
                                        )).show()
                                        STWLoggerHelper.LOGGER.w(
                                            Pair.create("IntentUtilKt", "startSystemCallActivity"), "CONTACT",
                                            "Cellular call cannot be started since device has no telephony capability"
                                        )
                                    } else {
                                        try {
                                            val intent = Intent()
                                            // ACTION_DIAL only opens the dialer with the number
                                            // filled in, and the user still has to press call.
                                            intent.action = Intent.ACTION_DIAL
                                            // For example, internationalNumber +441234 becomes
                                            // tel:+441234.
                                            intent.data = Uri.parse("tel:$internationalNumber")
                                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                            activity.startActivity(intent)
                                        } catch (e: ActivityNotFoundException) {
                                            (Toast.makeText(
                                                    activity,
                                                activity.resources.getString(R.string.sim_card_unavailable_error_message),
                                                Toast.LENGTH_SHORT
                                            )).show()
                                            // Reached when no app can handle the dial intent; the
                                            // user sees the same SIM message as above.
                                            STWLoggerHelper.LOGGER.w(
                                                Pair.create("IntentUtilKt", "startSystemCallActivity"), "CONTACT",
                                                "no activity found to launch cellular call"
                                            )
                                        }

                                    }
                                }
                            } else {
                                // The cast expects a subscriber whose phone has type 1 or 2 to be
                                // an STWSingleContact.
                                val contact = itemDetails.subscriber as STWSingleContact
                                activity.openCallOptionDialog(activity, contact)
                            }
                        } else {
                            // The picker shows every phone under the contact's display name, and
                            // DialogClickListener3 receives the activity and the details for the
                            // selection.
                            DialogHelper.showListDialog(activity,
                                itemDetails.subscriber?.displayName,
                                PhoneListAdapter(activity, phone),
                                0,
                                DialogClickListener3(activity, activity, itemDetails))

                        }
                    } else {
                        // Reached when the subscriber is none of the three phone-carrying kinds,
                        // or when a subscriber has no phone.
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("ContactBusinessDetailActivityKt", "call"), "CONTACT",
                            "List of phones is null for the given contact item"
                        )
                    }
                }
            }
            0 ->{
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactBusinessDetailActivityKt", "onAddRemoveContactClick"), "CONTACT",
                    "add or remove contact button is pressed"
                )
                val cr = activity.getString(R.string.wait_contact_custom_ringtone)
                // The wait dialog appears before the view model call, so it is already on screen
                // while the add or remove runs with ArchiveCoroutine as its callback.
                ProgressDialogs.show(
                    activity, "", cr, false
                )
                activity.viewModel.addOrRemoveContact(activity, activity.subscriberDetails?.subscriber as STWContact, ArchiveCoroutine(activity, 2))
            }
            else ->{
                // Any type other than 0, 1 or 2 acts as the action bar back button and finishes
                // the activity.
                STWLoggerHelper.LOGGER.i(Pair.create("ContactBusinessDetailActivityKt", "initView"), "CONTACT", "Back button action bar is pressed")
                activity.finish()
            }
        }
    }
}
