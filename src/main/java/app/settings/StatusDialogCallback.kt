/*
 * Handles the status edit dialog. Confirming dims and disables the status field, shows the trimmed
 * text and sends it to STWAccountSettings with a StatusUpdateCallback. Cancelling does nothing.
 */
package app.settings

import android.util.Pair
import app.dialog.EditDialogListener
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class StatusDialogCallback(val fragment: SettingAccountFragment) : EditDialogListener {
    override fun onPositiveClick(status: String) {
        fragment.binding.userStatus.setAlpha(0.3f)
        fragment.binding.userStatus.setEnabled(false)
        // Strips leading and trailing characters with codes at or below a space, for example "
        // busy\n" becomes "busy".
        val custom_status = status.trim { it <= ' ' }
        fragment.binding.userStatus.setText(custom_status)
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingAccountFragment", "showEditDialog"),
            "UserSettings",
            "Send request to change user status"
        )
        // activity!! throws if the fragment has been detached by the time the dialog is confirmed.
        STWAccountSettings.getInstance().updateUserCustomStatus(fragment.activity!!, custom_status, StatusUpdateCallback(fragment))
    }

    override fun onNegativeClick() {
    }
}
