/*
 * Drives the three steps of picking an image for the editor, chained by type. Type 0 takes the
 * picker's Intent, rejects sources over 5242880 bytes, shows a progress dialog and launches
 * ImageAttachmentLoader with a type-0 finish handler and a type-1 result handler. Type 1 takes the
 * resulting BaseAttachment, dismisses the dialog and launches BitmapLoader on its URI with a
 * type-2 handler. Any other type takes that Bitmap and puts it into the photo editor fragment.
 * Each loader runs in the view model's coroutine scope.
 */
package app.processform

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Pair
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import app.dialog.ProgressDialogs
import app.process3.BitmapLoader
import app.process3.ImageAttachmentLoader
import app.process3.FormPickerViewModel
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.mybusiness.activity.ImageEditActivity
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

public class ImageEditResultHandler(
   private val activity: ImageEditActivity,
   private val type: Int
) : Function1<Any?, Unit> {
   public override fun invoke(value: Any?) {
      when (this.type) {
         0 -> {
            // Here the value must be an Intent or null. A null one only logs a warning, and
            // nothing is loaded.
            val intent = value as Intent?
            if (intent == null) {
               STWLoggerHelper.LOGGER
                  .w(
                     Pair.create("ImageEditActivity", "selectImage"),
                     "MY_BUSINESS",
                     "data null "
                  )
            } else {
               // With no data URI the size check is skipped and loading still goes ahead.
               if (intent.getData() != null) {
                  val data: Uri = intent.getData()!!
                  val scheme: String? = data.getScheme()
                  // Schemes other than content and file leave size at 0, so they always pass the
                  // limit check.
                  var size: Long = 0L
                  if ("content" == scheme) {
                     try {
                        val stream: InputStream =
                           this.activity.getApplicationContext().getContentResolver().openInputStream(data)!!
                        // The bytes are counted by reading the stream, stopping once the limit is
                        // passed.
                        val buffer = ByteArray(8192)
                        var read: Int = stream.read(buffer)
                        // Worked example with full 8192-byte reads: after 640 reads size is
                        // exactly 5242880, still within the limit, so one more read brings it to
                        // 5251072 and the loop stops. Larger sources are therefore never read to
                        // the end.
                        while (read != -1 && size <= 5242880L) {
                           size += read.toLong()
                           read = stream.read(buffer)
                        }
                        stream.close()
                     } catch (e: Exception) {
                        // a source that can't be read keeps the size read so far
                     }
                  } else if ("file" == scheme) {
                     val path: String? = data.getPath()
                     if (path != null) {
                        try {
                           // File.length() returns 0 for a missing file, so such a path passes the
                           // check.
                           size = File(path).length()
                        } catch (e: Exception) {
                           // a file that can't be read keeps the size read so far
                        }
                     }
                  }

                  if (size > 5242880L) {
                     STWLoggerHelper.LOGGER
                        .w(
                           Pair.create("ImageEditActivity", "checkFileLimitSize"),
                           "MY_BUSINESS",
                           "Size limit reached!"
                        )
                     // Duration 0 is Toast.LENGTH_SHORT. The return skips the progress dialog and
                     // the loader, so nothing else happens for this pick.
                     Toast.makeText(this.activity, 2132017269, 0)
                        .show()
                     return
                  }
               }

               // This dialog is dismissed when either handler passed to the loader below is run.
               ProgressDialogs.show(this.activity, null, null, false)
               val viewModel: FormPickerViewModel = this.activity.mViewModel
               viewModel.viewModelScope.launch(
                  block = ImageAttachmentLoader(
                     this.activity,
                     intent,
                     ImageEditFinishHandler(this.activity, 0),
                     ImageEditResultHandler(this.activity, 1),
                     null
                  ) as suspend CoroutineScope.() -> Unit
               )
            }
         }

         1 -> {
            val attachment = value as BaseAttachment
            val logger = STWLoggerHelper.LOGGER
            logger.d(
               Pair.create("ImageEditActivity", "onSetAttachment"),
               "MY_BUSINESSWIDGET",
               "onSetAttachment"
            )
            // The dialog is dismissed before the URI is checked, so a missing URI still clears it.
            ProgressDialogs.dismiss(this.activity)
            logger.d(
               Pair.create("ImageEditActivity", "onSetAttachment"),
               "MY_BUSINESSWIDGET",
               "onSetAttachment , result = $attachment"
            )
            val attachmentUri: Uri? = attachment.getAttachmentUri()
            // Without a URI only a warning is logged, and the editor's image is not replaced.
            if (attachmentUri == null) {
               logger.w(
                  Pair.create("ImageEditActivity", "onSetAttachment"),
                  "MY_BUSINESS",
                  "AttachmentUri is empty"
               )
            } else {
               val viewModel: FormPickerViewModel = this.activity.mViewModel
               viewModel.viewModelScope.launch(
                  block = BitmapLoader(
                     this.activity,
                     attachmentUri,
                     ImageEditResultHandler(this.activity, 2),
                     null
                  ) as suspend CoroutineScope.() -> Unit
               )
            }
         }

         else -> {
            // Final step of the chain: the Bitmap delivered by BitmapLoader replaces the image in
            // the editor fragment.
            val bitmap = value as Bitmap
            this.activity.mPhotoEditorFragment.setImage(bitmap, false, false)
         }
      }
   }
}
