package app.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Pair
import app.tasks.PostedTask
import com.dormeren.smartms.lib.logger.Logger

/**
 * Receives android.location.PROVIDERS_CHANGED (registered by SdkEnvironment). The system sends
 * several broadcasts for one switch, so each one drops the task still pending and posts a new
 * TaskRunnable kind 26 after a short delay; that task does the work and clears pendingTask.
 */
class LocationProviderChangedReceiver : BroadcastReceiver() {
    @JvmField
    var pendingTask: Runnable? = null

    private val handler = Handler(Looper.getMainLooper())

    override fun onReceive(context: Context, intent: Intent?) {
        pendingTask?.let { handler.removeCallbacks(it) }
        Logger.d(
            Pair.create("SystemSettingLocationProviderChangeReceiver", "onReceive"), "GEOLOC_REALTIME",
            "on timerLocationProviderChangedReceiver : scheduled"
        )
        val task = PostedTask(26, context.applicationContext, this)
        pendingTask = task
        handler.postDelayed(task, DELAY_MS)
    }

    private companion object {
        const val DELAY_MS = 1000L
    }
}
