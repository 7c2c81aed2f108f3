/*
 * Collects the free-call allowed-features flow in viewModelScope, handing disposables to
 * addDisposable and each emitted value to ToggleStateUpdater(this, 2).
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

suspend fun AutoAnswerSettingsViewModel.FreeCallFeatureCollector() {
    STWCallApi.getAllowedFeaturesAsFlow("free.call.voip.feature.allowed", viewModelScope) {
        addDisposable(it)
    }.collect(ToggleStateUpdater(this, 2))
}
