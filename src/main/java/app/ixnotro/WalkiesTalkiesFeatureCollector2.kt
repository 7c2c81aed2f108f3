/*
 * Collects the walkie-talkie allowed-features flow in viewModelScope, handing each disposable to
 * addDisposable and every emission to SettingPairUpdater(this, 1).
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

suspend fun MyToolsViewModel.WalkiesTalkiesFeatureCollector() {
    STWCallApi.getAllowedFeaturesAsFlow("walkies.talkies.voip.feature.allowed", viewModelScope) {
        addDisposable(it)
    }.collect(SettingPairUpdater(this, 1))
}
