/*
 * Opens the media preview screen for a content uri and mime type, adding the caller's extras and
 * action, and starts it on the main dispatcher so callers may suspend on any thread.
 */
package app.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.dormeren.smartms.ui.activity.MediaUriPreviewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun mediaPreviewLauncher(
        activity: Activity,
        intentExtras: Bundle?,
        uri: Uri,
        mimeType: String,
        action: String?
) {
    val intent = Intent(activity, MediaUriPreviewActivity::class.java).apply {
        putExtra("extra_media_preview_title", "")
        putExtra("extra_media_preview_mode", 2)
        putExtra("forward_from_external", true)
        // Merged after the three defaults, so same-named keys in the bundle override them.
        intentExtras?.let { putExtras(it) }
        setDataAndType(uri, mimeType)
        this.action = action
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
    withContext(Dispatchers.Main) {
        activity.startActivity(intent)
    }
}
