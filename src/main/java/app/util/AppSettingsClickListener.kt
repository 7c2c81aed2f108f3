/*
 * Dialog click handler that sends the user to this app's system details screen, where permissions
 * can be granted by hand. On a click it first notifies the optional PermissionDialogCallback. It
 * then launches the settings screen, asking for a result back when requestCode is positive.
 */
package app.util

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class AppSettingsClickListener(val activity: Activity,
    val callback: PermissionDialogCallback?, val requestCode: Int, val mode: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        // Both branches build the same intent and take the same steps, so the mode value does not
        // change what a click does.
        when (mode) {
            0 -> {
                val intent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.packageName)
                )

                callback?.onCallbackAllowPermissionDialog()
                // A positive requestCode sends the return from settings to the activity's
                // onActivityResult with that code. Zero or a negative value launches without a
                // result; e.g. requestCode 0 goes to startActivity.
                if (requestCode > 0) {
                    activity.startActivityForResult(intent, requestCode)
                } else {
                    activity.startActivity(intent)
                }
            }
            else -> {
                val intent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.packageName)
                )

                callback?.onCallbackAllowPermissionDialog()
                if (requestCode > 0) {
                    activity.startActivityForResult(intent, requestCode)
                } else {
                    activity.startActivity(intent)
                }
            }
        }
    }
}
