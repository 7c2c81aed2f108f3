/*
 * Subscribes to STWCallApi's allowed-features flow for the free-call key in the owner's
 * viewModelScope, giving both helper objects kind 1.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class FreeCallFeatureCollector3(
    private val owner: DashboardViewModel
) {
    suspend fun collect() {
        STWCallApi.getAllowedFeaturesAsFlow(
            "free.call.voip.feature.allowed",
            owner.viewModelScope,
            DisposableAdder3(owner, 1)
        ).collect(AutoAnswerUpdater(owner, 1))
    }
}
