/*
 * Subscribes to STWCallApi's allowed-features flow for the conference-call key in the owner's
 * viewModelScope, giving both helper objects kind 2.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class ConferenceCallFeatureCollector2(
    private val owner: DashboardViewModel
) {
    suspend fun collect() {
        STWCallApi.getAllowedFeaturesAsFlow(
            "conference.call.voip.feature.allowed",
            owner.viewModelScope,
            DisposableAdder3(owner, 2)
        ).collect(AutoAnswerUpdater(owner, 2))
    }
}
