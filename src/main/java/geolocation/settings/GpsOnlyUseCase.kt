/*
 * Tells the user that the GPS-only geolocation setting changed. It shows a dialog on the current
 * activity when the app is in front and unlocked, and a notification otherwise. The object keeps
 * the last dialog and its host activity. A lifecycle callback registered on that activity's
 * application dismisses the dialog, clears both fields and unregisters itself when the host is
 * destroyed.
 */
package geolocation.settings

import android.content.Context
import android.util.Pair
import app.notification.GeolocationGpsOnlyNotification
import app.util.CommonUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import dialogs.DialogHelper
import android.app.AlertDialog
import android.app.Activity
import android.app.Application
import android.os.Bundle

object GpsOnlyUseCase {

    /**
     * Holds the last dialog shown; it is replaced on the next foreground change and cleared back
     * to null when the activity showing it is destroyed.
     */
    var dialog: AlertDialog? = null

    /**
     * Activity the current dialog was shown on; it is set just before the callbacks are registered
     * and cleared together with their removal, so it is non-null exactly while they are
     * registered.
     */
    private var dialogActivity: Activity? = null

    /**
     * Kept as one instance so the same object can be unregistered later; only destruction is
     * handled, and the other hooks do nothing.
     */
    private val activityCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            // Identity check: destroying any other activity, for example one behind the dialog's
            // host, leaves the dialog alone.
            if (activity === dialogActivity) {
                dialog?.dismiss()
                dialog = null
                dialogActivity = null
                // Removes itself so the callbacks stop firing for later activities once there is
                // no dialog to track.
                activity.application.unregisterActivityLifecycleCallbacks(this)
            }
        }
    }

    // Shows the change in a dialog when the app is visible and unlocked, otherwise as a notification
    fun handleChangeGpsOnly(context: Context, isEnabled: Boolean) {

        val isAppFront = CommonUtil.isApplicationInForeground(context)
        val isScreenLocked = CommonUtil.isDeviceLocked(context)
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "ChangeGeolocationGpsOnlyUseCase", "handleChangeGeolocationGpsOnly"
            ), "GEOLOCATION-SETTINGS_USER",
            "isAppFront :$isAppFront isScreenLocked:$isScreenLocked"
        )
        // Both conditions are needed for a dialog; foreground but locked, for example, falls to
        // the notification branch.
        if (isAppFront && !isScreenLocked) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "ChangeGeolocationGpsOnlyUseCase",
                    "showChangeGeolocationGpsOnlyDialog"
                ),
                "GEOLOCATION-SETTINGS_USER",
                "show change geolocation gps only dialog with new value :$isEnabled"
            )
            if (dialog != null) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "ChangeGeolocationGpsOnlyUseCase",
                        "showChangeGeolocationGpsOnlyDialog"
                    ),
                    "GEOLOCATION-SETTINGS_USER",
                    "dismiss old geolocation gps only dialog and show the new with new value :$isEnabled"
                )
                // Dismissed before the new text is built, so two quick changes leave only the
                // dialog for the latest value.
                dialog?.dismiss()
            }
            // Title and message are picked by the same flag, so they always describe the same
            // state.
            val titleText: String = if (isEnabled) {
                context.resources.getString(R.string.geolocation_gps_only_activated)
            } else {
                context.resources.getString(R.string.geolocation_gps_only_deactivated)
            }
            val messageText: String = if (isEnabled) {
                context.resources.getString(R.string.geolocation_gps_only_activated_message)
            } else {
                context.resources.getString(R.string.geolocation_gps_only_deactivated_message)
            }
            // Falls back to the notification if no activity is current, even though the app was
            // just reported in foreground.
            val currentActivity = MainApplication.instance.currentActivity
            if (currentActivity == null) {
                GeolocationGpsOnlyNotification(context, isEnabled).showNotification()
                return
            }
            // Unregisters from the previous host's application before registering again, so two
            // dialogs in a row do not add the same callbacks twice.
            dialogActivity?.application?.unregisterActivityLifecycleCallbacks(activityCallbacks)
            dialogActivity = currentActivity
            currentActivity.application.registerActivityLifecycleCallbacks(activityCallbacks)
            // The returned dialog is stored so the next change or the host's destruction can
            // dismiss it.
            dialog = DialogHelper.showDialog(
                currentActivity, titleText, messageText, R.string.generic_ok,
                0, 0, false, null, null
            )
        } else {
            // Background or locked screen: the change is only posted as a notification.
            val notification = GeolocationGpsOnlyNotification(context, isEnabled)
            notification.showNotification()
        }
    }

}
