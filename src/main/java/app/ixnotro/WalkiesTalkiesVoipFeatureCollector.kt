package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

/**
 * Keeps isWalkieTalkieAllowed of the notification alert state (NotificationAlertFlagUpdater kind 2)
 * in step with the walkie-talkie VoIP feature.
 */
internal class WalkiesTalkiesVoipFeatureCollector(private val viewModel: NotificationAlertViewModel) {
    suspend fun collect() {
        STWCallApi.getAllowedFeaturesAsFlow(
            "walkies.talkies.voip.feature.allowed",
            viewModel.viewModelScope,
            NotificationAlertDisposableAdder(viewModel, 2)
        ).collect(NotificationAlertFlagUpdater(viewModel, 2))
    }
}
