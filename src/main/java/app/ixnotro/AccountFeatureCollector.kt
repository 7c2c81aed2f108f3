/*
 * Obtains a flow for the account remote-settings key from STWAccountManagerKt, bound to the home
 * view model's scope and given a FeatureCallback, then passes each emitted value to
 * SettingFlagUpdater.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt

class AccountFeatureCollector(val viewModel: HomeViewModel) {

    suspend fun invoke() {
        val flow = STWAccountManagerKt.getAllowedFeaturesAsFlow(
            "account.feature.remote.settings.changed",
            viewModel.viewModelScope,
            FeatureCallback(viewModel, 0)
        )

        flow.collect(SettingFlagUpdater(viewModel, 0))
    }
}
