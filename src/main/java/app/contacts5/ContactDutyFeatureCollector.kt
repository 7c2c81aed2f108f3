/*
 * Collects STWContactApi's allowed-features flow for the on/off duty key in
 * ContactListViewModel2's scope and hands each value to FilterUpdateCollector.
 */
package app.contacts5

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

internal class ContactDutyFeatureCollector(
    private val viewModel: ContactListViewModel2,
) {

    suspend operator fun invoke() {
        // The registrar and the collector share index 1.
        STWContactApi.getAllowedFeaturesAsFlow(
            "contact.feature.on-off.duty",
            viewModel.viewModelScope,
            DisposableRegistrar(viewModel, 1) as (Disposable) -> Unit,
        ).collect(
                FilterUpdateCollector(viewModel, 1),
            )
    }
}
