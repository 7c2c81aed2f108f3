/*
 * Collects the allowed-state flow for the positive security key from STWValviRoApi, hands the
 * lambda's receiver to owner.addDisposable, and passes each emitted value to
 * setPositiveSecurityAllowed.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi

class PositiveSecurityFeatureCollector(private val owner: SettingValviRoViewModel) {
    suspend fun collectAllowed() {
        STWValviRoApi.getAllowedFeaturesAsFlow(
            "positive.security.feature.allowed",
            owner.viewModelScope
        ) {
            owner.addDisposable(this)
        }.collect {
            owner.setPositiveSecurityAllowed(it)
        }
    }
}
