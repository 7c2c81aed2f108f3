/*
 * Handles two activity results for DialerFragment. Kind 0 expects a permission Boolean and starts
 * number observation when it is granted. Any other kind expects an ActivityResult and copies a
 * returned phone number into the field. kind must match the launcher's contract, or the cast
 * throws.
 */
package contact

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

class DialerResultListener (
    private val owner: DialerFragment,
    private val kind: Int,
    )  : ActivityResultCallback<Any?> {

   override fun onActivityResult(any: Any?) {
       when (kind) {
           0 -> {
               val granted = any as Boolean
               if (granted) {
                   owner.viewModel.observeNumber()
               }
           }

           else -> {
               val result = any as ActivityResult
               if (result.resultCode == Activity.RESULT_OK) result.data?.getStringExtra("extra_dialer_phone_number")?.also { owner.setNumberText(it) }
           }
       }
   }

}
