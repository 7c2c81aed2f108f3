/*
 * Handles an emergency-alert broadcast by reading the man-down flag, a thread id and a calibration
 * flag from the intent extras, optionally taking a wake lock, and then sending an alert-off for
 * one thread. When the man-down extra is true, the thread id from the intent is passed to
 * ValviRoManager. Otherwise the current thread id stored in EmergencyMessageSettings is sent
 * through EmergencyAlertManager inside the application coroutine scope.
 */
package com.dormeren.smartms.lib.core.service.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Pair
import application.BaseApplication
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import com.dormeren.smartms.lib.core.data.sync.item.EmergencyMessageSettings
import com.dormeren.smartms.lib.core.service.EmergencyAlertManager
import kotlinx.coroutines.launch
import app.valviro.ValviRoManager
import app.media.CommonUtil
import app.media.TaskType
import app.media.WakeLockManager

class EmergencyAlertReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val bundle = intent?.extras
        val isDradaVoEmergency = bundle?.getBoolean("man_down_emergency_extra") ?: false
        // With no extras at all the id is an empty string; a bundle that lacks the key gives null
        // instead.
        val threadId = if (bundle != null) bundle.getString("man_down_emergency_thread_id_extra") else ""
        val isNeedCalibration = bundle?.getBoolean("need_calibration_extra") ?: false
        val safeThreadId = if (isDradaVoEmergency) threadId else EmergencyMessageSettings.getEmergencyMessageCurrentThreadId()

        Logger.d(
            Pair.create("EmergencyAlertReceiver", "onReceive"),
            "EMERGENCY",
            "isDradaVoEmergency = $isDradaVoEmergency"
        )
        // The wake lock is skipped only when the device is both in idle mode and ignoring battery
        // optimizations; otherwise its task type follows the alert type.
        if (!CommonUtil.isDeviceIdleMode2(context) || !CommonUtil.isIgnoringBatteryOptimizations2(context)) {
            Logger.d(Pair.create("EmergencyAlertReceiver", "onReceive"), "EMERGENCY", "acquire wakeLock")
            // Acquire a wake lock matching the alert type
            if (isDradaVoEmergency) {
                WakeLockManager.getInstance(context).acquireWakeLock(TaskType.DradaVoEmergencyAlert)
            } else {
                WakeLockManager.getInstance(context).acquireWakeLock(TaskType.EmergencyAlert)
            }
        }
        Logger.d(
            Pair.create("EmergencyAlertReceiver", "onReceive"),
            "EMERGENCY",
            "send Emergency Alert Off for threadId = $safeThreadId"
        )
        if (isDradaVoEmergency) {
            ValviRoManager.sendValviRoAlertOff(context, safeThreadId, isNeedCalibration)
        } else {
            // Launched asynchronously, so onReceive returns before this alert-off completes.
            BaseApplication.mApplicationCoroutineScope.launch {
                EmergencyAlertManager.getInstance().sendEmergencyAlertOffForThread(context, safeThreadId, null)
            }
        }
    }

}
