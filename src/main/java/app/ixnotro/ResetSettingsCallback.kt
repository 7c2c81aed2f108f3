/*
 * Reports the outcome of a reset-to-default-settings operation to MyToolsViewModel. Success and
 * error are each logged at info level under the SETTINGS|SETTINGS_USER tag, and then the view
 * model receives an ActionInvoker effect: 18 on success, 17 on error. The STWAccountSettingsError
 * passed to onError is neither logged nor forwarded, so the view model only learns that the reset
 * failed.
 */
package app.ixnotro

import android.util.Pair
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettingsError
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.messaging.fragment.ActionInvoker

class ResetSettingsCallback(private val viewModel: MyToolsViewModel) : STWOperationCallback<STWAccountSettingsError> {

    override fun onSuccess() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("CustomizeAppViewModel", "onSuccess"), "SETTINGS|SETTINGS_USER",
            " Reset Default Settings : Success "
        )
        viewModel.setEffect(ActionInvoker(18))
    }

    override fun onError(error: STWAccountSettingsError) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("CustomizeAppViewModel", "onError"),
            "SETTINGS|SETTINGS_USER",
            " Reset Default Settings : Error  "
        )
        viewModel.setEffect(ActionInvoker(17))
    }
}
