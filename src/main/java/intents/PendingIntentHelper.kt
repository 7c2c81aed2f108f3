package intents

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.dormeren.smartms.service.SmartMsMainService

/** Pending intents of the application's notifications. */
object PendingIntentHelper {

    /**
     * Starts the application's main service with its components (as AppHelper.startService
     * does), e.g. from the "application still running" notice shown after boot.
     */
    @JvmStatic
    fun getAndroidServiceIntent(context: Context): PendingIntent {
        val intent = Intent(context, SmartMsMainService::class.java).apply {
            action = SmartMsMainService.ACTION_START
            putExtra("extra_component", 1)
        }
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent.getForegroundService(context, 0, intent, flags)
        } else {
            PendingIntent.getService(context, 0, intent, flags)
        }
    }
}
