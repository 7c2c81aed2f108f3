/*
 * Handles the result of saving call forwarding settings. A failure is only logged as a warning. A
 * success is logged and then starts a profile update for the saved entries, which runs on a
 * background coroutine.
 */
package app.ixnotro

import android.content.Context
import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettingsError
import com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingSettingsProfile
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CallForwardSaveCallback(
    private val viewModel: FeatureViewModel,
    private val context: Context,
    private val entries: List<STWCallForwardingSettingsProfile>
) : STWOperationCallback<STWAccountSettingsError> {

    override fun onError(error: STWAccountSettingsError) {
        // Only the error's text is kept. Nothing is retried or shown to the user here.
        STWLoggerHelper.LOGGER.w(Pair.create("SettingCallForwardViewModel", "onError"), "SETTINGS", error.toString())
    }

    override fun onSuccess() {
        STWLoggerHelper.LOGGER.i(Pair.create("SettingCallForwardViewModel", "onSuccess"), "SETTINGS", "Success to save settings")
        // Because the launch is in viewModelScope, the update is cancelled if the view model is
        // cleared. Dispatchers.IO keeps it off the thread that reported success.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            CallForwardingProfileUpdater(context, null, viewModel, entries).invokeSuspend(Unit)
        }
    }
}
