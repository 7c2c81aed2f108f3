/*
 * Routes a directory activation flag to one of four view models, chosen by kind, after logging it
 * with a tag that names the target. Kind 0 writes it into the home view model's contactsState,
 * kinds 1 and any other value set a boolean state flow and then rerun that view model's directory
 * handling with the stored value, and kind 2 delegates to a setter. The view model is cast with
 * as, so a kind that does not match its actual type throws ClassCastException.
 */
package app.ixnotro

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.contacts5.ContactListViewModel3
import app.contacts5.ContactSelectViewModel
import logging.LogHelper
import app.contacts8.PhoneContactsViewModel
import voip.viewmodel.DisposableViewModel

// kind selects which view model receives the directory activation state
class DirectoryActivationListener(val viewModel: DisposableViewModel, val kind: Int) {

    /**
     * Called with the new activation flag; the whole effect depends on kind and on the matching
     * cast succeeding.
     */
    fun onDirectoryActivated(isActivated: Boolean) {
        when (this.kind) {
            0 -> {
                val homeViewModel = viewModel as HomeViewModel
                LogHelper.logValue(
                    "isActivated = ",
                    isActivated,
                    STWLoggerHelper.LOGGER,
                    Pair.create("SettingOptionsViewModel", "mActionOnDirectoryListener"),
                    "SETTINGS"
                )
                // Read, copy, compareAndSet and retry on failure, so a write by another thread
                // between the read and the set is not lost.
                while (true) {
                    val stateValue = homeViewModel.contactsState.value
                    // Only the isActivated argument comes from this call; the rest of the copy is
                    // built from the current stateValue through the generated copy helper.
                    if (homeViewModel.contactsState.compareAndSet(stateValue, SettingOptionsUiState.`copy$default`(stateValue, false, false, false, false, false, false, false, isActivated, false, false, false, false, false, false, false, false, false, false, 262015))) {
                        break
                    }
                }
            }
            1 -> {
                val contactListViewModel = viewModel as ContactListViewModel3
                LogHelper.logValue(
                    "isActivated = ",
                    isActivated,
                    STWLoggerHelper.LOGGER,
                    Pair.create("ContactListViewModel", "mActionOnDirectoryListener"),
                    "CONTACT"
                )
                val directoryContactsEnabled = contactListViewModel.isDirectoryContactsActivated
                // Same retry loop as kind 0, applied to a plain boolean flow.
                while (true) {
                    val value = directoryContactsEnabled.value
                    if (directoryContactsEnabled.compareAndSet(value, isActivated)) {
                        break
                    }
                }
                // Reads the flow back rather than using isActivated, which differs only if another
                // writer changed it after the loop.
                contactListViewModel.onInitDirectoryContactsSearch(contactListViewModel.isDirectoryContactsActivated.value)
            }
            2 -> {
                val selectDispatchViewModel = viewModel as ContactSelectViewModel
                LogHelper.logValue(
                    "isActivated = ",
                    isActivated,
                    STWLoggerHelper.LOGGER,
                    Pair.create("ContactViewModel", "mActionOnDirectoryListener"),
                    "CONTACT"
                )
                // No loop here; the view model's own setter performs the write.
                selectDispatchViewModel.setDirectoryContactsEnabled(isActivated)
            }
            else -> {
                // Reached by every kind other than 0, 1 or 2, including negative values.
                val phoneContactsViewModel = viewModel as PhoneContactsViewModel
                LogHelper.logValue(
                    "isActivated = ",
                    isActivated,
                    STWLoggerHelper.LOGGER,
                    Pair.create("PhoneContactsViewModel", "mActionOnDirectoryListener"),
                    "Contacts"
                )
                val stateFlow2 = phoneContactsViewModel.directoryContactsEnabled
                while (true) {
                    val value3 = stateFlow2.value
                    if (stateFlow2.compareAndSet(value3, isActivated)) {
                        break
                    }
                }
                // Like kind 1, the refresh uses the value now held in the flow, not the argument.
                phoneContactsViewModel.updateDirectoryContacts(phoneContactsViewModel.directoryContactsEnabled.value)
            }
        }
    }
}
