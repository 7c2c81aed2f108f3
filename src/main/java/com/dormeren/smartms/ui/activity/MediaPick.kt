package com.dormeren.smartms.ui.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Pair
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.logger.Logger

/**
 * Opens the system picker for media attachments.
 */
object MediaPick {

    /**
     * Lets the user pick one file of the given MIME types through the system picker, launched with
     * [launcher]; the result carries the picked URI in its data, which is how BugReportActivity's
     * launcher reads it. [maxCount] is the caller's attachment limit: with no room left (0 or
     * less) nothing is opened. One file is picked per launch, the caller checking its limit again
     * before it adds the file.
     */
    @JvmStatic
    fun choosePhotoFromGallery(
        activity: Activity,
        maxCount: Int,
        launcher: ActivityResultLauncher<Intent>,
        mimeTypes: Array<String>
    ) {
        if (maxCount <= 0) {
            Logger.w(Pair.create("MediaPick", "choosePhotoFromGallery"), "ATTACHMENT", "no attachment can be added")
            return
        }
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = if (mimeTypes.size == 1) mimeTypes[0] else "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        try {
            launcher.launch(Intent.createChooser(intent, null))
        } catch (e: ActivityNotFoundException) {
            Logger.w(Pair.create("MediaPick", "choosePhotoFromGallery"), "ATTACHMENT", "no activity found to pick a file")
            Toast.makeText(activity, R.string.no_file_manager_available, Toast.LENGTH_LONG).show()
        }
    }
}
