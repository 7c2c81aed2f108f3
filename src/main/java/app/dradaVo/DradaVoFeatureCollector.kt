/*
 * Collects the allowed-features flow for the "man.down.detection.feature.allowed" key in the
 * owner's viewModelScope, passing index 1 to both the disposable adder and the collector.
 */
package app.dradaVo

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi

class DradaVoFeatureCollector(private val owner: CalibrationFailedViewModel) {

    suspend fun collectAllowedFeatures() {
        STWValviRoApi.getAllowedFeaturesAsFlow(
            "man.down.detection.feature.allowed",
            owner.viewModelScope,
            CalibrationFailedDisposableAdder(owner, 1)
        ).collect(CalibrationFailedCollector(owner, 1))
    }
}
