/*
 * Subscribes to STWCallApi's allowed-features flow for the walkie-talkie key in the owner's
 * viewModelScope, giving both helper objects kind 0.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class VoipFeatureCollector(
    private val owner: DashboardViewModel
) {
    suspend fun collect() {
        STWCallApi.getAllowedFeaturesAsFlow(
            "walkies.talkies.voip.feature.allowed",
            owner.viewModelScope,
            DisposableAdder3(owner, 0)
        ).collect(AutoAnswerUpdater(owner, 0))
    }
}
