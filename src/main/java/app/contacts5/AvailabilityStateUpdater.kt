package app.contacts5

import kotlinx.coroutines.CoroutineScope

/**
 * Stores whether the account allows user availability ("account.feature.user.availability.allowed")
 * in the contact list's isUserAvailabilityAllowed, on the main thread (AvailabilityUpdateCollector).
 */
internal class AvailabilityStateUpdater(
    private val viewModel: ContactListViewModel3,
    private val isAllowed: Boolean,
) {

    /** The scope argument is not used. */
    operator fun invoke(scope: CoroutineScope) {
        viewModel.isUserAvailabilityAllowed.value = isAllowed
    }
}
