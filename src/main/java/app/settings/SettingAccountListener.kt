/*
 * Routes the results of the account screen's activity result launchers into
 * SettingAccountFragment, choosing the handling by type. Types 1 and 2 pass a picked image URI to
 * processGalleryImage. Type 3 reads the cropped image back from the temporary profile file, shows
 * it dimmed and uploads it through STWAccountSettings with a PictureUploadCallback. Any other type
 * treats the result as a permission map and opens the gallery or the camera for each granted
 * permission. The result is cast according to type, so each launcher must be registered with the
 * listener whose type matches its result contract.
 */
package app.settings

import com.dormeren.smartms.R

import android.Manifest
import android.app.Activity
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Pair
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.util.PlainMarker
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.io.STWIOFileHelper
import com.dormeren.smartms.messaging.util.AttachmentUtilKt.openPhoneGallery
import app.messages.CameraUtil
import java.io.IOException
import java.io.InputStream

class SettingAccountListener(val fragment: SettingAccountFragment, val type: Int) :
    PlainMarker, ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        when (type) {
            // A null URI is ignored, with no log and no message.
            1 -> {
                val uri = result as Uri?
                if (uri != null) {
                    fragment.processGalleryImage(uri)
                }
            }
            // Only RESULT_OK is handled, and other result codes return silently. An OK result
            // whose intent or intent data is null logs a warning and shows the generic error toast
            // instead.
            2 -> {
                val activityResult = result as ActivityResult
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    activityResult.data?.data?.let { intentData ->
                        fragment.processGalleryImage(intentData)
                    } ?: kotlin.run {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create(
                                "SettingAccountFragment",
                                "openGalleryLauncher"
                            ), "UserSettings",
                            "failed to create a file to save image"
                        )
                        Toast.makeText(fragment.activity, R.string.error_occurred, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            // The crop output is not taken from the result's data; on RESULT_OK the image is read
            // from the file that createTempProfileFile returns.
            3 -> {
                val activityResult = result as ActivityResult
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "SettingAccountFragment",
                        "cropImageLauncher"
                    ), "UserSettings", " result = $activityResult "
                )
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    val file = SettingAccountFragment.createTempProfileFile()
                    // A null file ends this branch with no log and no toast.
                    if (file != null) {
                        var stream: InputStream? = null
                        try {
                            stream = STWIOFileHelper.getIOFileStrategy().read(file.absolutePath)
                        } catch (e: IOException) {
                            // an unreadable file leaves the stream null and skips the upload
                            STWLoggerHelper.LOGGER.w(
                                Pair.create(
                                    "SettingAccountFragment",
                                    "cropImageLauncher"
                                ), "UserSettings",
                                "failed to read cropped image: ${e.message}"
                            )
                            Toast.makeText(fragment.activity, R.string.error_occurred, Toast.LENGTH_SHORT).show()
                        }
                        // The bitmap is shown and the upload sent only when a stream was obtained,
                        // and use closes the stream once it is decoded.
                        if (stream != null) {
                            // The cropped bitmap is shown before the upload, and the 0.5 alpha
                            // marks it as pending until PictureUploadCallback reacts.
                            fragment.binding.profilePicture.setImageBitmap(stream.use { BitmapFactory.decodeStream(it) })
                            STWLoggerHelper.LOGGER.i(
                                Pair.create("SettingAccountFragment", "uploadPicture"),
                                "UserSettings",
                                "uploadPicture: start uploading..."
                            )
                            fragment.binding.profilePicture.alpha = 0.5f
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("SettingAccountFragment", "uploadPicture"),
                                "UserSettings",
                                " send Upload Profile Picture HttpRequest "
                            )
                            // The file itself, not the decoded bitmap, is what gets uploaded, and
                            // PictureUploadCallback receives the fragment to handle the response.
                            STWAccountSettings.getInstance()
                                .uploadUserPicture(fragment.requireActivity(), file, PictureUploadCallback(fragment))
                        }
                    }
                }
            }
            else -> {
                // Any type other than 1, 2 and 3, including 0, expects a map from permission name
                // to grant, and the cast throws ClassCastException if the result is not a Map.
                val permissions = result as Map<String, Boolean?>
                // Each key is checked on its own. A map that grants both storage and camera opens
                // the gallery and then the camera. Other keys are ignored, and a false or null
                // grant does nothing.
                permissions.keys.forEach {
                    if (it == Manifest.permission.READ_EXTERNAL_STORAGE) {
                        if (permissions[Manifest.permission.READ_EXTERNAL_STORAGE] == true) {
                            openPhoneGallery(fragment.requireActivity(), "IMAGE", false, fragment.cameraLauncher)
                        }
                    } else if (it == Manifest.permission.CAMERA) {
                        if (permissions[Manifest.permission.CAMERA] == true) {
                            // The camera is opened on fragment.activity with request code 1806.
                            CameraUtil.openPhotoCamera(fragment.activity, 1806)
                        }
                    }
                }
            }
        }
    }
}
