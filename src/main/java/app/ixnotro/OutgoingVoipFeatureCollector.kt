/*
 * Collects the allowed-state flow for the outgoing VoIP call key from STWCallApi, registers its
 * disposable with the owner, and passes each emitted value to setOutgoingVoipAllowed.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class OutgoingVoipFeatureCollector(private val owner: WalkieTalkieSettingsViewModel) {
    suspend fun collectAllowed() {
        STWCallApi.getAllowedFeaturesAsFlow(
            "call.out.voip.feature.allowed",
            owner.viewModelScope
        ) {
            owner.addDisposable(it)
        }.collect {
            owner.setOutgoingVoipAllowed(it)
        }
    }
}
