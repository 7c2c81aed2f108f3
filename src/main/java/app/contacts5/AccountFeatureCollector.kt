/*
 * Collects the account manager's allowed-features flow for one feature key in
 * ContactListViewModel2's scope and passes each value to FilterUpdateCollector.
 */
package app.contacts5

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt

internal class AccountFeatureCollector(
    private val viewModel: ContactListViewModel2,
) {

    suspend operator fun invoke() {
        // The registrar and the collector share index 0, and collect suspends until the flow ends.
        STWAccountManagerKt.getAllowedFeaturesAsFlow(
            "account.feature.user.availability.allowed",
            viewModel.viewModelScope,
            DisposableRegistrar(viewModel, 0) as (Disposable) -> Unit,
        ).collect(
            FilterUpdateCollector(viewModel, 0),
        )
    }
}
