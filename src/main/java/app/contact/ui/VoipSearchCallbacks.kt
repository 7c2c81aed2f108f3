/*
 * Routes callbacks from the VoIP contact search screen, with the action chosen by the fixed `kind`
 * code given at construction. The branches cover selection-count updates, switch changes, dialer
 * results and contact taps. Each branch casts the untyped argument, then reads or writes activity
 * state such as selectionMode, selectMode and contactListHolder, and calls back into the activity.
 * Every branch returns Unit except kind 5, which returns a Boolean that allows or blocks a tapped
 * contact. The switch branches (kind 1 and every kind above 7) store the new mode on the activity
 * before acting on it.
 */
package app.contact.ui

import android.app.Activity
import android.content.Intent
import android.util.Pair
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import app.config3.hasMobilePhone
import kotlinx.coroutines.launch
import app.util.ListUtils
import logging.LogHelper
import kotlinx.coroutines.Dispatchers

class VoipSearchCallbacks(
    private val activity: VoipSearchActivityKt,
    private val kind: Int
) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            // Kind 0 gets the new selected count; when the list holder is null, nothing is
            // updated, not even the count label.
            0 -> { val selectedCount = arg as Int
                val holder = activity.contactListHolder
                if (holder != null) {
                    val selectedList = holder.items
                    activity.updateSelectedCount(selectedCount)
                    LogHelper.logValue(
                        "new refresh, selected list count ",
                        selectedCount,
                        STWLoggerHelper.LOGGER,
                        Pair.create("VoipSearchActivityKt", "handleSelectionCallback"),
                        "CONTACT"
                    )

                    // The third argument is true only for select modes 3, 5 and 11 (for example,
                    // selectMode 5 gives true), and only the STWContact items of the holder's list
                    // are passed on.
                    activity.mBinding.contactsInclude.contactBottomBar.refreshIcons(
                        true,
                        selectedCount,
                        when (activity.selectMode) {
                            3, 5, 11 -> true
                            else -> false
                        }, null, selectedList.filterIsInstance<STWContact>()
                    )
                }
                Unit
            }

            1 -> {
                // The mode is stored first, so showContactsView and the button updates already see
                // the new value.
                activity.selectionMode = arg as Int
                    when (activity.selectionMode) {
                        0 -> {
                            STWLoggerHelper.LOGGER.i(
                                Pair.create("VoipSearchActivityKt", "onSwitch"), "CONTACT",
                                "Switch: SWITCH_LEFT to company contacts"
                            )
                            activity.showContactsView()
                            activity.updateDialerButton()
                        }

                        1 -> {
                            STWLoggerHelper.LOGGER.i(
                                Pair.create("VoipSearchActivityKt", "onSwitch"), "CONTACT",
                                "Switch: SWITCH_RIGHT to external contacts"
                            )
                            activity.showSearchState()
                            activity.updateCellularButton()
                        }
                    }

                    // This runs for every mode value, including values other than 0 and 1, which
                    // skip the view switch above.
                    activity.refreshFilterMode()
                Unit
            }

            2 -> {
                val contacts = activity.selectedContacts
                // An empty selection leaves the company contact list unchanged.
                if (contacts.isNotEmpty()) {
                    activity.updateCompanyContactList(contacts)
                }
                Unit
            }

            3 -> {
                val startNewVideo = arg as Boolean
                // False does nothing and leaves the screen open.
                if (startNewVideo) activity.finish()
                Unit
            }

            4 -> {
                // A null result intent is ignored, and the activity stays open.
                val data = arg as Intent?
                data?.let {
                    val extras = data.extras
                    val invitedNumber = extras?.getString("invitedExternalNumber")
                    // Bundle.getInt returns 0 when the key is missing, so callType is null only
                    // when the intent has no extras at all.
                    val callType = extras?.getInt("extra_need_add_eternal_number_call")
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("VoipSearchActivityKt", "onDialerResult"),
                            "VOIP",
                            "invitedExternalNumber = $invitedNumber - callType = $callType"
                        )
                        // Every call type other than 2, including missing extras, returns the
                        // intent as RESULT_OK and closes the screen. For example, callType 1
                        // finishes at once, with the invited number written back even when it is
                        // null.
                        if (callType == null || callType != 2) {
                            data.putExtra("invitedExternalNumber", invitedNumber)
                            activity.setResult(Activity.RESULT_OK, data)
                            activity.finish()
                        } else if (invitedNumber != null) {
                            // Call type 2 with a number is passed to the view model on the IO
                            // dispatcher, and the activity is not finished here. Call type 2
                            // without a number does nothing.
                            activity.viewModel.viewModelScope.launch(Dispatchers.IO) {
                                // Checks the invited number before the dialer result is handed back
                                activity.viewModel.handleInvitedExternalNumber(
                                    activity,
                                    invitedNumber,
                                    extras,
                                    callType,
                                    data
                                )
                            }
                        }
                }
                Unit
            }

            5 -> {
                // Kind 5 answers whether a tapped contact may be selected. False blocks the tap
                // after showing a toast.
                val contact = arg as STWContact
                if (contact is STWGroup && contact.isTransmissionDenied) {
                    Toast.makeText(
                        activity,
                        activity.resources.getString(R.string.group_transmission_denied),
                        Toast.LENGTH_SHORT
                    ).show()
                    false
                } else if (contact is STWSubscriber && contact.isMe(activity) || (contact is STWSingleContact && hasMobilePhone(contact))) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("VoipSearchActivityKt", "handleContactClick"),
                        "CONTACT",
                        "Cannot select myself for call options"
                    )
                    Toast.makeText(activity, R.string.denied_selected_contact, Toast.LENGTH_SHORT)
                        .show()
                    false
                } else {
                    true
                }
            }

            6 -> {
                val contact = arg as STWContact
                // Mode 17 returns the picked number to the dialer
                if (activity.selectMode == 17) {
                    // The cast assumes the tapped contact is an STWSingleContact. A subscriber
                    // yields a one-element list of its phone, external and directory contacts
                    // yield their phone lists, and any other subtype yields null.
                    val phones: List<STWPhone>? = ((contact as STWSingleContact).let {
                        when (it) {
                            is STWSubscriber -> { it.phone?.let { phone -> listOf(phone) } }
                            is STWExternalContact -> { it.phones }
                            is STWContactDirectory -> { it.phones }
                            else -> { null }
                        }
                    })
                    // The activity's own launching intent is reused as the result. It carries the
                    // first phone's international number, or null when there are no phones.
                    val extras = activity.intent
                    extras.putExtra("extra_dialer_phone_number", phones?.firstOrNull()?.internationalNumber)
                    activity.setResult(Activity.RESULT_OK, extras)
                    activity.finish()
                } else {
                    // Outside mode 17 the tapped contact is passed on as a one-element list.
                    activity.handleSelectedContactAction(listOf(contact))
                }
                Unit
            }

            7 -> {
                // Kind 7 does the same as kind 6, but for directory contacts, reading their phone
                // list directly.
                val contact = arg as STWContactDirectory
                if (activity.selectMode == 17) {
                    val phones = contact.phones
                    val extras = activity.intent
                    extras.putExtra("extra_dialer_phone_number", phones?.firstOrNull()?.internationalNumber)
                    activity.setResult(Activity.RESULT_OK, extras)
                    activity.finish()
                } else {
                    activity.handleSelectedContactAction(listOf(contact))
                }
                Unit
            }

            else -> {
                // This three-way switch is used by every kind above 7. Here 1 means remote
                // directories and 2 means external contacts, while in kind 1 the value 1 means
                // external contacts. Unlike kind 1, refreshFilterMode is not called.
                activity.selectionMode = arg as Int
                when (activity.selectionMode) {
                    0 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("VoipSearchActivityKt", "onSwitch"), "CONTACT",
                            "Switch: SWITCH_LEFT to company contacts"
                        )
                        activity.showContactsView()
                        activity.updateDialerButton()
                    }

                    2 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("VoipSearchActivityKt", "onSwitch"), "CONTACT",
                            "Switch: SWITCH_CENTER to external contacts"
                        )
                        activity.showSearchState()
                        activity.updateCellularButton()
                    }

                    1 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("VoipSearchActivityKt", "onSwitch"), "CONTACT",
                            "Switch: SWITCH_RIGHT to remote directory contacts"
                        )
                        // showContactDirectories runs in a coroutine tied to the activity
                        // lifecycle, and the filter is hidden without waiting for it to finish.
                        activity.lifecycleScope.launch {
                            activity.showContactDirectories()
                        }
                        activity.mBinding.contactsInclude.contactBottomBar.setIsFilterVisible(false)
                    }
                }
                Unit
            }
        }
    }
}
