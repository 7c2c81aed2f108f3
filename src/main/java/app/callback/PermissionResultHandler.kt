package app.callback

import android.app.Activity
import androidx.activity.result.ActivityResultCallback
import androidx.core.app.ActivityCompat

/**
 * Result of a RequestMultiplePermissions launch: when every permission is granted [onGranted] runs;
 * when the user denied one for good ("Don't ask again": no rationale may be shown for it any more)
 * [onDenied] gets the denied permissions; any other denial runs [onDismissed]. [kind] tells the
 * registrations apart.
 */
class PermissionResultHandler(
    private val onGranted: (() -> Any?)?,
    private val onDismissed: (() -> Any?)?,
    private val onDenied: ((List<String>) -> Any?)?,
    private val activity: Activity,
    private val kind: Int
) : ActivityResultCallback<Map<String, Boolean>> {

    override fun onActivityResult(result: Map<String, Boolean>) {
        val denied = result.filterValues { granted -> !granted }.keys.toList()
        when {
            denied.isEmpty() -> onGranted?.invoke()
            denied.any { permission -> !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) } ->
                onDenied?.invoke(denied)
            else -> onDismissed?.invoke()
        }
    }
}
