/*
 * Collects the call-forwarding allowed-features flow in viewModelScope, giving each disposable to
 * addDisposable and each emitted value to ToggleStateUpdater(this, 1).
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

suspend fun AutoAnswerSettingsViewModel.CallForwardingFeatureCollector() {
    STWCallApi.getAllowedFeaturesAsFlow("call.feature.voip.call.forwarding.allowed", viewModelScope) {
        addDisposable(it)
    }.collect(ToggleStateUpdater(this, 1))
}
