package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the free VoIP call allowed flag of the notification alert state in step with its feature
 * flow.
 */
internal class FreeCallVoipFeatureCollector(
    private val viewModel: NotificationAlertViewModel
) {
    suspend operator fun CoroutineScope.invoke() {
        STWCallApi.getAllowedFeaturesAsFlow(
            featureAction = "free.call.voip.feature.allowed",
            scope = viewModel.viewModelScope,
            registrar = viewModel.disposables
        ).collect(
            viewModel.updateSetting(
                mapper = { it.feature },
                updater = { copy(isFreeCallVoipAllowed = it) }
            )
        )
    }

}
