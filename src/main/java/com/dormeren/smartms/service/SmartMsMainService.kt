package com.dormeren.smartms.service

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Pair
import app.main.ServiceManager2
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * The application's main foreground service (declared in the manifest). Callers start it with an
 * action and a bitmask of tasks in "extra_component" (1 always connected, 2 geoloc only, 4 geoloc
 * with beacon, 8 MB geoloc, 16 data migration, 0x40 VoIP always connected, 0x80 device-specific
 * service, 0x100 emergency/VoIP channel; see ServiceManager2). Started tasks are ORed into the
 * running set; a stop removes its bits and the service stops once no task is left. The service
 * notification (id 1) comes from the listener of the running task (ServiceManager2).
 */
class SmartMsMainService : Service() {

    private var runningTasks = 0

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        val component = intent?.getIntExtra(EXTRA_COMPONENT, 0) ?: 0
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onStartCommand"), "SERVICE",
            "action = $action extra_component = $component running tasks = $runningTasks")
        when (action) {
            ACTION_START, ACTION_START_COMPONENT, ACTION -> {
                runningTasks = runningTasks or component
                showNotification(true)
            }
            ACTION_STOP -> {
                runningTasks = runningTasks and component.inv()
                if (runningTasks == 0) {
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    stopSelf()
                } else {
                    showNotification(false)
                }
            }
            ACTION_UPDATE_NOTIFICATION -> showNotification(false)
            else -> if (runningTasks == 0) stopSelf()
        }
        return START_STICKY
    }

    override fun onDestroy() {
        runningTasks = 0
        super.onDestroy()
    }

    /** Posts the notification of the running tasks; the first time as the foreground notification. */
    private fun showNotification(foreground: Boolean) {
        val pair = notificationFor(this, runningTasks) ?: return
        if (foreground) {
            startForeground(pair.second, pair.first)
        } else {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)
                ?.notify(pair.second, pair.first)
        }
    }

    companion object {
        private const val TAG = "SmartMsMainService"
        private const val EXTRA_COMPONENT = "extra_component"

        const val ACTION_START = "com.dormeren.smartms.SmartMsMainService.start"
        const val ACTION_STOP = "com.dormeren.smartms.SmartMsMainService.stop"
        const val ACTION_UPDATE_NOTIFICATION = "com.dormeren.smartms.SmartMsMainService.update_notification"
        const val ACTION_START_COMPONENT = "com.dormeren.smartms.SmartMsMainService.start_component"
        const val ACTION = "com.dormeren.smartms.SmartMsMainService.action"

        /** The notification of the most specific running task, as its service listener builds it. */
        private fun notificationFor(context: Context, tasks: Int): Pair<Notification, Int>? {
            val manager = ServiceManager2.instance
            val listener = when {
                tasks and 4 != 0 -> manager.geolocBeaconListener
                tasks and 8 != 0 -> manager.mbGeolocListener
                tasks and 2 != 0 -> manager.taskListener
                tasks and 0x100 != 0 -> manager.emergencyListener
                tasks and 0x40 != 0 -> manager.voipListener
                else -> manager.lock
            }
            return listener.getNotification(context) ?: ServiceManager2.buildNotification(context, null)
        }
    }
}
