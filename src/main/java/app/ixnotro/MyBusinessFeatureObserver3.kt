package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi

/**
 * Keeps isMyBusinessAllowed of the notification alert state (NotificationAlertFlagUpdater kind 0)
 * in step with the MyBusiness feature.
 */
internal class MyBusinessFeatureObserver3(private val viewModel: NotificationAlertViewModel) {
    suspend fun collect() {
        STWMyBusinessSettingsApi.getAllowedFeaturesAsFlow(
            "mybusiness.feature.changed",
            viewModel.viewModelScope,
            NotificationAlertDisposableAdder(viewModel, 0)
        ).collect(NotificationAlertFlagUpdater(viewModel, 0))
    }
}
