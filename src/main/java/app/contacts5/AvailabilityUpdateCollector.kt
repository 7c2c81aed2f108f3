/*
 * Applies one availability flag to ContactListViewModel3 by running AvailabilityStateUpdater on
 * the main dispatcher, and suspends the caller until it finishes.
 */
package app.contacts5

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AvailabilityUpdateCollector(private val viewModel: ContactListViewModel3) {

    suspend operator fun invoke(isAllowed: Boolean) {
        withContext(Dispatchers.Main) {
            AvailabilityStateUpdater(viewModel, isAllowed)(this)
        }
    }
}
