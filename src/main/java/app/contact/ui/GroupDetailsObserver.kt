/*
 * Reacts to three kinds of observed values for MBGroupSelectionActivity, choosing the branch by
 * kind and casting the untyped value to the expected type. Kind 0 handles the group-details
 * OperationResult and drives the progress bar. On success it stores the members, sorted by
 * formattedName, in mContactList and submits them to mContactsAdapter. Kind 1 reapplies
 * filterContacts with the activity's searchText over mContactList, so it relies on kind 0 having
 * stored the list. Other kinds replace mSelectedContactList and the adapter's items with the
 * received list.
 */
package app.contact.ui

import android.util.Pair
import android.view.View
import app.contact.viewmodel.filterContacts
import com.dormeren.smartms.contact.activity.MBGroupSelectionActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.contact.model.OperationResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

/**
 * Observers of MBGroupSelectionActivity, selected by kind: 0 = group details result
 * (sorted members go to allContacts and the adapter), 1 = refreshes the adapter with
 * the contacts filtered by the search query, other = selected contacts (selection,
 * counter and adapter items are updated).
 */
class GroupDetailsObserver(
    private val activity: MBGroupSelectionActivity,
    private val kind: Int
) : Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // A value that is not an OperationResult fails here with ClassCastException; the
                // element type is not checked.
                val result = value as OperationResult<List<STWContact>>
                when (result.status) {
                    // A success with null data does nothing, so the progress bar keeps its
                    // previous visibility.
                    OperationResult.Status.SUCCESS -> result.data?.let { contacts ->
                        LOGGER.d(Pair.create("MBGroupSelectionActivity", "getGroupDetails"), "CONTACT", "RepositoryResult --> Success : $contacts")
                        activity.progressBar.visibility = View.GONE
                        val sorted = contacts.sortedWith(compareBy<STWContact> { contact -> contact.formattedName })
                        // The sorted list is stored before it is submitted, so later search
                        // filtering in kind 1 works on the sorted members.
                        activity.mContactList = sorted
                        activity.mContactsAdapter.submitList(sorted)
                    }

                    OperationResult.Status.LOADING -> {
                        LOGGER.d(Pair.create("MBGroupSelectionActivity", "getGroupDetails"), "CONTACT", "RepositoryResult --> Loading")
                        activity.progressBar.visibility = View.VISIBLE
                    }

                    OperationResult.Status.ERROR -> {
                        LOGGER.d(Pair.create("MBGroupSelectionActivity", "getGroupDetails"), "CONTACT", "RepositoryResult --> Error : ${result.errorCode}")
                        activity.progressBar.visibility = View.GONE
                    }

                    else -> {
                        LOGGER.d(Pair.create("MBGroupSelectionActivity", "getGroupDetails"), "CONTACT", "RepositoryResult --> unknown result")
                    }
                }
            }

            1 -> {
                val total = value as Int?
                activity.contactListViewModel
                // The filter input is the full mContactList, not the list currently shown, so each
                // new query starts again from all members.
                val contacts = filterContacts(activity.searchText, activity.mContactList)
                activity.mContactsAdapter.submitList(contacts)
            }

            else -> {
                val filtered = value as List<STWContact>
                // Update selection counter
                activity.mSelectedContactList = filtered.toMutableList()
                activity.updateSelectedCount()
                activity.refreshSubmitButtonStatus()
                // Refresh the adapter selection
                LOGGER.d(Pair.create("MBGroupSelectionActivity", "initObservers"), "CONTACT", "new refresh, size${filtered.size}")
                activity.mContactsAdapter.apply {
                    items = filtered
                    // notifyDataSetChanged rebinds every row, so the selection state of all rows
                    // is redrawn.
                    notifyDataSetChanged()
                }
            }
        }
    }
}
