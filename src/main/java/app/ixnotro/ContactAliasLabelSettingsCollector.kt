package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

/**
 * Keeps isUserCustomAliasModificationAllowed (CallSettingsFlagUpdater kind 1) in step with the
 * custom alias label settings feature.
 */
internal class ContactAliasLabelSettingsCollector(private val viewModel: CallSettingsViewModel) {
    suspend fun collect() {
        STWContactApi.getAllowedFeaturesAsFlow(
            "contact.feature.user.custom.alias.label.settings.allowed",
            viewModel.viewModelScope,
            AccountDisposableRegistrar(viewModel, 1)
        ).collect(CallSettingsFlagUpdater(viewModel, 1))
    }
}
