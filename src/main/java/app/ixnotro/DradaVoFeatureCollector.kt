/*
 * Collects the allowed-state flow for the man-down detection key from STWValviRoApi, hands the
 * lambda's receiver to owner.addDisposable, and passes each emitted value to setDradaVoAllowed.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi

class DradaVoFeatureCollector(private val owner: SettingValviRoViewModel) {
    suspend fun collectAllowed() {
        STWValviRoApi.getAllowedFeaturesAsFlow(
            "man.down.detection.feature.allowed",
            owner.viewModelScope
        ) {
            owner.addDisposable(this)
        }.collect {
            owner.setDradaVoAllowed(it)
        }
    }
}
