/*
 * Schedules and cancels a wake-up broadcast to AttachmentAutoDeletionReceiver at a given alarm
 * time; the alarm itself is set through CommonUtil.setRtcWakeupAlarm. Both methods build the same
 * explicit intent with the same request code, so the PendingIntent they obtain matches and
 * cancelAlarm reaches what scheduleAlarm set.
 */
package app.attachment4

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Pair
import app.media.CommonUtil
import com.dormeren.smartms.lib.core.internal_ktx.attachement.reciever.AttachmentAutoDeletionReceiver
import com.dormeren.smartms.lib.logger.Logger

/**
 * Schedules auto deletions.
 */
class AttachmentAlarmScheduler {

    /**
     * Set alarm for auto attachment deletion
     */
    @Synchronized
    fun scheduleAlarm(context: Context, alarmTime: Long) {
        // The current time and the requested alarmTime are logged as two entries so the gap
        // between them can be read from the log.
        Logger.d(
            Pair.create("AttachmentAutoDeletionReceiver", "setAlarm"),
            "ATTACHMENT",
            "set alarm at = ${System.currentTimeMillis()}"
        )
        Logger.d(
            Pair.create("AttachmentAutoDeletionReceiver", "setAlarm"),
            "ATTACHMENT",
            "alarmTime at = $alarmTime"
        )
        // Get the AlarmManager service.
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AttachmentAutoDeletionReceiver::class.java)

        val attachmentDeleter = AttachmentAutoDeletionReceiver.attachmentDeleter
        // The request code and explicit intent must stay identical to those in cancelAlarm,
        // because PendingIntent matching depends on them; changing either here makes cancel miss
        // this alarm.
        val sender =
            PendingIntent.getBroadcast(context, 2321, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        CommonUtil.setRtcWakeupAlarm(am, alarmTime, sender)
    }

    /**
     * Cancel alarm for auto attachment deletion
     */
    @Synchronized
    fun cancelAlarm(context: Context) {
        Logger.d(
            Pair.create(
                "AttachmentAutoDeletionReceiver",
                "cancelAlarmsIfExists"
            ), "ATTACHMENT", " cancel alarm"
        )
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AttachmentAutoDeletionReceiver::class.java)
        val attachmentDeleter = AttachmentAutoDeletionReceiver.attachmentDeleter
        // Rebuilt exactly as in scheduleAlarm so AlarmManager.cancel matches the pending alarm; if
        // none was scheduled, cancel finds nothing to remove.
        val sender =
            PendingIntent.getBroadcast(context, 2321, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        am.cancel(sender)
    }
}
