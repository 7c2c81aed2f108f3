package app.task

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.util.Pair
import android.widget.Toast
import app.callbacks.BleScanCallback2
import app.callbacks.NfcDeliveredLogoutCallback
import app.di.PreferenceStore
import app.geolocation.GeolocationManager
import app.location.filter.LocationFilter
import app.valviro.ValviRoManager
import app.braderel.InternalValviRoManager
import app.media.CommonUtil
import app.media.StringUtil
import app.media.TaskType
import app.media.WakeLockManager
import app.messaging.read.InviteParticipantsCompletion
import app.messaging.read.DeleteMessageTask
import app.messaging.read.InviteParticipantsTask
import app.messaging.read.ThreadTask
import app.voip5.BaseGroupVoIPActivity
import app.util.ActionTimerTask
import app.util.DisconnectUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.lib.core.api.messaging.OperationErrors
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessAutoCompleteListener
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider
import com.dormeren.smartms.lib.core.service.geoloc.GeolocAlarmReceiver
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.ui.activity.AutomaticDisconnectActivity
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity
import config.AppResources
import core.SdkEnvironment
import geolocation2.SignificantMotionTrigger
import geolocation2.SwLocationMonitor
import app.messaging2.GroupRenameSendCallback
import positivesecurity.PositiveSecurityManager
import utils.EmergencyCallUtils
import java.util.concurrent.Future
import java.io.IOException
import java.util.Date
import java.util.Timer
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock

/**
 * One Runnable that dispatches on taskId to one of the app's small jobs on its target: 8 ends an
 * automatic-disconnect countdown, 9 and 10 refresh the BLE accessories screen, 11 recycles a
 * bitmap, 12 refreshes the NFC logout screen, 16 runs SwLocationMonitor's check, 17 cancels a
 * future, 20 reports a lost positive-security connection, 23 and 25 tell a messaging callback of
 * success, 24 reports a message that cannot be deleted, 27 tells a process auto-complete listener.
 * These are the live kinds of the R8-merged app.task.TaskDispatcher, as a class of their own (its
 * other kinds, React Native / Room / material / time-picker internals, are built by no call).
 */
class AppTaskDispatcher(
    @JvmField val target: Any?,
    @JvmField val taskId: Int
) : Runnable {

    override fun run() {
        when (taskId) {
            8 -> {
                DisconnectUtil.disconnectAutomatically(MainApplication.instance.currentActivity)
                (target as AutomaticDisconnectActivity).finish()
            }

            9 -> (target as BleScanCallback2).activity.updateBleView()

            10 -> (target as BLEWirelessAccessoriesActivity).updateBleView()

            11 -> (target as Bitmap?)?.recycle()

            12 -> (target as NfcDeliveredLogoutCallback).holder.activity.updateUi()

            16 -> monitorChanges()

            17 -> (target as Future<*>).cancel(true)

            20 -> {
                val pair = Pair.create("PositiveSecurityManager", "handleConnectionLost")
                val manager = target as PositiveSecurityManager
                Logger.d(
                    pair, "LONE_WORKER|POSITIVE_SECURITY",
                    " mRunnableConnectionLost mIsConnectionLostDetected : " + manager.isConnectionLostDetected
                )
                // The connection-lost flag makes this path run only once until the flag is reset.
                // Callbacks receive a copy of the last check date, so they cannot change the
                // manager's copy, or null if there is none.
                if (!manager.isConnectionLostDetected) {
                    manager.isConnectionLostDetected = true
                    val valviRoManager = InternalValviRoManager.getInstance()
                    val lastDate = manager.lastCheckDate as Date?
                    val date = if (lastDate != null) lastDate.clone() as Date else null
                    for (callback in valviRoManager.positiveSecurityCallbacks) {
                        callback.onPositiveSecurityConnectionLost(date!!)
                    }
                    Logger.i(
                        Pair.create("PositiveSecurityManager", "handleConnectionLost"),
                        "LONE_WORKER|POSITIVE_SECURITY",
                        "send UserActivity request with eventType = PositiveSecurityAlarmTriggered"
                    )
                    InternalValviRoManager.getInstance()
                    ValviRoManager.sendUserActivity(-1, "PositiveSecurityAlarmTriggered")
                    // The task reference is cleared once it has run, so the manager no longer sees
                    // it as pending.
                    manager.connectionLostTask = null
                }
            }

            23 -> {
                val callback = (target as GroupRenameSendCallback).target.callback
                callback?.onSuccess()
            }

            24 -> {
                val callback = (target as DeleteMessageTask).callback
                OperationErrors.notifyError(
                    6,
                    "Message Cannot be deleted",
                    callback
                )
            }

            25 -> (target as InviteParticipantsCompletion).source
                .callback
                .onSuccess()

            27 -> (target as STWProcessAutoCompleteListener).onProcessAutoCompleteChanged()
        }
    }

    private fun monitorChanges() {
        val monitor = target as SwLocationMonitor
        Logger.i(Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME", "Monitoring Running")
        val realtimeMillis2 = LocationFilter.getElapsedRealtimeMillis() - monitor.lastAcceptedTime
        val trackingDuration = LocationFilter.getElapsedRealtimeMillis() - monitor.trackingStartTime
        val trackingMode = monitor.trackingMode
        // modes -2 and -3 time out sooner than the others
        val timeout = (trackingMode == -2 || trackingMode == -3) &&
            realtimeMillis2 > TimeUnit.MINUTES.toMillis(2L) - TimeUnit.SECONDS.toMillis(10L) ||
            realtimeMillis2 > TimeUnit.MINUTES.toMillis(5L)
        // The timeout reason is set only when no other reason is already recorded, so an earlier
        // reason is kept.
        if (timeout && StringUtil.isBlank(monitor.reasonNoLocation)) {
            monitor.reasonNoLocation = "LOCATION_RETRIEVAL_TIMEOUT"
            Logger.i(
                Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME",
                "timeout detected without receive any location : send reason LOCATION_RETRIEVAL_TIMEOUT"
            )
        }
        monitor.checkIfNeedToSendPosition(-1.0f, false)
        if (timeout) {
            Logger.i(Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME", "TimeOut detected")
            Logger.i(
                Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME",
                "No location updates: switching to sensor, disabling monitoring"
            )
            val sdkState = SdkEnvironment.sdkState
            val batteryOptimizationEnabled = PreferenceStore.getPreferences(sdkState.context)
                .getBoolean("GeolocationBatteryOptimizationEnabled", AppResources.thirdFlag)
            val minutes = TimeUnit.MINUTES
            val isRealtime = SwLocationMonitor.getUpdateIntervalMillis() < minutes.toMillis(5L)
            GeolocationManager.instance
            val emergencyMode = PreferenceStore.getPreferences(monitor.context)
                .getBoolean("geolocation_emergency_mode", false)
            Logger.i(
                Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME",
                "geolocBatteryOptimizationEnabled = " + batteryOptimizationEnabled + " - isRealtime " + isRealtime +
                    " - geolocEmergencyMode = " + emergencyMode
            )
            // The monitor switches to the motion sensor plus a 5-minute wake-up only when battery
            // optimisation, realtime intervals (under 5 minutes) and emergency mode are all off.
            // Otherwise the attempt counter goes up, and monitoring restarts once it reaches 2.
            if (!batteryOptimizationEnabled && !isRealtime && !emergencyMode) {
                Logger.i(
                    Pair.create("SwLocationMonitor", "useSensor"), "GEOLOC_REALTIME",
                    "use sensor if available and plan alarm"
                )
                monitor.stopLocationUpdates()
                Logger.d(Pair.create("SwLocationMonitor", "useSensor"), "GEOLOC_REALTIME", "Stop monitoring...")
                // Pending monitor callbacks are removed and the wake lock is released before
                // handing over to the sensor. No further one-minute checks run after this return.
                monitor.handler.removeCallbacksAndMessages(null)
                WakeLockManager.getInstance(monitor.context!!).release(TaskType.Geoloc)
                monitor.sensor = monitor.sensorManager!!.getDefaultSensor(17)
                if (monitor.sensor != null) {
                    val trigger = SignificantMotionTrigger(monitor)
                    monitor.positionSender = trigger
                    monitor.sensorManager!!.requestTriggerSensor(trigger, monitor.sensor)
                    Logger.i(
                        Pair.create("SwLocationMonitor", "useSensor"), "GEOLOC_REALTIME",
                        "Requested SIGNIFICANT_MOTION sensor update"
                    )
                } else {
                    Logger.i(Pair.create("SwLocationMonitor", "useSensor"), "GEOLOC_REALTIME", "no sensor capability")
                }
                val autoRefreshHelper = monitor.autoRefreshPositionHelper
                // API 31 and higher use an in-process Timer. Older releases use an exact alarm.
                // The previous timer is cancelled and purged first, so only one wake-up is ever
                // scheduled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Logger.i(
                        Pair.create("GeolocationAutoRefreshPositionHelper", "startAlarmOrTimerOnTimeout"),
                        "GEOLOC_REALTIME", "plan a Timer (scheduled in 5 minutes)"
                    )
                    (autoRefreshHelper.timer as Timer?)?.cancel()
                    (autoRefreshHelper.timer as Timer?)?.purge()
                    val timer = Timer()
                    autoRefreshHelper.timer = timer
                    val context = sdkState.context
                    timer.schedule(ActionTimerTask(autoRefreshHelper, context), minutes.toMillis(5L))
                } else {
                    Logger.i(
                        Pair.create("GeolocationAutoRefreshPositionHelper", "startAlarmOrTimerOnTimeout"),
                        "GEOLOC_REALTIME", "Enabling AlarmManager (scheduled in 5 minutes)"
                    )
                    val receiver = GeolocAlarmReceiver()
                    val context = sdkState.context
                    val period = minutes.toMillis(5L)
                    synchronized(receiver) {
                        // A period of zero or less is refused and only logged. Here the period is
                        // always 300000 ms.
                        if (period <= 0L) {
                            Logger.w(
                                Pair.create("GeolocAlarmReceiver", "setAlarm"), "GEOLOC_ALARM",
                                "  could not start geoloc alarm with 0 period"
                            )
                        } else {
                            // The earlier alarm is cancelled before a new pending intent replaces
                            // it. FLAG_UPDATE_CURRENT together with request code 1 reuses the same
                            // intent slot.
                            receiver.cancelAlarm(context)
                            synchronized(receiver.lock) {
                                val triggerAt = System.currentTimeMillis() + period
                                val pendingIntent = PendingIntent.getBroadcast(
                                    context, 1, Intent(context, GeolocAlarmReceiver::class.java),
                                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                                )
                                GeolocAlarmReceiver.pendingIntent = pendingIntent
                                Logger.i(
                                    Pair.create("GeolocAlarmReceiver", "setAlarm"), "GEOLOC_ALARM",
                                    "start alarm with period : " + period
                                )
                                if (GeolocAlarmReceiver.alarmManager == null) {
                                    GeolocAlarmReceiver.alarmManager = context.getSystemService("alarm") as AlarmManager?
                                }
                                CommonUtil.setExactAlarm(GeolocAlarmReceiver.alarmManager, triggerAt, pendingIntent)
                            }
                        }
                    }
                }
                return
            }
            monitor.updateCounter++
        } else {
            val minutes = TimeUnit.MINUTES
            val minute = minutes.toMillis(1L)
            // No location for more than 90 seconds (60000 + 30000 ms) resets tracking to mode -1.
            // This happens only if the current mode is above -1, and the tracking clock restarts.
            if (realtimeMillis2 > TimeUnit.SECONDS.toMillis(30L) + minute) {
                if (monitor.trackingMode > -1) {
                    Logger.i(
                        Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME",
                        "No location updates received after 1 minute: resetting tracking mode"
                    )
                    monitor.stopLocationUpdates()
                    monitor.trackingStartTime = LocationFilter.getElapsedRealtimeMillis()
                    if (!monitor.realtimeMode) {
                        monitor.setStandardTracking(-1)
                    } else {
                        monitor.setRealtimeTracking(-1)
                    }
                }
            } else if (trackingDuration > minutes.toMillis(2L)) {
                Logger.i(
                    Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME",
                    "Tracking since 2 minutes: adapting tracking mode"
                )
                if (SwLocationMonitor.mCurrentBestLocation != null) {
                    val locationCount = monitor.locationCount
                    // The average is the total distance divided by the number of locations. For
                    // example, 300 m over 40 locations gives 7.5, which selects mode 2. A count of
                    // zero gives 0.0 and mode 0.
                    val averageSpeed2 = if (locationCount != 0) {
                        monitor.totalDistance.toDouble() / locationCount
                    } else {
                        0.0
                    }
                    monitor.totalDistance = 0.0f
                    monitor.locationCount = 0
                    // the new tracking mode follows the average speed (m/s)
                    val status3: Int
                    if (averageSpeed2 >= 2.5 && averageSpeed2 < 5.0) {
                        status3 = 1
                    } else if (averageSpeed2 >= 5.0 && averageSpeed2 < 15.0) {
                        status3 = 2
                    } else if (averageSpeed2 >= 15.0) {
                        // A duration of 0 is used when the matching start time is 0, meaning no
                        // start has been recorded.
                        val highSpeedDuration = if (monitor.highSpeedSince != 0L) {
                            LocationFilter.getElapsedRealtimeMillis() - monitor.highSpeedSince
                        } else {
                            0L
                        }
                        var longDistanceDuration = 0L
                        if (monitor.longDistanceSince != 0L) {
                            longDistanceDuration = LocationFilter.getElapsedRealtimeMillis() - monitor.longDistanceSince
                        }
                        // At 15 m/s or more, the mode steps up: 3 to 4, 4 to 5 after more than 10
                        // minutes at high speed, and 5 to 6 after more than 20 minutes of long
                        // distance. Modes 5 and 6 drop back to 1 while their duration is still
                        // short. Any other mode goes to 3.
                        status3 = when (monitor.trackingMode) {
                            3 -> 4
                            4 -> if (highSpeedDuration <= minutes.toMillis(10L)) 4 else 5
                            5 -> if (highSpeedDuration <= minutes.toMillis(10L)) {
                                1
                            } else if (longDistanceDuration <= minutes.toMillis(20L)) {
                                5
                            } else {
                                6
                            }
                            6 -> if (longDistanceDuration <= minutes.toMillis(20L)) 1 else 6
                            else -> 3
                        }
                    } else {
                        status3 = 0
                    }
                    // Location updates are restarted only when the mode actually changes, which
                    // avoids restarting the tracking clock for no reason.
                    if (status3 != monitor.trackingMode) {
                        val str36 =
                            "Adapting tracking precision (current mode:" + monitor.trackingMode + ", new mode:" + status3 + ", current speed=" + averageSpeed2 + "m/s)"
                        val pair36 = Pair.create("SwLocationMonitor", "adaptTrackingMode")
                        Logger.i(pair36, "GEOLOC_REALTIME", str36)
                        monitor.stopLocationUpdates()
                        monitor.trackingStartTime = LocationFilter.getElapsedRealtimeMillis()
                        if (!monitor.realtimeMode) {
                            monitor.setStandardTracking(status3)
                        } else {
                            monitor.setRealtimeTracking(status3)
                        }
                    }
                }
            }
        }
        val taskType = TaskType.Geoloc
        // The wake lock is released before the next check is planned. It is taken again only if
        // the device is idle and the app is exempt from battery optimisation.
        WakeLockManager.getInstance(monitor.context!!).release(taskType)
        Logger.i(
            Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME",
            "mCountAttempt = " + monitor.updateCounter
        )
        // Two or more timeout attempts trigger a full stop and restart of monitoring in place of
        // another one-minute check.
        if (monitor.updateCounter >= 2) {
            Logger.i(Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME", "need to restart monitoring!")
            monitor.stopMonitoring()
            monitor.trackLocations(false)
            return
        }
        Logger.d(Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME", "Monitoring continues...")
        val deviceIdle = CommonUtil.isDeviceIdleMode2(monitor.context!!)
        val whiteListed = CommonUtil.isIgnoringBatteryOptimizations2(monitor.context!!)
        Logger.i(
            Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME",
            "isMarshmallowDeviceInIdleMode = " + deviceIdle +
                " - isApplicationWhiteListedForMarshmallowDevice = " + whiteListed
        )
        if (deviceIdle && whiteListed) {
            Logger.i(
                Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME",
                "Device is in IDLE mode : need acquire wakelock before re-start handler for monitoring"
            )
            WakeLockManager.getInstance(monitor.context!!).acquire(taskType)
        }
        // The monitor re-posts itself every minute for as long as none of the returns above is
        // reached.
        monitor.handler.postDelayed(monitor.monitorRunnable, TimeUnit.MINUTES.toMillis(1L))
    }
}
