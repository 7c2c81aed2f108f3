package utils

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import app.util.IntentUtil
import app.util.PermissionUtil2

/**
 * Starts this intent for a result under [key] (IntentUtil.registerActivityResultLauncher
 * registers it); [onResult] gets the result's data intent. Nothing starts when the activity has
 * no result registry.
 */
fun Intent.initializeActivityResultLauncher(activity: Activity, key: String, onResult: (Intent?) -> Unit) {
    IntentUtil.registerActivityResultLauncher(activity, key) { result -> onResult((result as ActivityResult?)?.data) }
        ?.launch(this)
}

/**
 * Asks for [permissions] under [key] (PermissionUtil2.requestPermission registers it):
 * [onGranted] when all are granted, [onDontAskAgain] when one is denied for good, [onRejected]
 * for any other denial.
 */
fun requestForPermission(
    activity: Activity,
    key: String,
    onGranted: () -> Unit,
    onRejected: () -> Unit,
    onDontAskAgain: () -> Unit,
    vararg permissions: String
) {
    PermissionUtil2.requestPermission(activity, key, onGranted, { onDontAskAgain() }, onRejected)
        ?.launch(arrayOf(*permissions))
}
