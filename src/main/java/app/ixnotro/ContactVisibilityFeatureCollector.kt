/*
 * Collects the allowed-features flow for the public visibility key on the view model scope and
 * passes each emission to ValviRoSettingsUpdater kind 2, paired with
 * SettingDisposableRegistrarSwitch of the same kind.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import kotlinx.coroutines.CoroutineScope

internal class ContactVisibilityFeatureCollector(
    private val viewModel: SettingsValviRoViewModel
) {
    suspend operator fun CoroutineScope.invoke() {
        STWContactApi.getAllowedFeaturesAsFlow(
            "contact.feature.public.visibility.changed",
            viewModel.viewModelScope,
            SettingDisposableRegistrarSwitch(viewModel, 2)
        ).collect(
            ValviRoSettingsUpdater(viewModel, 2)
        )

    }
}
