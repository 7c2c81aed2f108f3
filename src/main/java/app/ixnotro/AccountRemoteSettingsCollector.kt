/*
 * Collects the account feature flow for the remote-settings-changed event, in the view model's
 * scope, into that view model's updater with index 0.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt

suspend fun accountRemoteSettingsCollector(y: SettingsValviRoViewModel) {
    STWAccountManagerKt.getAllowedFeaturesAsFlow(
        "account.feature.remote.settings.changed",
        y.viewModelScope,
        ValviRoSettingsDisposableAdder(y, 0),
    ).collect(
        ValviRoSettingsUpdater(y, 0)
    )
}
