/*
 * Collects the call API's walkie-talkie feature flow, in the view model's scope, into the
 * accessories state updater with index 1.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

suspend fun walkieTalkieFeatureCollector(y: SettingsViewModel) {
    STWCallApi.getAllowedFeaturesAsFlow(
        "walkies.talkies.voip.feature.allowed",
        y.viewModelScope,
        SettingsDisposableAdder(y, 1),
    ).collect(
        SettingAccessoriesStateUpdater(y, 1)
    )
}
