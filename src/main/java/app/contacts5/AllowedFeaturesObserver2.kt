/*
 * Forwards each value of the account's user-availability feature flow, scoped to
 * ContactListViewModel3, to a new AvailabilityUpdateCollector.
 */
package app.contacts5

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class AllowedFeaturesObserver2(
    private val viewModel: ContactListViewModel3,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        STWAccountManagerKt.getAllowedFeaturesAsFlow(
            "account.feature.user.availability.allowed",
            viewModel.viewModelScope,
            DisposableAdder(viewModel, 8),
        ).collectLatest {
            // collectLatest cancels this block if a newer value arrives before it finishes, so an
            // update for an older value stops once a newer one comes.
            AvailabilityUpdateCollector(viewModel)(it)
        }
    }
}
