/*
 * Asks for location permissions when a foreground activity is given, and otherwise posts a
 * MarshmallowPermissionNeededNotification instead of asking.
 */
package geolocation.settings

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Pair
import app.util.CommonUtil
import app.util.PermissionUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.notification3.MarshmallowPermissionNeededNotification

object LocationPermissionUseCase {
    // Requests location permissions when the app is in front, otherwise posts a notification
    fun requestLocationPermission(context: Context, activity: Activity?) {
        // Logged at debug level on every call, before either branch.
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "ChangeGeolocationGpsOnlyUseCase",
                "showDialogLocationPermissionForGeolocationFeatureActivation"
            ),
            "GEOLOCATION",
            "showDialogLocationPermissionForGeolocationFeatureActivation"
        )
        // A null activity is treated like a background app; the foreground check uses the
        // activity, not the context.
        if (activity == null || !CommonUtil.isApplicationInForeground(activity)) {
            val notification = context?.let { MarshmallowPermissionNeededNotification(it) }
            notification?.showNotification()
        } else {
            // This info log is written only on the branch that actually requests permissions.
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "ChangeGeolocationGpsOnlyUseCase",
                    "showDialogLocationPermissionForGeolocationFeatureActivation"
                ),
                "GEOLOCATION",
                "showing location permission dialog... "
            )
            // Fine and coarse location are always requested together.
            val permissions: MutableList<String> = ArrayList()
            permissions.add(ACCESS_FINE_LOCATION)
            permissions.add(ACCESS_COARSE_LOCATION)
            // Only API level 29 exactly adds background location: SDK 29 asks for three
            // permissions, SDK 28 or 30 for two.
            if (Build.VERSION.SDK_INT == 29) permissions.add(ACCESS_BACKGROUND_LOCATION)
            PermissionUtil.requestPermissions(
                activity,
                permissions.toList().toTypedArray<String>(),
                304
            )
        }
    }
}
