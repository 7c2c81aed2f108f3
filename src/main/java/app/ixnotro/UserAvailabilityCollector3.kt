/*
 * Collects the account feature flow for the user-availability-allowed key, in the view model's
 * scope, into that view model's updater with index 1.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt

suspend fun userAvailabilityCollector3(y: SettingsValviRoViewModel) {
    STWAccountManagerKt.getAllowedFeaturesAsFlow(
        "account.feature.user.availability.allowed",
        y.viewModelScope,
        ValviRoSettingsDisposableAdder(y, 1),
    ).collect(
        ValviRoSettingsUpdater(y, 1)
    )
}
