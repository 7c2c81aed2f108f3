package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the ring group allowed flag of the notification alert state in step with the MyBusiness
 * feature flow.
 */
internal class MyBusinessFeatureObserver3(private val viewModel: NotificationAlertViewModel) {
    suspend operator fun CoroutineScope.invoke() {
        STWMyBusinessSettingsApi.getAllowedFeaturesAsFlow(
            featureAction = "mybusiness.feature.changed",
            scope = viewModel.viewModelScope,
            registrar = viewModel.disposables
        ).collect(
            viewModel.updateSetting(
                mapper = { it.feature },
                updater = { copy(isRingGroupAllowed = it) })
        )
    }
}
