/*
 * Finishes a profile picture deletion. Both outcomes restore the picture's full opacity, then
 * success redraws the picture through the fragment and failure shows a long toast. Each outcome is
 * logged, and the view work is skipped with a warning when the fragment is not added.
 */
package app.settings

import com.dormeren.smartms.R

import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettingsError
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Callback used for account user profile picture deletion.
 *
 * Logs success or error of the deletion.
 */
class DeleteProfilePictureCallback(private val fragment: SettingAccountFragment) : STWOperationCallback<STWAccountSettingsError?> {
    override fun onSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccountFragment", "onSuccess"), "UserSettings", "Delete Profile Picture  success ")
        if (!fragment.isAdded) {
            STWLoggerHelper.LOGGER.w(Pair.create("SettingAccountFragment", "onSuccess"), "UserSettings", "on callback delete picture, setting account fragment is not yet attached to the activity")
            return
        }
        fragment.binding.profilePicture.alpha = 1f
        // displayProfilePicture is called only after the deletion has reported success, so the
        // picture it loads follows the removal.
        loadDefaultAccountProfilePicture()
    }

    override fun onError(error: STWAccountSettingsError?) {
        STWLoggerHelper.LOGGER.w(Pair.create("SettingAccountFragment", "onError"), "UserSettings", "Delete Profile Picture fail")
        if (!fragment.isAdded) {
            STWLoggerHelper.LOGGER.w(Pair.create("SettingAccountFragment", "onError"), "UserSettings", "on callback delete picture, setting account fragment is not yet attached to the activity")
            return
        }
        fragment.binding.profilePicture.alpha = 1f
        // The toast uses the fragment's activity as context and the error_picture_deletion_txt
        // string. The error object is passed in but not read.
        Toast.makeText(fragment.activity, fragment.getString(R.string.error_picture_deletion_txt), Toast.LENGTH_LONG).show()
    }

    /**
     * With the picture deleted, the account picture load yields the default icon.
     */
    private fun loadDefaultAccountProfilePicture() {
        fragment.displayProfilePicture()
    }
}
