/*
 * A single function object serves as an observer callback for the contact selection screen, and
 * its flag decides how the untyped value is cast and used. 0 treats the value as a refresh trigger
 * and refilters. 1 takes a new selection list and redraws the list. 2 takes an ownership boolean
 * and closes the screen when it is false. 3 and 4 store previous and custom contacts. Any other
 * flag restores a selected list and feeds it back to the view model. A flag paired with a value of
 * the wrong type fails with a ClassCastException at the cast.
 */
package app.contact.ui

import android.util.Pair
import logging.LogHelper
import com.dormeren.smartms.contact.activity.MBContactSelectionActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

class ContactSelectionObserver(private val activity: MBContactSelectionActivity, private val mFlag: Int): (Any?)->Unit {
    override operator fun invoke(value: Any?) {
        when(mFlag){
            0 -> {
                val it = value as Int?
                val mFlag2 = MBContactSelectionActivity.DEFAULT_MODE
                // Manual routing lists whose type contains "custom" are refiltered with the
                // current search query; other types clear the view model's selection first and
                // then filter with the activity's emptyList.
                if (activity.manualRoutingListType.contains("custom")) {
                    activity.filterManualRoutingContacts(activity.searchQuery)
                } else {
                    activity.viewModel.resetSelection()
                    activity.filterContactsByType(activity.emptyList)
                }
            }
            1 -> {
                val newContacts: List<STWContact> = value as List<STWContact>
                val mFlag22: Int = MBContactSelectionActivity.DEFAULT_MODE
                // The copy gives the activity its own mutable list, so the click listener's add
                // and removeAll calls do not alter the emitted list.
                activity.selectedContacts = newContacts.toMutableList()
                activity.updateSelectedCount()
                activity.updateFloatingMenu()
                LogHelper.logValue(
                    "new refresh, size",
                    newContacts.size,
                    STWLoggerHelper.LOGGER,
                    Pair.create(
                        "MBContactSelectionActivity",
                        "initObservers"
                    ),
                    "CONTACT"
                )
                // The adapter is handed the emitted list itself and fully redrawn rather than
                // diffed.
                activity.mContactsAdapter.contacts = newContacts
                activity.mContactsAdapter.notifyDataSetChanged()
            }
            2 -> {
                val iOwn = value as Boolean
                val mFlag33: Int = MBContactSelectionActivity.DEFAULT_MODE
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MBContactSelectionActivity", "initObservers"),
                    "CONTACT",
                    "Observer : PROCESS_OWNER_CHANGED, iOwn = $iOwn"
                )
                // Losing ownership of the process ends the screen; true is only logged.
                if (!iOwn) {
                    activity.finish()
                }
            }
            3 -> {
                val contacts: List<STWContact>? = value as List<STWContact>?
                val mFlag4: Int = MBContactSelectionActivity.DEFAULT_MODE
                // A null emission is ignored and the previously stored list is kept; the same
                // holds for flags 4 and the default.
                if (contacts != null) {
                    activity.previousContacts = contacts
                }
            }
            4 -> {
                val contacts1: List<STWContact>? = value as List<STWContact>?
                val mFlag44: Int = MBContactSelectionActivity.DEFAULT_MODE
                if (contacts1 != null) {
                    activity.customContacts = contacts1
                }
            }
            else -> {
                val contacts2: List<STWContact>? = value as List<STWContact>?
                val mFlag5: Int = MBContactSelectionActivity.DEFAULT_MODE
                if (contacts2 != null) {
                    // The activity keeps a mutable copy while the view model receives the original
                    // list.
                    activity.selectedContacts = contacts2.toMutableList()
                    activity.viewModel.setSelectedContacts(contacts2)
                }
            }
        }
    }
}
