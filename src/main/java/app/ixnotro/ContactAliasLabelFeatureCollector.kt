package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

/**
 * Keeps isUserCustomAliasAllowed (CallSettingsFlagUpdater kind 2) in step with the custom alias
 * label feature.
 */
internal class ContactAliasLabelFeatureCollector(private val viewModel: CallSettingsViewModel) {
    suspend fun collect() {
        STWContactApi.getAllowedFeaturesAsFlow(
            "contact.feature.user.custom.alias.label.allowed",
            viewModel.viewModelScope,
            AccountDisposableRegistrar(viewModel, 2)
        ).collect(CallSettingsFlagUpdater(viewModel, 2))
    }
}
