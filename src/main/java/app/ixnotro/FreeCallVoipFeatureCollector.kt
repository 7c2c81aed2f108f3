package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

/**
 * Keeps isFreeCallAllowed of the notification alert state (NotificationAlertFlagUpdater kind 1)
 * in step with the free VoIP call feature.
 */
internal class FreeCallVoipFeatureCollector(private val viewModel: NotificationAlertViewModel) {
    suspend fun collect() {
        STWCallApi.getAllowedFeaturesAsFlow(
            "free.call.voip.feature.allowed",
            viewModel.viewModelScope,
            NotificationAlertDisposableAdder(viewModel, 1)
        ).collect(NotificationAlertFlagUpdater(viewModel, 1))
    }
}
