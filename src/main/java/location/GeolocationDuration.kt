package location

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Pair
import app.geolocation.GeolocationManager
import com.dormeren.smartms.lib.logger.Logger

/** Runs the timed stop of the emergency geolocation on the main thread. */
private val stopHandler = Handler(Looper.getMainLooper())

/** Marks the one timed stop this file keeps pending, so a new duration replaces it. */
private val stopToken = Any()

/**
 * How long the emergency geolocation mode that an emergency alert switched on lasts (the
 * emergency message profile's geolocation hours, EmergencyAlertProviderImpl): after [durationMs]
 * the mode is switched off again (GeolocationManager.enableGeolocationEmergencyMode(context, false),
 * which keeps it while a dispatcher's fast tracking holds it). A new duration replaces the pending
 * one; 0 or less sets no timed stop (the mode then lasts until the alert is stopped).
 */
fun setGeolocationDuration(context: Context, durationMs: Long) {
    stopHandler.removeCallbacksAndMessages(stopToken)
    Logger.d(Pair.create("GeolocationManager", "setGeolocationDuration"), "EMERGENCY", "emergency geolocation duration : $durationMs ms")
    if (durationMs <= 0) {
        return
    }
    val appContext = context.applicationContext
    stopHandler.postAtTime({
        Logger.d(Pair.create("GeolocationManager", "setGeolocationDuration"), "EMERGENCY", "emergency geolocation duration elapsed")
        GeolocationManager.enableGeolocationEmergencyMode(appContext, false)
    }, stopToken, SystemClock.uptimeMillis() + durationMs)
}
