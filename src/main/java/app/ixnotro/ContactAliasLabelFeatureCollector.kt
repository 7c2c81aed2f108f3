package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the contact alias label availability in step with its feature flow, one state copy per
 * emitted value.
 */
internal class ContactAliasLabelFeatureCollector(private val viewModel: CallSettingsViewModel) {
    suspend operator fun CoroutineScope.invoke() {
        STWContactApi.getAllowedFeaturesAsFlow(
                "contact.feature.user.custom.alias.label.allowed",
                scope = viewModel.viewModelScope,
                registrar = viewModel.disposable
        ).collect(
                viewModel.updateSetting(updateData = {
                    copy(
                            isContactAliasLabelAllowed = it.feature
                    )
                }))
    }
}
