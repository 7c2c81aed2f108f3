package app.galnelia

import android.app.Activity
import android.content.DialogInterface
import form.widget.AttachmentCompletionHandler

/**
 * Option listener of the video source dialog of an upload widget (gallery first, then camera, as
 * in the image source chooser): picks a video from the gallery or records one, held to maxSize.
 */
class VideoSourceClickListener(
    private val maxSize: Long,
    private val handler: AttachmentCompletionHandler,
    private val activity: Activity,
    private val requestKey: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (which == 0) {
            FilePickerUtil.openVideoWithPermission(activity, requestKey, handler)
        } else {
            MyGalneLiaUtil.openVideoCamera(maxSize, handler, activity, requestKey)
        }
    }
}
