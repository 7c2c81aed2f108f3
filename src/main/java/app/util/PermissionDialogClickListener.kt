/*
 * Handles a dialog button press by opening this app's system settings page or by requesting
 * background location permission, depending on openAppSettings.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class PermissionDialogClickListener(val requestCode: Int, val activity: Activity, val openAppSettings:Boolean) : DialogInterface.OnClickListener {
    val fallbackCallback: PermissionDialogCallback? = null

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val pActivity = activity
        fallbackCallback?.onCallbackAllowPermissionDialog()
        if (openAppSettings) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pActivity.packageName))
            // A positive requestCode uses startActivityForResult so the activity gets the result
            // back; zero or a negative value starts the settings page without a result.
            if (requestCode > 0) {
                pActivity.startActivityForResult(intent, requestCode)
            } else {
                pActivity.startActivity(intent)
            }
        } else {
            // The permission request reuses the same requestCode whatever its value.
            PermissionUtil.requestPermissions(pActivity, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), requestCode)
        }
    }
}
