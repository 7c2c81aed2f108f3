/*
 * Collects the lone worker block-access-allowed feature flow, in the view model's scope, into a
 * ValviRoFeaturesCollector for the same view model.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi

suspend fun valviRoFeatureCollector2(y: SettingValviRoViewModel) {
    STWValviRoApi.getAllowedFeaturesAsFlow(
        "lone.worker.protection.block.access.allowed",
        y.viewModelScope,
        ValviRoDisposableAdder(y, 3),
    ).collect(
        ValviRoFeaturesCollector(y)
    )
}
