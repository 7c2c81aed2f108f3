/*
 * Runs the action for a permission that has already been granted, chosen by kind, with key naming
 * the result launcher and callback receiving the outcome. Kind 0 starts photo capture, kind 1
 * opens CalendarViewActivity, kind 2 launches a system picker for any audio type, kinds 3 and 4
 * open image and video galleries through FilePickerUtil, and every other kind opens a file picker.
 * Each branch logs that access was allowed before it acts.
 */
package app.galnelia

import android.app.Activity
import android.content.Intent
import android.util.Pair
import app.util.IntentUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.CalendarViewActivity
import form.widget.AttachmentCompletionHandler
import form.widget.AttachmentResultHandler

/**
 * callback is declared as a plain function type, but kind 4 and the default branch cast it to
 * narrower handler types. Those kinds need a matching handler, and a null callback there throws on
 * the cast.
 */
class PermissionGrantedHandler(
    val kind: Int,
    val activity: Activity,
    val key: String,
    val callback: ((Any?) -> Unit)?
) :
    () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val activity = activity
                val key = key
                val onPermissionResult = callback
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MyGalneLiaUtil", "handleOpenPictureCamera"),
                    "MY_BUSINESSWIDGET",
                    "access to the camera is allowed, open the camera"
                )
                MyGalneLiaUtil.startPhotoCapture(activity, key, onPermissionResult)
            }
            1 -> {
                val activity = activity
                val key = key
                val onPermissionResult = callback
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MyGalneLiaUtil", "selectEvent"),
                    "MY_BUSINESSWIDGET",
                    "Calendar permission is allowed"
                )
                val intent = Intent(activity, CalendarViewActivity::class.java)
                // If no launcher is registered, the safe call skips the launch and the calendar
                // never opens.
                IntentUtil.registerActivityResultLauncher(activity, key, onPermissionResult)?.launch(
                    intent
                )

            }
            2 -> {
                val activity = activity
                val key = key
                val onPermissionResult = callback
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MyGalneLiaUtil", "selectAudio"),
                    "MY_BUSINESS_WIDGET",
                    "Read external storage permission is allowed"
                )
                // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits the choices to content that can
                // be opened as a stream.
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.type = "audio/*"
                IntentUtil.registerActivityResultLauncher(activity, key, onPermissionResult)?.launch(
                    intent
                )
            }
            3 -> {
                val activity = activity
                val key = key
                val onPermissionResult = callback
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MyGalneLiaUtil", "openGalleryAfterStoragePermissionCheck"),
                    "MY_BUSINESS_WIDGET",
                    "Read external storage permission is allowed"
                )
                FilePickerUtil.openGallery(activity, key, onPermissionResult)
            }
            4 -> {
                val activity = activity
                val key = key
                val onPermissionResult = callback
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "MyGalneLiaUtil",
                        "openVideoGalleryAfterStoragePermissionCheck"
                    ),
                    "MY_BUSINESS_WIDGET",
                    "Read external storage permission is allowed"
                )
                // Kind 4 requires callback to be an AttachmentCompletionHandler.
                FilePickerUtil.openVideoGallery(
                    activity,
                    key,
                    onPermissionResult as AttachmentCompletionHandler
                )
            }
            else -> {
                val activity = activity
                val key = key
                val onPermissionResult = callback
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MyGalneLiaUtil", "requestPermissionResult"),
                    "MY_BUSINESS_WIDGET",
                    "Read external storage permission is allowed"
                )
                // Kinds 5 and above, and negative kinds, land here and require an
                // AttachmentResultHandler.
                FilePickerUtil.openFile(
                    activity,
                    key,
                    onPermissionResult as AttachmentResultHandler
                )
            }
        }
        return
    }

}
