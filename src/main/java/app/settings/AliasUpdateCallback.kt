/*
 * Receives the result of a custom alias update and brings the alias field that AliasDialogListener
 * dimmed back to full opacity and enabled state. Each result is logged first. The view work is
 * skipped with a warning when the fragment is no longer added.
 */
package app.settings

import android.util.Pair
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettingsError
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Callback used for User custom alias updated.
 *
 * Logs success or error on user custom alias update.
 */
class AliasUpdateCallback(private val fragment: SettingAccountFragment) : STWOperationCallback<STWAccountSettingsError?> {
    override fun onSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccountFragment", "showAliasDialog"), "UserSettings", "The new user custom alias sent successfully")
        // When the fragment is not added, only the warning is logged and the field keeps its
        // dimmed, disabled state.
        if (!fragment.isAdded) {
            STWLoggerHelper.LOGGER.w(Pair.create("SettingAccountFragment", "onError"), "UserSettings", "on callback update user custom alias, setting account fragment is not yet attached to the activity")
            return
        }
        fragment.binding.userAlias.alpha = 1f
        fragment.binding.userAlias.isEnabled = true
    }

    override fun onError(error: STWAccountSettingsError?) {
        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccountFragment", "showAliasDialog"), "UserSettings", "An error occurred on sending the new user custom alias")
        if (!fragment.isAdded) {
            STWLoggerHelper.LOGGER.w(Pair.create("SettingAccountFragment", "onError"), "UserSettings", "on callback update user custom alias, setting account fragment is not yet attached to the activity")
            return
        }
        // Only the error path reloads the fragment's data, and it does so before re-enabling the
        // field. On success no reload happens, so the alias written locally by AliasDialogListener
        // stays on screen.
        fragment.initData(true)
        fragment.binding.userAlias.alpha = 1f
        fragment.binding.userAlias.isEnabled = true
    }
}
