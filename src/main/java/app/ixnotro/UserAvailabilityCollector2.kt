/*
 * Collects STWAccountManagerKt's flow for the user-availability key in the IxnoTroViewModel's
 * scope. Each emission goes to IxnoTroFlowCollector2 kind 0, which refreshes features and sets
 * showUserAvailabilitySetting.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt

class UserAvailabilityCollector2(
    private val viewModel: IxnoTroViewModel,
) {
    suspend fun collect() {
        STWAccountManagerKt.getAllowedFeaturesAsFlow(
            "account.feature.user.availability.allowed",
            viewModel.viewModelScope,
            AccountAvailabilityCallback(viewModel, 0),
        ).collect(IxnoTroFlowCollector2(viewModel, 0))
    }
}
