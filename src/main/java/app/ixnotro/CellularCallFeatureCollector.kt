/*
 * Collects the cellular-call allowed-features flow in viewModelScope, registering disposables via
 * addDisposable and feeding each emission into SettingFlagUpdater(this, 2).
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

suspend fun HomeViewModel.CellularCallFeatureCollector() {
    STWCallApi.getAllowedFeaturesAsFlow("cellular.call.voip.feature.allowed", viewModelScope) {
        addDisposable(it)
    }.collect(SettingFlagUpdater(this, 2))
}
