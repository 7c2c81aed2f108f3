/*
 * Completion callback for image editing, with behaviour picked by type. 0 only dismisses the
 * progress dialog. Any other value hands the view model's subtitle back as result_file_name, sets
 * has_changes and closes the activity.
 */
package app.processform

import android.content.Intent
import app.dialog.ProgressDialogs
import app.process3.FormPickerViewModel
import com.dormeren.smartms.mybusiness.activity.ImageEditActivity

public class ImageEditFinishHandler(
   private val activity: ImageEditActivity,
   private val type: Int
) : Function0<Unit> {
   public override fun invoke() {
      when (this.type) {
         0 -> {
            ProgressDialogs.dismiss(this.activity)
         }

         else -> {
            val viewModel: FormPickerViewModel = this.activity.mViewModel
            val fileName: String = viewModel.subtitle
            val intent: Intent = this.activity.getIntent()
            intent.putExtra("result_file_name", fileName)
            intent.putExtra("has_changes", true)
            // -1 is Activity.RESULT_OK, and the activity's own launch intent is reused as the
            // result data.
            this.activity.setResult(-1, intent)
            this.activity.finish()
         }
      }
   }
}
