/*
 * Schedules, replaces and cancels a wake-up alarm that broadcasts to MessageAutoDeletionReceiver,
 * and also acts as a logger delegate that forwards debug, info and error lines to the app logger.
 * startAlarms cancels any pending alarm before setting a new one. Both steps build the same
 * PendingIntent, so the cancel reaches the alarm set earlier. All three alarm methods lock the
 * same instance, so their calls on one object do not interleave.
 */
package app.messaging

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Pair
import app.media.CommonUtil
import com.dormeren.smartms.lib.core.internal_ktx.messaging.receiver.MessageAutoDeletionReceiver
import net.gotev.uploadservice.Logger
import com.dormeren.smartms.lib.logger.Logger as SmartMsLogger

// One class serving several roles; [kind] selects the variant used by toString().
class MessageAutoDeletionAlarm(@JvmField val kind: Int) : Logger.LoggerDelegate {

    @Synchronized
    fun cancelAlarms(context: Context) {
        SmartMsLogger.d(Pair.create("MessageAutoDeletionReceiver", "cancelAlarmsIfExists"), "MESSAGE", " cancel alarm")
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The request code and Intent match those in setAlarm, which makes this PendingIntent
        // equal to the scheduled one, so AlarmManager can cancel it.
        val alarmIntent = PendingIntent.getBroadcast(context, 2320,
                Intent(context, MessageAutoDeletionReceiver::class.java), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(alarmIntent)
    }

    @Synchronized
    fun setAlarm(context: Context, alarmTime: Long) {
        SmartMsLogger.d(Pair.create("MessageAutoDeletionReceiver", "setAlarm"), "MESSAGE", "set alarm at = " + System.currentTimeMillis())
        SmartMsLogger.d(Pair.create("MessageAutoDeletionReceiver", "setAlarm"), "MESSAGE", "alarmTime at = " + alarmTime)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = PendingIntent.getBroadcast(context, 2320,
                Intent(context, MessageAutoDeletionReceiver::class.java), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        CommonUtil.setRtcWakeupAlarm(alarmManager, alarmTime, alarmIntent)
    }

    @Synchronized
    fun startAlarms(context: Context, afterTime: Long) {
        SmartMsLogger.d(Pair.create("MessageAutoDeletionReceiver", "startAlarms"), "MESSAGE", " startAlarms")
        cancelAlarms(context)
        setAlarm(context, System.currentTimeMillis() + afterTime)
    }

    override fun debug(tag: String, message: String) {
        // Every delegate method uses the same fixed source pair and prefixes the tag, so the tag
        // "Upload" is logged as "APPLICATION|Upload".
        SmartMsLogger.d(Pair.create("SDKEnvironment", "initializeService"), "APPLICATION|$tag", message)
    }

    override fun error(tag: String, message: String) {
        SmartMsLogger.e(Pair.create("SDKEnvironment", "initializeService"), "APPLICATION|$tag", message)
    }

    override fun info(tag: String, message: String) {
        SmartMsLogger.i(Pair.create("SDKEnvironment", "initializeService"), "APPLICATION|$tag", message)
    }

    override fun toString(): String = when (kind) {
        2 -> "Metadata{mIsReversedHorizontal=false, mIsReversedVertical=false, mLocation=null}"
        else -> super.toString()
    }

    override fun error(tag: String, message: String, exception: Throwable) {
        SmartMsLogger.e(Pair.create("SDKEnvironment", "initializeService"), exception, "APPLICATION|$tag", message)
    }
}
