package dialogs

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * The explanation dialog shown before asking for a permission the user has not granted yet (the
 * dialog PermissionUtil.checkAndRequestOverlayPermission2 builds), with plain functions for its
 * buttons; a negativeRes of 0 shows no negative button.
 */
fun AppCompatActivity.showAlertDialogDeniedWithEnable(
    titleRes: Int, messageRes: Int, positiveRes: Int, negativeRes: Int, cancelable: Boolean,
    onPositive: () -> Unit, onNegative: (() -> Unit)?
): AlertDialog = DialogHelper.showDialogWithResIds(
    this, titleRes, messageRes, positiveRes, negativeRes, cancelable,
    DialogInterface.OnClickListener { _, _ -> onPositive() },
    onNegative?.let { negative -> DialogInterface.OnClickListener { _, _ -> negative() } }
)

/**
 * Opens the system screen where the user allows this app to draw over other apps, and reports
 * whether overlays are allowed once the user comes back. The result registration is keyed by [key],
 * so a later request with the same key replaces it.
 */
fun requestOverlayPermission(activity: AppCompatActivity, key: String, result: (Boolean) -> Unit) {
    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
    activity.activityResultRegistry.register(key, ActivityResultContracts.StartActivityForResult()) {
        result(Settings.canDrawOverlays(activity))
    }.launch(intent)
}
