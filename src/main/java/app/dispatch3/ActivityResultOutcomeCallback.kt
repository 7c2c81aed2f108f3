package app.dispatch3

import android.app.Activity
import android.content.Intent
import android.util.Pair
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Result of an activity started for a result: RESULT_OK hands the returned data to [onSuccess],
 * RESULT_CANCELED to [onCancel]. (The default role of DispatchListener.onActivityResult.)
 */
class ActivityResultOutcomeCallback(
    @JvmField val onSuccess: (Intent?) -> Unit,
    @JvmField val onCancel: (Intent?) -> Unit
) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        val data = result.data
        val resultCode = result.resultCode
        // Only RESULT_OK (-1) and RESULT_CANCELED (0) are handled; any other result code calls
        // neither callback.
        if (resultCode == Activity.RESULT_OK) {
            STWLoggerHelper.LOGGER.d(Pair.create("ActivityForResultUtilKt", "startActivityForResult"),
                "APPLICATION", "success")
            onSuccess(data)
        } else if (resultCode == 0) {
            STWLoggerHelper.LOGGER.d(Pair.create("ActivityForResultUtilKt", "startActivityForResult"),
                "APPLICATION", "cancel")
            onCancel(data)
        }
    }
}
