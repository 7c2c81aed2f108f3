package app.util

import android.content.Context
import android.os.PowerManager

/**
 * Wakes the screen for an alert (man down, emergency alert, calibration failure, VoIP invitation,
 * belvivo detection, the ringing screen lock) so that its screen shows on a sleeping device: one
 * screen wake lock per [AlertType], released by stopAlert or after [ALERT_WAKE_MS].
 */
class AlertHelper private constructor(context: Context) {
    private val powerManager = context.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
    private val locks = HashMap<AlertType, PowerManager.WakeLock>()

    /** Turns the screen on for the alert; a second start of the same type renews its timeout. */
    @Synchronized
    fun startAlert(type: AlertType) {
        val lock = locks.getOrPut(type) {
            @Suppress("DEPRECATION")
            powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "SmartMS:Alert" + type.code
            ).apply { setReferenceCounted(false) }
        }
        lock.acquire(ALERT_WAKE_MS)
    }

    /** Lets the screen sleep again for the alert's type; nothing happens when it is not held. */
    @Synchronized
    fun stopAlert(type: AlertType) {
        val lock = locks.remove(type) ?: return
        if (lock.isHeld) lock.release()
    }

    companion object {
        /** The longest time one alert keeps the screen on. */
        private const val ALERT_WAKE_MS = 60_000L

        @Volatile
        private var instance: AlertHelper? = null

        @JvmStatic
        fun getInstance(context: Context): AlertHelper =
            instance ?: synchronized(this) {
                instance ?: AlertHelper(context).also { instance = it }
            }
    }
}
