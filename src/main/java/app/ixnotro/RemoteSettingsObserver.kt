/*
 * Subscribes to the account remote-settings change flag through STWAccountManagerKt in the view
 * model's scope; index 7 goes to the disposable adder and RemoteSettingsCollector handles each
 * emission.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt

class RemoteSettingsObserver(private val viewModel: IxnoTroViewModel) {
    suspend fun invoke() {
        STWAccountManagerKt.getAllowedFeaturesAsFlow(
            "account.feature.remote.settings.changed",
            viewModel.viewModelScope,
            ViewModelDisposableAdder(viewModel, 7)
        ).collect(RemoteSettingsCollector(viewModel))
    }
}
