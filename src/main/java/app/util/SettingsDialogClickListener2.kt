/*
 * Dialog click handler that opens a system settings screen picked by mode. Mode 0 opens this app's
 * details page, and any other mode opens the location source settings.
 */
package app.util

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class SettingsDialogClickListener2(val activity: Activity, val mode: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        when (mode) {
            0 -> {
                // An empty package name would give a bare package: URI, so the click only logs and
                // opens nothing.
                if (!StringUtils.isEmpty(activity.packageName)) {
                    activity.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + activity.packageName)
                        )
                    )
                } else {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("PermissionUtil", "requestAppLinkPermission"),
                        "APPLICATION",
                        "Abort operation PackageName is null"
                    )
                }
            }
            else -> {
                STWLoggerHelper.LOGGER.i(Pair.create("StartStopWidget", "initEvents"), "MY_BUSINESSWIDGET", "choose reset/update START button")
                // Location settings need no package URI, so no name check is made here.
                activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
        }
    }
}
