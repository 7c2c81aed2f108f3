/*
 * Collects STWContactApi's allowed-features flow for the operational-status key in
 * ContactListViewModel2's scope and hands each value to FilterUpdateCollector.
 */
package app.contacts5

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

internal class AccountStatusFeatureCollector(
    private val viewModel: ContactListViewModel2,
) {

    suspend operator fun invoke() {
        // The registrar and the collector share index 2, as they share 0 and 1 in the other
        // collectors.
        STWContactApi.getAllowedFeaturesAsFlow(
            "account.operational_status.state.feature_changed",
            viewModel.viewModelScope,
            DisposableRegistrar(viewModel, 2) as (Disposable) -> Unit,
        ).collect(
            FilterUpdateCollector(viewModel, 2),
        )
    }
}
