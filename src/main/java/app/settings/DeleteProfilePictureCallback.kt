package app.settings

import com.dormeren.smartms.R

import android.util.Pair
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettingsError
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.launch

/**
 * Callback used for account user profile picture deletion.
 *
 * Logs success or error of the deletion.
 */
class DeleteProfilePictureCallback(private val fragment: SettingAccountFragment) : STWOperationCallback<STWAccountSettingsError> {
    /**
     * Success and error both run only while the fragment is added, because the binding and
     * resources belong to its view.
     */
    override fun onSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("SettingAccountFragment", "onSuccess"), "UserSettings", "Delete Profile Picture  success ")
        // Returning early leaves the picture dimmed, since restoring alpha needs the binding.
        if (!fragment.isAdded) {
            STWLoggerHelper.LOGGER.w(Pair.create("SettingAccountFragment", "onSuccess"), "UserSettings", "on callback delete picture, setting account fragment is not yet attached to the activity")
            return
        }
        // Restores full opacity, undoing the dimming shown while the deletion request ran.
        fragment.binding.profilePicture.alpha = 1f
        loadDefaultAccountProfilePicture()
    }

    override fun onError(error: STWAccountSettingsError) {
        STWLoggerHelper.LOGGER.w(Pair.create("SettingAccountFragment", "onError"), "UserSettings", "Delete Profile Picture fail")
        if (!fragment.isAdded) {
            STWLoggerHelper.LOGGER.w(Pair.create("SettingAccountFragment", "onError"), "UserSettings", "on callback delete picture, setting account fragment is not yet attached to the activity")
            return
        }
        fragment.binding.profilePicture.alpha = 1f
        Toast.makeText(fragment.activity, fragment.getString(R.string.error_picture_deletion_txt), Toast.LENGTH_LONG).show()
    }

    /**
     * Loads the default icon in the view model's scope, so the load is not cancelled together with
     * the fragment's view.
     */
    private fun loadDefaultAccountProfilePicture() {
        val viewModel = fragment.viewModel
        val resources = fragment.defaultIconResources.value
        viewModel.viewModelScope.launch {
            loadImageAccount(resources) {
                // The load can finish after the fragment is detached, so attachment is checked
                // again before touching the binding.
                if (!fragment.isAdded) {
                    STWLoggerHelper.LOGGER.w(Pair.create("SettingAccountFragment", "onSuccess"), "UserSettings", "on callback load picture, setting account fragment is not yet attached to the activity")
                    return@loadImageAccount
                }

                fragment.binding.profilePicture.imageAdapter?.setImage { imageView -> imageView.background = it }
                // Records that no custom picture is set any longer.
                LocalSettings.getInstance(fragment.requireContext()).setWhiteProfilePictureExistValue(false)
            }
        }
    }
}
