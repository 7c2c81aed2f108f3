/*
 * Collects the allowed-state flow for the video VoIP key from STWCallApi, registers its disposable
 * with the owner, and passes each emitted value to setVideoVoipAllowed.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class VideoVoipFeatureCollector(private val owner: WalkieTalkieSettingsViewModel) {
    suspend fun collectAllowed() {
        STWCallApi.getAllowedFeaturesAsFlow(
            "video.voip.feature.allowed",
            owner.viewModelScope
        ) {
            owner.addDisposable(it)
        }.collect {
            owner.setVideoVoipAllowed(it)
        }
    }
}
