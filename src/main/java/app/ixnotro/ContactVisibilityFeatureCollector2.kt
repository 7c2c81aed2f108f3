/*
 * Collects the contact public-visibility flow from STWContactApi in viewModelScope, giving each
 * disposable to addDisposable and each emission to SettingFlagUpdater(this, 4).
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

suspend fun HomeViewModel.ContactVisibilityFeatureCollector() {
    STWContactApi.getAllowedFeaturesAsFlow("contact.feature.public.visibility.changed", viewModelScope) {
        addDisposable(it)
    }.collect(SettingFlagUpdater(this, 4))
}
