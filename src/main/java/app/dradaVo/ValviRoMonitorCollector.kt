/*
 * Collects the allowed-features flow for the lone-worker protection key in the DradaVoViewModel's
 * viewModelScope, giving index 0 to the adder and the collector.
 */
package app.dradaVo

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi

class ValviRoMonitorCollector(private val owner: DradaVoViewModel) {

    suspend fun collectAllowedFeatures() {
        STWValviRoApi.getAllowedFeaturesAsFlow(
                "lone.worker.protection.feature.allowed",
                owner.viewModelScope,
                DradaVoDisposableAdder(owner, 0)
        ).collect(DradaVoCollector(owner, 0))
    }
}
