/*
 * Receives the result of a custom status update and logs it. While the fragment is still added, it
 * restores the status field to full opacity and enables it again.
 */
package app.settings

import android.util.Pair
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettingsError
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Callback used for User custom status updated.
 *
 * Logs success or error on user custom status update.
 */
class StatusUpdateCallback(private val fragment: SettingAccountFragment) : STWOperationCallback<STWAccountSettingsError?> {
    override fun onSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccountFragment", "showStatusDialog"), "UserSettings", "The new user custom status sent successfully")
        // When the fragment is no longer added, only a warning is logged and the field keeps its
        // prior state.
        if (!fragment.isAdded) {
            STWLoggerHelper.LOGGER.w(Pair.create("SettingAccountFragment", "onError"), "UserSettings", "on callback update user custom status, setting account fragment is not yet attached to the activity")
            return
        }
        fragment.binding.userStatus.alpha = 1f
        fragment.binding.userStatus.isEnabled = true
    }

    override fun onError(error: STWAccountSettingsError?) {
        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccountFragment", "showStatusDialog"), "UserSettings", "An error occurred on sending the new user custom status")
        if (!fragment.isAdded) {
            STWLoggerHelper.LOGGER.w(Pair.create("SettingAccountFragment", "onError"), "UserSettings", "on callback update user custom status, setting account fragment is not yet attached to the activity")
            return
        }
        // Only the error path reloads the fragment's data, and it does so before re-enabling the
        // field. Success leaves the shown status as it is.
        fragment.initData(true)
        fragment.binding.userStatus.alpha = 1f
        fragment.binding.userStatus.isEnabled = true
    }
}
