package com.dormeren.smartms.lib.core.kms.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Pair
import android.app.AlarmManager
import android.app.PendingIntent
import app.media.CommonUtil
import app.kms.KmsManager
import com.dormeren.smartms.lib.logger.Logger

class KeyMaterielRenewalAlarm : BroadcastReceiver() {

    /**
     * Key material renewal runs for any non-null intent; a null intent is only logged.
     */
    override fun onReceive(context: Context, intent: Intent?) {

        val TAG = Pair.create(KeyMaterielRenewalAlarm::class.java.simpleName, "onReceive")
        val category = "KMS"

        if (intent == null) {

            Logger.w(TAG, category, "Intent is null !")

        } else {

            Logger.i(TAG, category, "action received :$intent")

            KmsManager.handleKeyMaterialRenewalTimeout(context)

        }
    }

    /**
     * Sets and cancels the renewal alarm (request code 2384).
     */
    companion object {
        /** The alarm fires at the given wall-clock time, replacing any earlier one. */
        @JvmStatic
        @Synchronized
        fun startAlarms(context: Context, renewalTime: Long) {
            cancelRenewalAlarm(context)
            Logger.d(Pair.create("KeyMaterielRenewalAlarm", "setAlarm"), "KMS", "set alarm" + " at = " + System.currentTimeMillis() + " - " + "alarmTime" + " at = " + renewalTime)
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Sets an RTC wakeup alarm, so renewalTime is wall-clock milliseconds.
            CommonUtil.setRtcWakeupAlarm(am, renewalTime, renewalIntent(context))
        }

        @JvmStatic
        @Synchronized
        fun cancelRenewalAlarm(context: Context) {
            Logger.d(Pair.create("KeyMaterielRenewalAlarm", "cancelAlarmsIfExists"), "KMS", " cancel alarm")
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am.cancel(renewalIntent(context))
        }

        /**
         * Request code 2384 and an equal intent, so cancel finds the PendingIntent the alarm was set
         * with; FLAG_UPDATE_CURRENT replaces any earlier alarm.
         */
        private fun renewalIntent(context: Context): PendingIntent =
            PendingIntent.getBroadcast(
                context, 2384, Intent(context, KeyMaterielRenewalAlarm::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
    }

}
