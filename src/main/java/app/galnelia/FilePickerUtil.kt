/*
 * Opens content pickers for audio, any file, images and videos from an Activity, and sends each
 * pick to the given handler through an activity result launcher. For GET_CONTENT intents the
 * launcher comes from IntentUtil3.registerActivityResultLauncher, keyed by the action string; when
 * it returns null nothing opens and nothing is shown. The image and video pickers prefer
 * ProcessFormActivity's in-app visual media picker when a photo picker resolves, and store the
 * callback on that activity; otherwise they fall back to a chooser. The two permission-wrapped
 * entry points skip the storage permission from Android 10 (Q) on, and below it request
 * READ_EXTERNAL_STORAGE with a granted handler built from the same activity, action and result
 * handler.
 */
package app.galnelia

import com.dormeren.smartms.R

import android.Manifest.permission
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.util.Pair
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.PickVisualMediaRequest
import app.callback.PermissionResultHandler
import form.widget.AttachmentCompletionHandler
import form.widget.AttachmentResultHandler
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly as ImageMediaType
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.VideoOnly as VideoMediaType
import app.util.StringUtils
import app.util.ActionRunner
import app.util.IntentUtil as IntentUtil3
import app.util.PermissionUtil2
import app.util6.isPhotoPickerAvailable
import app.util6.resolveAndroidxPhotoPicker
import app.util6.resolveGooglePhotoPicker
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity

internal object FilePickerUtil {
    fun openAudioPicker(
        activity: Activity,
        action: String,
        callback: AttachmentResultHandler
    ) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // OPENABLE limits the results to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.type = "audio/*"
        val launcher = IntentUtil3.registerActivityResultLauncher(activity, action, callback)
        // A null launcher makes the whole call a no-op, with no toast and no log.
        launcher?.launch(intent)
    }
    fun openFileWithPermission(
        activity: Activity,
        action: String,
        attachmentResultHandler: AttachmentResultHandler
    ) {
        // From API 29 (Q) the permission step is skipped, and below Q it is skipped too when the
        // permission is already held; both cases go straight to openFile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { openFile(activity, action, attachmentResultHandler) }
        else if (!PermissionUtil2.hasAllPermissions(activity, listOf(permission.READ_EXTERNAL_STORAGE))) {
            STWLoggerHelper.LOGGER.i(Pair.create("MyGalneLiaUtil", "openDocumentsAfterStoragePermissionCheck"), "MY_BUSINESS_WIDGET", "Read external storage permission not granted")
            STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "openDocumentsAfterStoragePermissionCheck"), "MY_BUSINESS_WIDGET", "Request read external storage for marshmallow device")
            // Reached only below Q without the permission: the request is registered through
            // PermissionUtil2 under the action, with the granted handler given the same activity,
            // action and result handler.
            val launcher = PermissionUtil2.requestPermission(
                activity, action, PermissionGrantedHandler(5, activity, action, attachmentResultHandler),
                PermissionDeniedHandler(activity, 4), ActionRunner(17)
            )
            // launch takes an array of permission names, built here by splitting the single
            // permission string on commas.
            launcher?.launch(StringUtils.split(permission.READ_EXTERNAL_STORAGE, *arrayOf(",")).toTypedArray())
        } else openFile(activity, action, attachmentResultHandler)
    }

    /**
     * Accepts every MIME type; unlike openAudioPicker it adds no categories, and unlike
     * openGallery it launches the intent directly rather than through a chooser.
     */
    fun openFile(activity: Activity, action: String, callback: AttachmentResultHandler)
    {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "openFile"), "MY_BUSINESS_WIDGET", "openFile")
        try {
            val launcher = IntentUtil3.registerActivityResultLauncher(activity, action, callback)
            launcher?.launch(intent)
        } catch (ex: ActivityNotFoundException) {
            // Reached when no installed app handles the GET_CONTENT intent, so the user gets a
            // long toast instead of a picker.
            STWLoggerHelper.LOGGER.e(Pair.create("MyGalneLiaUtil", "openFile"), ex,"MY_BUSINESS_WIDGET", "openFile : context or  callback are null ")
            Toast.makeText(activity, activity.getString(R.string.no_file_manager_available), Toast.LENGTH_LONG).show()
        }
    }

    fun openGallery(
        context: Activity,
        action: String,
        callback: ((Any?) -> Unit)?
    ) {
        try {
            // The in-app branch needs a photo picker (system, or found by the AndroidX or Google
            // lookups) and a ProcessFormActivity, because only that activity exposes
            // mediaPickerLauncher; for example, a plain AppCompatActivity always takes the chooser
            // branch even when a picker exists.
            when {
                // use the in-app media picker when a photo picker is available
                (isPhotoPickerAvailable() || context.resolveAndroidxPhotoPicker() != null || context.resolveGooglePhotoPicker() != null) && context is ProcessFormActivity -> {
                    (context as ProcessFormActivity).mediaPickerLauncher
                        .launch(PickVisualMediaRequest(ImageMediaType))
                    // The callback is kept on the activity for the in-app picker path, while the
                    // chooser path hands it to the registered launcher instead.
                    context.mediaCallback = callback
                }

                else -> {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.type = "image/*"
                    // A chooser with a null title makes the user pick the app each time rather
                    // than going straight to a default.
                    val pictureActionIntent = Intent.createChooser(intent, null)
                    val launcher = IntentUtil3.registerActivityResultLauncher(context, action, callback)
                    launcher?.launch(pictureActionIntent)
                }
            }
        } catch (activityNotFoundException: ActivityNotFoundException) {
            // No app can pick a picture: the toast says so.
            Toast.makeText(context, context.getString(R.string.no_application_found), Toast.LENGTH_SHORT).show()
            STWLoggerHelper.LOGGER.w(
                Pair.create("MyGalneLiaUtil", "openGallery"),
                "MY_BUSINESS_WIDGET",
                "no activity found to select a picture from Gallery!"
            )
        }
    }

    fun openVideoGallery(
        context: Activity,
        action: String,
        callback: AttachmentCompletionHandler
    ) {
        try {
            // Same choice as openGallery, with the in-app picker restricted to video and the
            // fallback intent to video MIME types.
            when {
                // use the in-app media picker when a photo picker is available
                (isPhotoPickerAvailable() || context.resolveAndroidxPhotoPicker() != null || context.resolveGooglePhotoPicker() != null) && context is ProcessFormActivity -> {
                    (context as ProcessFormActivity).mediaPickerLauncher
                        .launch(PickVisualMediaRequest(VideoMediaType))
                    context.mediaCallback = callback
                }
                else -> {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.type = "video/*"
                    val pictureActionIntent = Intent.createChooser(intent, null)
                    val launcher = IntentUtil3.registerActivityResultLauncher(context, action, callback)
                    launcher?.launch(pictureActionIntent)
                }
            }

        } catch (activityNotFoundException: ActivityNotFoundException) {
            Toast.makeText(context, context.getString(R.string.no_application_found), Toast.LENGTH_SHORT).show()
            STWLoggerHelper.LOGGER.w(
                Pair.create("MyGalneLiaUtil", "openVideoGallery"),
                "MY_BUSINESS_WIDGET",
                "no activity found to select a video from Gallery!"
            )
        }
    }

    fun openVideoWithPermission(
        activity: Activity,
        action: String,
        callback: AttachmentCompletionHandler
    ) {
        // On API 29 (Q) and above the gallery opens without any permission step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            openVideoGallery(activity, action, callback)
        }
        else {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "MyGalneLiaUtil",
                    "handleCheckReadExternalStoragePermission"
                ), "MY_BUSINESS_WIDGET",
                "Read external storage permission not granted"
            )
            // Unlike openFileWithPermission, this branch registers the permission launcher itself
            // rather than through PermissionUtil2, and it requests the permission without first
            // checking whether it is held.
            val onGranted = PermissionGrantedHandler(4, activity, action, callback)
            val onDenied = PermissionDeniedHandler(activity, 7)
            val onDismissed = ActionRunner(20)
            // only activities with a result registry can request permissions
            val launcher = if (activity !is AppCompatActivity) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("IntentUtilKt", "requestForPermission"),
                    "Permission",
                    "Your activity does not support the ActivityResultLauncher!"
                )
                // Activities that are not AppCompatActivity get a null launcher, so the call ends
                // after the warning with no request and no picker.
                null
            } else {
                // The key is the action with a "_permission" suffix, and the result handler
                // receives the granted, dismissed and denied handlers built above.
                activity.activityResultRegistry.register(
                    action + "_permission",
                    ActivityResultContracts.RequestMultiplePermissions(),
                    PermissionResultHandler(onGranted, onDismissed, onDenied, activity, 1)
                )
            }
            launcher?.launch(arrayOf(permission.READ_EXTERNAL_STORAGE))
        }
    }
}
