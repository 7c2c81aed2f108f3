package app.util

import android.app.ActivityManager
import android.content.Context

/**
 * Whether SmartMsMainService is running: ServiceManager2 sends its stop and notification-update
 * intents only then, so that they never start the service.
 */
object ServiceRunningChecker {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isRunning(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return false
        // getRunningServices still lists the caller's own services.
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == "com.dormeren.smartms.service.SmartMsMainService" }
    }
}
