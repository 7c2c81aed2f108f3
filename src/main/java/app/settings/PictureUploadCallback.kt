/*
 * Receives the result of a profile picture upload started from SettingAccountFragment. Both
 * outcomes are logged first. The fragment's views are touched only while the fragment is still
 * added. Success sets the picture's opacity back to full. Failure redraws the picture through
 * displayProfilePicture and shows a long toast.
 */
package app.settings

import com.dormeren.smartms.R

import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettingsError
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class PictureUploadCallback(val fragment: SettingAccountFragment) : STWOperationCallback<STWAccountSettingsError?> {
    override fun onSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccountFragment", "uploadPicture"), "UserSettings", "upload Picture success")
        // When the fragment is detached, its binding may be stale and its activity null, so the
        // success is only logged.
        if (!fragment.isAdded) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("SettingAccountFragment", "uploadPicture"),
                "UserSettings",
                "on callback upload picture, setting account fragment is not yet attached to the activity"
            )
        } else {
            fragment.binding.profilePicture.setAlpha(1f)
        }
    }

    override fun onError(error: STWAccountSettingsError?) {
        STWLoggerHelper.LOGGER.w(
                Pair.create("SettingAccountFragment", "uploadPicture"),
                "UserSettings",
                "upload Picture fail "
        )
        // The same guard is needed here because getString throws when the fragment is not attached
        // to a context.
        if (!fragment.isAdded) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("SettingAccountFragment", "uploadPicture"),
                "UserSettings",
                "on callback upload picture, setting account fragment is not yet attached to the activity"
            )
        } else {
            // Redraws the picture before the toast appears.
            fragment.displayProfilePicture()
            Toast.makeText(fragment.activity, fragment.getString(R.string.picture_upload_failure), Toast.LENGTH_LONG).show()
        }
    }
}
