package emergency2

import android.app.Activity
import android.content.Intent
import com.dormeren.smartms.emergency.activity.SendEmergencyAlertActivity

/**
 * Opens the send-alert screen for a press of the emergency key. The screen reads the key action
 * from "emergencyalertkey": DEFAULT_ALERT_KEY (the key pressed down) runs its countdown on the
 * devices that have one; an intent without it (-1) closes the screen at once.
 */
object SendEmergencyAlertActivityLauncher {

    /** The key was pressed while the app is shown: the screen opens now. */
    @JvmStatic
    fun launch(activity: Activity) {
        activity.startActivity(
            Intent(activity, SendEmergencyAlertActivity::class.java)
                .putExtra("emergencyalertkey", SendEmergencyAlertActivity.DEFAULT_ALERT_KEY)
        )
    }

    /** The press outlasted the countdown of a device whose app was in the background. */
    @JvmStatic
    fun start(activity: Activity) = launch(activity)
}
