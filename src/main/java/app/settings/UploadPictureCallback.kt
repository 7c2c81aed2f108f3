package app.settings

import com.dormeren.smartms.R
import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettingsError
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Callback of the account profile picture upload (the cropped picture, shown dimmed meanwhile):
 * on success the picture is shown again from the account, on failure the preview is undimmed and
 * the failure is told.
 */
class UploadPictureCallback(private val fragment: SettingAccountFragment) : STWOperationCallback<STWAccountSettingsError?> {

    override fun onSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccountFragment", "onSuccess"), "UserSettings", "Upload Profile Picture success")
        if (!fragment.isAdded) return
        fragment.displayProfilePicture()
    }

    override fun onError(error: STWAccountSettingsError?) {
        STWLoggerHelper.LOGGER.w(Pair.create("SettingAccountFragment", "onError"), "UserSettings", "Upload Profile Picture fail")
        if (!fragment.isAdded) return
        fragment.binding.profilePicture.alpha = 1f
        Toast.makeText(fragment.activity, fragment.getString(R.string.picture_upload_failure), Toast.LENGTH_LONG).show()
    }
}
