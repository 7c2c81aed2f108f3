/*
 * Handles the buttons of SWPreviewActivity, with action selecting which one. Actions 0 and 1
 * delete the media file and report codes 902 and 901, action 2 rotates the shown photo, and any
 * other action saves a rotated photo and reports 900 with the file path. These codes travel back
 * in response_code_arg to the camera screen's result callback. The activity's ratio field holds
 * the accumulated rotation between the rotate and confirm presses.
 */
package app.camera

import com.dormeren.smartms.R

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.dormeren.smartms.lib.pelvara.internal.presentation.SWPreviewActivity
import app.logging.AppLogger
import app.camera4.CameraConfig
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class PreviewButtonListener(private val activity : SWPreviewActivity, private val action : Int) : View.OnClickListener {

    override fun onClick(v : View) {
        when(action) {
            0 -> {
                val path = activity.filePath;

                if (path != null) {
                    AppLogger.info("SWPreviewViewModel", "deleteMediaFile invoked");
                    val fileToBeDeleted = File(path);
                    // A failed delete is only logged; the result is still sent.
                    if (!fileToBeDeleted.delete()) {
                        AppLogger.debug("SWPreviewViewModel", "deleteMediaFile The file was not deleted");
                    }
                }

                val returnIntent = Intent();
                // Code 902 makes the camera screen end as cancelled.
                returnIntent.putExtra("response_code_arg", 902);
                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();
            }
            1 -> {
                val path = activity.filePath;

                if (path != null) {
                    AppLogger.info("SWPreviewViewModel", "deleteMediaFile invoked");
                    val f = File(path);
                    if (!f.delete()) {
                        AppLogger.debug("SWPreviewViewModel", "deleteMediaFile The file was not deleted");
                    }
                }

                val returnIntent = Intent();
                // Code 901 leaves the camera screen open for a retake, so the discarded file is
                // deleted first.
                returnIntent.putExtra("response_code_arg", 901);
                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();
            }
            2 -> {
                val drawable = (activity.binding.photoView as ImageView).drawable as BitmapDrawable;
                val bitmap = drawable.getBitmap();
                val img = activity.binding.photoView as ImageView;
                val matrix = Matrix();
                // Each press turns the displayed bitmap a further 90 degrees counter-clockwise and
                // lowers ratio by 90. For example, two presses give a ratio of -180.
                matrix.postRotate(-90F);
                val scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height , matrix, true);
                img.setImageBitmap(scaledBitmap);

                activity.ratio = activity.ratio - 90F;
            }


            else -> {
                // The + 0f turns the -0.0 that a negative multiple of 360 yields (for example -360
                // % 360) into 0.0, because compareTo treats the two zeros as different. A full
                // turn therefore skips the rewrite, while -90 or -270 saves the shown bitmap.
                if (0f.compareTo(activity.ratio % 360 + 0f) != 0) {
                    AppLogger.info("SWPreviewPhotoActivity", "saveRotatedBitmapIntoFile is invoked");
                    val drawable = (activity.binding.photoView as ImageView).drawable as BitmapDrawable;
                    val bitmap = drawable.getBitmap();
                    val path = activity.filePath;
                    var file: File? = null;

                    if (path != null) {
                        file = File(path);
                    }

                    try {
                        // The rotated bitmap overwrites the original file as a JPEG at quality
                        // 100. A failed compress or flush closes the stream and throws into the
                        // catch below.
                        val out = FileOutputStream(file);
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                            out.close();
                            throw IOException("Bitmap could not be written");
                        }
                        try {
                            out.flush();
                        } catch (e: IOException) {
                            out.close();
                            throw e;
                        }
                        out.close();
                    } catch (e:Exception) {
                        AppLogger.error("SWPreviewPhotoActivity", "saveRotatedBitmapIntoFile Exception occurs when saving the rotated bitmap");
                        if (file != null) {
                            return;
                        }
                    }
                }

                val path = activity.filePath;
                var fileSize: Long? = null;
                // Both sizes are compared in bytes, so a 10.9 MB file does not pass a 10 MB limit.
                val maxFileSize = CameraConfig.instance!!.maxFileSize;

                if (path != null) {
                    fileSize = File(path).length();
                }

                AppLogger.debug("SWPreviewViewModel", "fileSize = $fileSize maxFileSize to be uploaded = $maxFileSize");

                // The file is accepted when its size is unknown, the capture mode is not 50, or it
                // fits the limit. For example, mode 50 with a 12,000,000-byte file and a
                // 10,000,000-byte limit shows the toast and keeps the screen open.
                if ((fileSize == null) || (50 != CameraConfig.instance!!.captureMode) || (fileSize <= maxFileSize)) {
                    val returnIntent = Intent();
                    returnIntent.putExtra("response_code_arg", 900)
                            .putExtra("file_path_arg", activity.filePath);
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                } else {
                    Toast.makeText(activity, activity.resources.getString(R.string.file_size_overflow_message), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
