/*
 * Collects the user-availability allowed-features flow in viewModelScope, passing each disposable
 * to addDisposable and each emission to SettingFlagUpdater(this, 3).
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt

suspend fun HomeViewModel.AccountAvailabilityFeatureCollector() {
    STWAccountManagerKt.getAllowedFeaturesAsFlow("account.feature.user.availability.allowed", viewModelScope) {
        addDisposable(it)
    }.collect(SettingFlagUpdater(this, 3))
}
