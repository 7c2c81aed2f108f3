/*
 * Handles a click in a two-item video dialog: index 0 picks a video through FilePickerUtil using
 * key and callback, index 1 opens the camera through MyGalneLiaUtil with requestCode as well, and
 * any other index does nothing.
 */
package app.galnelia

import android.app.Activity
import android.content.DialogInterface
import form.widget.AttachmentCompletionHandler

/**
 * requestCode is used only by the camera choice.
 */
class PermissionDialogClickListener(
    val requestCode: Long,
    val callback: AttachmentCompletionHandler,
    val activity: Activity,
    val key: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, clickId: Int) {
        // clickId is the index of the chosen list item
        when (clickId) {
            0 -> FilePickerUtil.openVideoWithPermission(
                activity,
                key,
                callback
            )
            1 -> MyGalneLiaUtil.openVideoCamera(
                requestCode,
                callback,
                activity,
                key
            )
        }
    }
}
