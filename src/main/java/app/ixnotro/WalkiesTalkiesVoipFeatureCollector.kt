package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the walkie-talkie VoIP allowed flag of the notification alert state in step with its
 * feature flow.
 */
internal class WalkiesTalkiesVoipFeatureCollector(
    private val viewModel: NotificationAlertViewModel
) {
    suspend operator fun CoroutineScope.invoke() {
        STWCallApi.getAllowedFeaturesAsFlow(
            featureAction = "walkies.talkies.voip.feature.allowed",
            scope = viewModel.viewModelScope,
            registrar = viewModel.disposables
        ).collect(
            viewModel.updateSetting(
                mapper = { it.feature },
                updater = { copy(isWalkiesTalkiesVoipAllowed = it) }
            )
        )
    }
}
