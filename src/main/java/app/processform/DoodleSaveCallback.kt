/*
 * Receives the outcome of turning the edited doodle into a bitmap. On success it logs and starts
 * saveAttachmentJob in the view model's coroutine scope, passing a type-1 ImageEditFinishHandler,
 * which returns the file name and closes the activity when invoked. On failure it logs the
 * exception and undoes the waiting state of the screen.
 */
package app.processform

import android.graphics.Bitmap
import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.activity.ImageEditActivity
import app.dialog.ProgressDialogs
import app.photoedit.SaveBitmapCallback
import app.process3.FormPickerViewModel
import app.process3.saveAttachmentJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

public class DoodleSaveCallback(private val activity: ImageEditActivity) : SaveBitmapCallback {
   public override fun onSaveBitmap(saveBitmap: Bitmap) {
      STWLoggerHelper.LOGGER
         .i(
            Pair.create("ImageEditActivity", "onClick"),
            "MY_BUSINESS",
            "get the new edited doodle view into bitmap"
         )
      val viewModel: FormPickerViewModel = this.activity.mViewModel
      // The job runs in viewModelScope, so its lifetime follows the view model rather than this
      // callback.
      val scope: CoroutineScope = viewModel.viewModelScope
      val finishHandler = ImageEditFinishHandler(this.activity, 1)
      scope.launch {
         saveAttachmentJob(this@DoodleSaveCallback.activity, viewModel, saveBitmap, finishHandler)
      }
   }

   public override fun onFailure(e: Exception?) {
      STWLoggerHelper.LOGGER
         .i(
            Pair.create("ImageEditActivity", "onFailure"),
            "MY_BUSINESS",
            "failure save into bitmap, Exception = $e"
         )
      // Re-enabling the save button and dismissing the progress dialog lets the user try the save
      // again after a failure.
      this.activity.mBinding.savePhotoButton.setEnabled(true)
      ProgressDialogs.dismiss(this.activity)
   }
}
