package app.process3

import android.graphics.Bitmap
import android.util.Pair
import app.util.BitmapUtil
import app.util6.saveAttachmentBitmap
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.activity.ImageEditActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import storage.DbUtil

/**
 * Stores the edited image of ImageEditActivity in its process, as the first-commit Java
 * ImageEditActivity did: the bitmap under the result file name (viewModel.subtitle) in the draft
 * attachments of the process (viewModel.title), then, once that succeeded, its thumbnail under
 * the thumbnail name; onSaved runs after a successful save (it returns the file to the caller).
 * A failed save is only logged, as before.
 */
class SaveAttachmentJob(
    private val activity: ImageEditActivity,
    private val viewModel: FormPickerViewModel,
    private val bitmap: Bitmap,
    private val onSaved: () -> Unit
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val processUuid = viewModel.title
        val fileName = viewModel.subtitle
        val path = withContext(Dispatchers.IO) {
            val savedPath = processUuid.saveAttachmentBitmap(bitmap, fileName)
            if (!savedPath.isNullOrBlank() && !fileName.isNullOrEmpty()) {
                BitmapUtil.createThumbnail(activity, bitmap)?.let { thumbnail ->
                    processUuid.saveAttachmentBitmap(thumbnail, DbUtil.getThumbnailName(fileName))
                }
                STWLoggerHelper.LOGGER.d(Pair.create("ImageEditActivity", "onClick"), "MY_BUSINESS", "thumbnail is saved")
            }
            savedPath
        }
        if (path.isNullOrBlank()) {
            STWLoggerHelper.LOGGER.w(Pair.create("ImageEditActivity", "onError"), "MY_BUSINESS",
                "An error occurred while saving Image: Cannot save the file")
            return
        }
        onSaved()
    }
}
