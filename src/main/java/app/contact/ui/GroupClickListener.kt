/*
 * Handles three buttons of MBGroupSelectionActivity, with the branch chosen by the kind passed at
 * construction. It reads and writes the activity's fields directly. Kind 0 toggles all previous
 * recipients in or out of the selected list. It then pushes the selection to contactListViewModel
 * and refreshes the adapter, the check button, the counter and the submit button. Kind 1 shows the
 * previous recipients in a dialog, and any other kind forwards to the back-press dispatcher.
 */
package app.contact.ui

import android.util.Pair
import android.view.View
import app.contact.ui2.ContactListAdapter
import app.dialog.DialogHelper
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.MBGroupSelectionActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER

/**
 * Click listeners of MBGroupSelectionActivity, selected by kind:
 * 0 = select previous recipients, 1 = display previous recipients dialog,
 * other = back.
 */
class GroupClickListener(
    private val activity: MBGroupSelectionActivity,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                LOGGER.i(Pair.create("MBGroupSelectionActivity", "OnClickListener"), "CONTACT", "select previous recipients clicked")
                // Toggle the state
                if (!activity.allRecipientsSelected) {
                    // With no previous recipients nothing is added and allRecipientsSelected stays
                    // false, so the check button stays unchecked.
                    if (!activity.mPreviousContactList.isEmpty()) {
                        // Add previous contacts to the selected contacts that are not already selected
                        activity.mPreviousContactList.forEach {
                            // The contains check keeps duplicates out: selected [A] with previous
                            // [A, B] becomes [A, B], not [A, A, B].
                            if (!activity.mSelectedContactList.contains(it)) {
                                activity.mSelectedContactList.add(it)
                            }
                        }
                        activity.allRecipientsSelected = true
                    }
                } else {
                    // Unselect previous contacts from the selected contacts : remove all previously
                    // selected contacts
                    if (!activity.mPreviousContactList.isEmpty()) {
                        // removeAll drops every previous recipient, including ones picked one by
                        // one before the toggle: selected [A, B, C] with previous [A, B] leaves
                        // [C].
                        activity.mSelectedContactList.removeAll(activity.mPreviousContactList)
                    }
                    // The flag is cleared even when there are no previous recipients.
                    activity.allRecipientsSelected = false
                }
                // Refresh the selectedContacts data to the viewmodel
                activity.contactListViewModel.setSelectedContacts(activity.mSelectedContactList)
                activity.mContactsAdapter.setPreviousItems(activity.mPreviousContactList)
                // The check button mirrors the flag set in the toggle above, so this must run
                // after it.
                activity.mCheckRecipientsImageButton.isChecked = activity.allRecipientsSelected
                activity.updateSelectedCount()
                activity.refreshSubmitButtonStatus()
            }

            1 -> {
                LOGGER.i(Pair.create("MBGroupSelectionActivity", "displayPreviousRecipientDialog"), "CONTACT", "display previous recipients clicked")
                if (activity.mPreviousContactList.isEmpty()) {
                    LOGGER.d(Pair.create("MBGroupSelectionActivity", "displayPreviousRecipientDialog"), "CONTACT", "no contact to show ")
                    return
                }
                // The dialog gets its own ContactListAdapter instance over the previous
                // recipients, separate from mContactsAdapter.
                val adapter = ContactListAdapter(activity, activity.mPreviousContactList)
                DialogHelper.showAdapterDialog(
                    activity, activity.getString(R.string.mb_group_selection_display_recipients_title),
                    adapter, R.string.close, null
                )
            }

            else -> {
                activity.onBackPressedDispatcher.onBackPressed()
            }
        }
    }
}
