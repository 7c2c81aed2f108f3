package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps server call settings availability in step with the account remote settings feature, and
 * turns the call filters checkbox off whenever that feature is disallowed.
 */
internal class AccountRemoteSettingsFeatureCollector(private val viewModel: CallSettingsViewModel) {
    suspend operator fun CoroutineScope.invoke() {
        STWAccountManagerKt.getAllowedFeaturesAsFlow(
                "account.feature.remote.settings.changed",
                scope = viewModel.viewModelScope,
                registrar = viewModel.disposable
        ).collect(
                viewModel.updateSetting(updateData = {
                    copy(
                            isServerCallSettingsAllowed = it.feature,
                            isCallfiltersCheckBoxEnabled = viewModel.state.value.isCallfiltersCheckBoxEnabled && it.feature,
                    )
                }
                ))
    }
}
