package app.contact.ui

import android.util.Pair
import android.view.View
import android.widget.Toast
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.ContactSelectedActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber

/**
 * Handles the selection, contact click and directory switch callbacks of ContactSelectedActivity, chosen by mode.
 */
class ContactSelectedCallback(private val mode: Int, private val activity: ContactSelectedActivity) : (Any) -> Any  {
    companion object {

        private const val TAG = "ContactSelectedActivityKt"
        private const val LOG_TAG_UI = "CONTACT"
    }
    /**
     * The return value depends on mode: mode 1 returns whether the clicked contact may be
     * selected, other modes return Unit.
     */
    override fun invoke(p1: Any): Any {
        return when (mode) {
            // Selection callback: called when the selection count changes
            0 -> {
                // newSelectedSize is the current number of selected items
                val newSelectedSize = p1 as Int
                // Update the selected count display in the UI
                activity.updateSelectedCount(newSelectedSize)
                // Log the new selection size
                STWLoggerHelper.LOGGER.i(Pair.create(TAG, "handleSelectionCallback"), LOG_TAG_UI, "new refresh, selected list size: $newSelectedSize")
                // Refresh icons to reflect the new selection state
                activity.binding.content.bottomBar.refreshIcons(true, newSelectedSize)
            }

            // Contact click callback: called when a contact (or group) is clicked in the list
            1 -> {
                // contact is the clicked contact
                val contact = p1 as STWContact
                // The result tells whether the contact may be selected
                // Block if group is denied
                val shouldReturnEarly =
                    contact is STWGroup && contact.isTransmissionDenied

                // Denied groups are refused before the self check, so a denied group never reaches
                // the select-me test.
                if (shouldReturnEarly) {
                    // Show toast if group is denied
                    Toast.makeText(
                        activity,
                        activity.resources.getString(R.string.contact_group_not_allowed),
                        Toast.LENGTH_SHORT
                    ).show()
                    // False tells the caller the clicked contact must not be selected.
                    false
                } else {
                    // Block if select-me is disabled and contact is me
                    val shouldReturnEarlyForMe =
                        !activity.canSelectMe && contact is STWSubscriber && contact.isMe(activity)

                    // Only subscribers are checked against the current user; groups and other
                    // contact types pass through.
                    if (shouldReturnEarlyForMe) {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(TAG, "handleContactClick"),
                            LOG_TAG_UI,
                            "Cannot select myself for call options"
                        )
                        Toast.makeText(activity, R.string.stw_self_disable, Toast.LENGTH_SHORT)
                            .show()
                        false
                    } else {
                        // Any contact not blocked by either rule may be selected.
                        true
                    }

                }
            }

            // Re-applies the existing selection to the company contact list after a tab change;
            // with an empty selection nothing is refreshed.
            2 -> {
                // The value itself is not used
                val newTab = p1 as Int
                // If there are any selected contacts, update the company contacts list
                if (activity.selectedContacts.isNotEmpty()) {
                    activity.updateCompanyContactList(activity.selectedContacts)
                }
                // Returns Unit explicitly because the if has no else branch to serve as the when
                // value.
                Unit
            }

            // Switch callback: called when the directory tab changes
            else -> {
                // newTab is the new tab index (0 = left, 1 = right)
                val newTab = p1 as Int
                // Store the current tab so other parts of the activity know which tab is active
                activity.currentTab = newTab
                // Tab indexes other than 0 and 1 change no container visibility, yet currentTab is
                // still stored and the filter mode still refreshed.
                when (newTab) {
                    // Company contacts: show the company tab, hide others
                    0 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(TAG, "onSwitch"),
                            LOG_TAG_UI,
                            "Switch: SWITCH_LEFT to company contacts"
                        )
                        // Hide the remote contacts container
                        activity.binding.content.remoteContactsContainer.visibility = View.GONE
                        // Show the company contacts container
                        activity.binding.content.companyContactsContainer.visibility = View.VISIBLE
                        // Search controls and result views are hidden on every switch so a search
                        // from the other tab does not stay on screen.
                        activity.binding.content.clearSearchButton.visibility = View.GONE
                        activity.binding.content.searchIcon.visibility = View.GONE
                        activity.binding.content.searchResultsView.visibility = View.GONE
                        activity.binding.content.noResultsView.visibility = View.GONE
                        activity.binding.content.bottomBar.showFilter()
                        activity.binding.content.bottomBar.setIsFilterVisible(true)
                        // The center tab is enabled only when the view model allows it and either
                        // outgoing or cellular calls are allowed.
                        val voipAllowed =
                            (activity.viewModel.isCallOutAllowed.value || activity.viewModel.isCellularCallAllowed.value)
                        activity.binding.content.switchView.setCenterBackground(
                            2131232036,
                            2131232032,
                            activity.viewModel.centerTabEnabled.value && voipAllowed
                        )
                    }

                    // Remote directory contacts: show the right tab
                    1 -> {
                        // Both the right-tab and center-tab messages are logged for index 1.
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(TAG, "onSwitch"),
                            LOG_TAG_UI,
                            "Switch: SWITCH_RIGHT to remote directory contacts"
                        )
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(TAG, "onSwitch"),
                            LOG_TAG_UI,
                            "Switch: SWITCH_CENTER to external contacts"
                        )
                        // Contact permission is checked before the remote container is shown.
                        activity.checkContactPermission()
                        activity.binding.content.remoteContactsContainer.visibility = View.VISIBLE
                        activity.binding.content.companyContactsContainer.visibility = View.GONE
                        activity.binding.content.clearSearchButton.visibility = View.GONE
                        activity.binding.content.searchIcon.visibility = View.GONE
                        activity.binding.content.searchResultsView.visibility = View.GONE
                        activity.binding.content.noResultsView.visibility = View.GONE
                        // The filter is hidden on this tab; refreshFilterMode below then applies
                        // the state for the active tab.
                        activity.binding.content.bottomBar.setIsFilterVisible(false)
                        val voipAllowed =
                            (activity.viewModel.isCallOutAllowed.value || activity.viewModel.isCellularCallAllowed.value)
                        activity.binding.content.switchView.setCenterBackground(
                            2131232037,
                            2131232033,
                            activity.viewModel.centerTabEnabled.value && voipAllowed
                        )
                    }
                }

                // Update filter visibility/state for the currently active tab
                activity.refreshFilterMode()

            }
        }

    }

}
