/*
 * Collects the broadcast-video allowed-features flow in viewModelScope, registering each
 * disposable through addDisposable and handing every emission to ValviRoSettingsUpdater(this, 12).
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

suspend fun SettingsValviRoViewModel.BroadcastVideoFeatureCollector() {
    STWCallApi.getAllowedFeaturesAsFlow("broadcast.video.voip.feature.allowed", viewModelScope) {
        addDisposable(it)
    }.collect(ValviRoSettingsUpdater(this, 12))
}
