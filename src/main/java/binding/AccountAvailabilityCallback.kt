package binding

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * The scheduling screens' notification permission request, made before a service order reminder
 * is switched on (SchedulingFragment, SchedulingUIHelper).
 */
object AccountAvailabilityCallback {

    /**
     * Runs onGranted when notifications may be posted (always before Android 13, where the
     * permission is granted at install); otherwise asks for POST_NOTIFICATIONS and runs onGranted
     * or onDenied with the user's answer. An activity without a result registry counts as denied.
     */
    fun requestNotificationPermission(activity: Activity, onGranted: () -> Unit, onDenied: () -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        ) {
            onGranted()
            return
        }
        val registry = (activity as? ComponentActivity)?.activityResultRegistry
        if (registry == null) {
            onDenied()
            return
        }
        var launcher: ActivityResultLauncher<String>? = null
        launcher = registry.register("scheduling_notification_permission", ActivityResultContracts.RequestPermission()) { granted ->
            // One request per call: the entry is dropped once the answer is in.
            launcher?.unregister()
            if (granted) onGranted() else onDenied()
        }
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}
