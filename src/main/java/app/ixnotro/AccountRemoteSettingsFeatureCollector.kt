package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt

/**
 * Keeps isSettingsModificationAllowed (CallSettingsFlagUpdater kind 0) in step with the account
 * remote settings feature.
 */
internal class AccountRemoteSettingsFeatureCollector(private val viewModel: CallSettingsViewModel) {
    suspend fun collect() {
        STWAccountManagerKt.getAllowedFeaturesAsFlow(
            "account.feature.remote.settings.changed",
            viewModel.viewModelScope,
            AccountDisposableRegistrar(viewModel, 0)
        ).collect(CallSettingsFlagUpdater(viewModel, 0))
    }
}
