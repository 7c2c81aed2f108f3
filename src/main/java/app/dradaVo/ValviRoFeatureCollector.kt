/*
 * Collects the allowed-features flow for the "lone.worker.protection.feature.allowed" key in the
 * owner's viewModelScope, passing index 0 to both the disposable adder and the collector.
 */
package app.dradaVo

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi

class ValviRoFeatureCollector(private val owner: CalibrationFailedViewModel) {

    suspend fun collectAllowedFeatures() {
        STWValviRoApi.getAllowedFeaturesAsFlow(
            "lone.worker.protection.feature.allowed",
            owner.viewModelScope,
            CalibrationFailedDisposableAdder(owner, 0)
        ).collect(CalibrationFailedCollector(owner, 0))
    }
}
