package app.dispatch3

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/**
 * Result of an activity started for a result: RESULT_OK hands the returned data to [onOk], any
 * other result code calls [onOther]; either may be null and is then skipped. (Kind 1 of
 * DispatchListener.)
 */
class ActivityResultDataCallback(
    @JvmField val onOk: ((Intent?) -> Unit)?,
    @JvmField val onOther: (() -> Unit)?
) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        // A result code of -1 is Activity.RESULT_OK.
        if (result.resultCode == Activity.RESULT_OK) {
            onOk?.invoke(result.data)
        } else {
            onOther?.invoke()
        }
    }
}
