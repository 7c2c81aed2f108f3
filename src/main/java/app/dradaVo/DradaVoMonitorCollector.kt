/*
 * Collects the allowed-features flow for the man-down detection key in the DradaVoViewModel's
 * viewModelScope, giving index 1 to the adder and the collector.
 */
package app.dradaVo

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi

class DradaVoMonitorCollector(private val owner: DradaVoViewModel) {

    suspend fun collectAllowedFeatures() {
        STWValviRoApi.getAllowedFeaturesAsFlow(
                "man.down.detection.feature.allowed",
                owner.viewModelScope,
                DradaVoDisposableAdder(owner, 1)
        ).collect(DradaVoCollector(owner, 1))
    }
}
