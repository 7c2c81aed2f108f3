/*
 * Obtains the account remote-settings flow in the MyToolsViewModel scope; DisposableAdder2 with
 * kind 6 takes its else branch and hands each Disposable to addDisposable, while
 * SettingPairUpdater collects the values.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt

class AccountSettingsCollector(val viewModel: MyToolsViewModel) {

    suspend fun invoke() {
        val flow = STWAccountManagerKt.getAllowedFeaturesAsFlow(
            "account.feature.remote.settings.changed",
            viewModel.viewModelScope,
            DisposableAdder2(viewModel, 6)
        )

        flow.collect(SettingPairUpdater(viewModel, 0))
    }
}
