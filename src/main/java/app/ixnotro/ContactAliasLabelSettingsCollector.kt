package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the call filters setting availability in step with the custom alias label settings
 * feature.
 */
internal class ContactAliasLabelSettingsCollector(private val viewModel: CallSettingsViewModel) {
    suspend operator fun CoroutineScope.invoke() {
        STWContactApi.getAllowedFeaturesAsFlow(
                "contact.feature.user.custom.alias.label.settings.allowed",
                scope = viewModel.viewModelScope,
                registrar = viewModel.disposable
        ).collect(
                viewModel.updateSetting(updateData = {
                    copy(
                            isCallfiltersSettingAllowed = it.feature
                    )
                }))
    }
}
