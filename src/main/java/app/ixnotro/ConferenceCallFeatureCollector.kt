/*
 * Collects the allowed-state flow for the conference call VoIP feature key from STWCallApi,
 * registers its disposable with the owner, and passes each emitted value to
 * setConferenceCallAllowed.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class ConferenceCallFeatureCollector(private val owner: WalkieTalkieSettingsViewModel) {
    suspend fun collectAllowed() {
        STWCallApi.getAllowedFeaturesAsFlow(
            "conference.call.voip.feature.allowed",
            owner.viewModelScope
        ) {
            owner.addDisposable(it)
        }.collect {
            owner.setConferenceCallAllowed(it)
        }
    }
}
