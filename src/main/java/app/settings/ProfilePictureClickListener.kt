/*
 * Decides what tapping the profile picture does. It reads the modification permission from the
 * view model state, then checks connectivity. Only with both a network and permission does it open
 * the picture options, built from the fragment's picker, camera and gallery launchers and its
 * image callback.
 */
package app.settings

import com.dormeren.smartms.R

import android.util.Pair
import android.view.View
import android.widget.Toast
import app.network.NetworkSettingsHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.messaging.util.AttachmentUtilKt

/**
 * View click listener used for profile picture interactions.
 *
 * Checks connectivity and whether profile modification is allowed
 * before showing the profile picture options.
 */
class ProfilePictureClickListener(private val fragment: SettingAccountFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAccountFragment", "initEvent"), "UserSettings", " Profile Picture is pressed")
        // The flag is read once from the current state value and logged before any check runs.
        val isProfileModificationAllowed = fragment.viewModel.state.value.isSettingsModificationAllowed
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAccountFragment", "initEvent"), "UserSettings",
                " isProfileModificationAllowed Value $isProfileModificationAllowed")
        // Connectivity is checked before permission, so an offline user sees the no-connection
        // toast even when modification is not allowed.
        if (!NetworkSettingsHelper.isConnected(fragment.requireContext())) {
            STWLoggerHelper.LOGGER.d(Pair.create("SettingAccountFragment", "initEvent"), "UserSettings", " No Network available ")
            Toast.makeText(fragment.activity, R.string.no_connection_available_txt, Toast.LENGTH_LONG).show()
        } else {
            if (isProfileModificationAllowed) {
                AttachmentUtilKt.showProfilePictureOptions(fragment.requireActivity(),
                        fragment.pickerLauncher,
                        fragment.profileImageCallback,
                        fragment.cameraLauncher,
                        fragment.galleryLauncher)
            } else {
                // When online but not allowed, a long permission_not_granted toast is shown and no
                // options open.
                Toast.makeText(fragment.requireActivity(), R.string.permission_not_granted, Toast.LENGTH_LONG).show()
            }
        }
    }
}
