/*
 * Collects the outgoing VoIP call allowed-features flow in viewModelScope, registering disposables
 * via addDisposable and sending each emission to SettingFlagUpdater(this, 1).
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

suspend fun HomeViewModel.OutgoingVoipFeatureCollector() {
    STWCallApi.getAllowedFeaturesAsFlow("call.out.voip.feature.allowed", viewModelScope) {
        addDisposable(it)
    }.collect(SettingFlagUpdater(this, 1))
}
