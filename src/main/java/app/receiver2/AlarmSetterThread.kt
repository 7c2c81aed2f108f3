/*
 * Schedules one of two broadcast alarms on its own thread, chosen by alarmType. A value of 0 sets
 * the AutomaticDisconnectReceiver alarm through the system AlarmManager, and every other value
 * sets the ContactFullSyncReceiver alarm through CommonUtil.setAlarm. Each PendingIntent uses a
 * fixed request code with FLAG_UPDATE_CURRENT, so running again for the same type targets the same
 * PendingIntent and replaces the earlier alarm rather than adding another.
 */
package app.receiver2

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Pair
import core.SdkEnvironment
import app.media.CommonUtil
import com.dormeren.smartms.lib.core.service.receiver.AutomaticDisconnectReceiver
import com.dormeren.smartms.lib.core.service.receiver.ContactFullSyncReceiver
import com.dormeren.smartms.lib.logger.Logger
import java.util.concurrent.TimeUnit

/**
 * For type 0, alarmTime is read as an RTC_WAKEUP wall-clock time in epoch milliseconds.
 */
internal class AlarmSetterThread(
    private val context: Context,
    private val alarmTime: Long,
    private val alarmType: Int
) :
    Thread() {
    override fun run() {
        when (alarmType) {
            0 -> {
                val intent = PendingIntent.getBroadcast(
                    context, 1921, Intent(
                        context,
                        AutomaticDisconnectReceiver::class.java
                    ), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                try {
                    // The AlarmManager comes from the SDK context, while the PendingIntent was
                    // built with the constructor context.
                    with(
                        SdkEnvironment.sdkState.context
                            .getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    ) {
                        val time: Long = alarmTime
                        // from Android 12 on the alarm is set within a ten-minute window
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            setWindow(AlarmManager.RTC_WAKEUP, time, TimeUnit.MINUTES.toMillis(10L), intent)
                        } else {
                            // Below Android 12 the alarm fires at alarmTime itself, also while the
                            // device is idle.
                            setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, intent)
                        }
                    }
                } catch (e: SecurityException) {
                    // The failure is only logged: no alarm is set and the thread ends normally.
                    Logger.e(
                        Pair.create("AlarmUtil", "setAlarm"),
                        "AUTOMATIC_DISCONNECT_ALARM",
                        "Failed to set alarm due to SecurityException: ${e.message}"
                    )
                }
            }
            else -> {
                val intent = PendingIntent.getBroadcast(
                    context, 1920, Intent(
                        context,
                        ContactFullSyncReceiver::class.java
                    ), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                val time: Long = alarmTime
                CommonUtil.setAlarm(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?, time, intent)
            }
        }
    }
}
