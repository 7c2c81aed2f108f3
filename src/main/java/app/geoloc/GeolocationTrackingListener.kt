/*
 * Responds to callbacks from the geolocation tracking SDK and holds no state of its own. An error
 * with code 4 or 20, while the manager reports a nonzero geolocation status, leads to either a
 * direct location permission request or a notification. A stored don't-show-again preference
 * decides which of the two happens. A wake-up request opens an activity only when the SDK marks
 * the app active and the app is not in the foreground. Starting and stopping tracking are only
 * logged.
 */
package app.geoloc

import android.content.Intent
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api.geolocation.STWTrackingDeviceLocationListener
import com.dormeren.smartms.ui.activity.GeolocWakeupAfterTimeoutActivity
import geolocation.settings.LocationPermissionUseCase
import app.notification.NotificationSpec
import preferences.PreferenceHelper
import app.util.CommonUtil

class GeolocationTrackingListener : STWTrackingDeviceLocationListener {

    override fun onError(error: Error) {
        // The smart cast lets error.code be read below; any Error that is not a GeolocationError
        // throws ClassCastException here.
        error as GeolocationError
        if (error.code == 4 || error.code == 20) {
            // Codes other than 4 and 20, or a status of 0, end the callback with no action.
            if (STWGeolocationManager.getInstance().getGeolocationStatus(MainApplication.context) != 0) {
                // The preference defaults to false, so until it is stored as true the notification
                // branch is taken.
                if (PreferenceHelper.getPreferences(MainApplication.context).getBoolean("geolocation_prompt_activity_dont_show_again", false)) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("GeolocationMainManager", "handleGeolocationStatusChange"),
                        "GEOLOCATION",
                        "handleGeolocationStatusChange : LOCATION_PERMISSION_NOT_ALLOWED and NO need to display Geolocation Prompt screen"
                    )
                    // currentActivity comes from the application instance, and the !! throws if
                    // that instance is null.
                    LocationPermissionUseCase.requestLocationPermission(MainApplication.context, MainApplication.instance!!.currentActivity)
                } else {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("GeolocationMainManager", "handleGeolocationStatusChange"),
                        "GEOLOCATION",
                        "handleGeolocationStatusChange : LOCATION_PERMISSION_NOT_ALLOWED and need to display Geolocation Prompt screen"
                    )
                    NotificationSpec(MainApplication.context, 0).showNotification()
                }
            }
        }
    }

    override fun onGeolocWakeupDeviceNeeded() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("GeolocationMainManager", "onGeolocationWakeupDeviceNeeded"),
            "GEOLOCATION",
            "onGeolocationWakeupDeviceNeeded"
        )

        // Stops before any screen is shown when the SDK reports the application inactive.
        if (!SmartMsSDK.getInstance().isApplicationActive) return
        val context = MainApplication.context
        // The wakeup screen is only shown while the application is in the background
        if (CommonUtil.isApplicationInForeground(context)) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("IntentUtil", "openGeolocWakeupAfterTimeoutActivity"),
                "MY_BUSINESS",
                "do not open Geoloc Wakeup After Timeout when application is front"
            )
        } else {
            STWLoggerHelper.LOGGER.i(
                Pair.create("IntentUtil", "openGeolocWakeupAfterTimeoutActivity"),
                "MY_BUSINESS",
                "start Intent for Geoloc Wakeup After Timeout"
            )
            val intent = Intent(context, GeolocWakeupAfterTimeoutActivity::class.java)
            // CLEAR_TOP clears activities above an existing instance of this screen; NEW_TASK lets
            // it start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * The start and stop callbacks only write debug log lines and change no state.
     */
    override fun onStartTrackingDeviceLocation() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("GeolocationMainManager", "onStartTrackingDeviceLocation"),
            "GEOLOCATION",
            "onStartTrackingDeviceLocation"
        )
    }

    override fun onStopTrackingDeviceLocation() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("GeolocationMainManager", "onStopTrackingDeviceLocation"),
            "GEOLOCATION",
            "onStopTrackingDeviceLocation"
        )
    }
}
