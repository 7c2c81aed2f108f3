/*
 * A click listener on the contact selection screen whose integer flag, fixed at construction,
 * chooses its action: 0 runs the activity's back handling, 1 toggles adding or removing every
 * previous recipient in the current selection, and any other value opens a dialog listing the
 * previous recipients. The toggle reads and writes the activity's previousContacts,
 * selectedContacts and isAllContactsSelected. It then pushes the result to the view model, the
 * adapter, the check button and the count and floating menu, in that order.
 */
package app.contact.ui

import com.dormeren.smartms.R

import android.util.Pair
import android.view.View
import app.contact.ui2.ContactListAdapter
import app.dialog.DialogHelper
import com.dormeren.smartms.contact.activity.MBContactSelectionActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class ContactSelectionClickListener(private val activity: MBContactSelectionActivity, private val mFlag: Int): View.OnClickListener {
    override fun onClick(view: View?) {
        when(mFlag){
            0 -> {
                val mFlag2: Int = MBContactSelectionActivity.DEFAULT_MODE
                activity.onBackPressedDispatcher.onBackPressed()
            }
            1 -> {
                val mFlag22: Int = MBContactSelectionActivity.DEFAULT_MODE
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MBContactSelectionActivity", "onAttachmentClick"),
                    "CONTACT",
                    "select previous recipients clicked"
                )
                // The toggle direction comes from isAllContactsSelected, not from inspecting
                // selectedContacts, so the flag and the list must stay in step.
                if (!activity.isAllContactsSelected) {
                    if (!activity.previousContacts.isEmpty()) {
                        // Skipping contacts already present keeps duplicates out, e.g. selection
                        // [A] plus previous [A, B] gives [A, B].
                        for (contact in activity.previousContacts) {
                            if (!activity.selectedContacts.contains(contact)) {
                                activity.selectedContacts.add(contact)
                            }
                        }
                        // The flag is set only when there was something to add, so with no
                        // previous recipients the button stays unchecked.
                        activity.isAllContactsSelected = true
                    }
                } else {
                    if (!activity.previousContacts.isEmpty()) {
                        // This also drops previous recipients the user had picked by hand before
                        // the toggle.
                        activity.selectedContacts.removeAll(activity.previousContacts)
                    }
                    activity.isAllContactsSelected = false
                }
                // The view model receives the updated list before the views refresh from activity
                // state.
                activity.viewModel.setSelectedContacts(activity.selectedContacts)
                activity.mContactsAdapter.updateContacts(activity.previousContacts)
                activity.mCheckRecipientsImageButton.setChecked(activity.isAllContactsSelected)
                activity.updateSelectedCount()
                activity.updateFloatingMenu()
            }
            else -> {
                val mFlag3: Int = MBContactSelectionActivity.DEFAULT_MODE
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MBContactSelectionActivity", "displayPreviousRecipientDialog"),
                    "CONTACT",
                    "display previous recipients clicked"
                )
                // With no previous recipients only a debug line is logged and no dialog is shown.
                if (activity.previousContacts.isEmpty()) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(
                            "MBContactSelectionActivity",
                            "displayPreviousRecipientDialog"
                        ),
                        "CONTACT",
                        "no contact to show "
                    )
                } else {
                    // The dialog gets its own adapter over previousContacts, separate from the
                    // screen's mContactsAdapter.
                    val dialogContactAdapter = ContactListAdapter(
                        activity,
                        activity.previousContacts
                    )
                    DialogHelper.showAdapterDialog(
                        activity,
                        activity.getString(R.string.share_old_with_now_recipients),
                        dialogContactAdapter,
                        R.string.generic_cancel_button,
                        null
                    )
                }
            }
        }
    }
}
