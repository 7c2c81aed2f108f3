/*
 * Runs one of many small deferred actions as a Runnable, choosing the branch by taskId and casting
 * target to the type that branch expects, so one class can be posted to handlers, executors,
 * timers, choreographer paths or the UI thread. target and taskId are fixed at construction and
 * run keeps no other state of its own between calls. Most branches make one or two calls on the
 * target, while the database refresh, the serial queue and the location monitor delegate to the
 * helper methods below them. A target whose type does not match its taskId fails at the cast.
 */
package app.task

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.util.Pair
import android.view.Choreographer
import android.widget.Toast
import androidx.room.InvalidationTracker
import androidx.sqlite.db.SimpleSQLiteQuery
import animation.AnimationLogcatLogger
import animation.AnimationTask
import apiresult.ConnectionStatus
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
import app.messaging.read.CompletionCallbackAdapter
import app.messaging.read.DeleteMessageTask
import app.messaging.read.InviteParticipantsTask
import app.messaging.read.ThreadTask
import app.voip5.BaseGroupVoIPActivity
import app.tasks.CompletionHolder
import app.util.ActionTimerTask
import app.util.DisconnectUtil
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.modules.debug.DevSettingsModule
import com.google.android.material.textfield.TextInputLayout
import com.ocetnik.timer.BackgroundTimerModule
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
import com.dormeren.smartms.ui.view.videostreaming.FloatingCameraPreview
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout
import config.AppResources
import core.SdkEnvironment
import executor.ScheduledHandlerTask
import executor.SerialTaskExecutor
import geolocation2.SignificantMotionTrigger
import geolocation2.SwLocationMonitor
import headset.CallStateContract
import headset.ConnectionHandler
import app.messaging2.GroupRenameSendCallback
import positivesecurity.PositiveSecurityManager
import preview.PreviewShownCallback
import reactframe.BackButtonHandler
import reactframe.FrameCallbackProxy
import reactframe.FrameCallbackScheduler
import request.ResultTask
import streaming.FloatingCameraManager
import utils.EmergencyCallUtils
import java.util.concurrent.Future
import java.io.IOException
import java.util.Date
import java.util.Timer
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock

/**
 * target is reinterpreted by each branch; taskId selects the branch, and any value outside 0 to 28
 * takes the final else branch, which expects a RadialPickerLayout.
 */
class TaskDispatcher(
    @JvmField val target: Any?,
    @JvmField val taskId: Int
) : Runnable {

    override fun run() {
        when (taskId) {
            // Completes the pending request with an IOException whose message is TIMEOUT, so the
            // result task sees a failure rather than a value.
            0 -> (target as ResultTask).dispatch(IOException("TIMEOUT"))

            1 -> {
                Toast.makeText(
                    MainApplication.context,
                    MainApplication.context.getString(R.string.edit_profile_error_message),
                    Toast.LENGTH_SHORT
                ).show()
                // The callback may be null; then only the toast is shown, otherwise it is told the
                // profile edit failed by receiving false.
                val onResult = target as ((Boolean) -> Unit)?
                onResult?.invoke(false)
            }

            2 -> {
                val context = target as Context
                // The message text is looked up from the given context, so target must be a
                // Context that can resolve resources.
                Toast.makeText(context, context.getString(2132017361), Toast.LENGTH_SHORT).show()
            }

            3 -> {
                // The preview comes from the shared camera manager, not from target; when no
                // floating preview exists the branch does nothing.
                val preview: FloatingCameraPreview? = FloatingCameraManager.getInstance().floatingCameraPreview
                if (preview != null) {
                    // The value 0 is View.VISIBLE; the callback receives this dispatcher and the
                    // preview so it can continue once the view is shown.
                    preview.setViewVisibility(0, PreviewShownCallback(this, preview))
                }
            }

            4 -> {
                // Refreshes Room's table invalidation state and tells observers which tables
                // changed.
                val tracker = target as InvalidationTracker
                // The database read lock is held across the checks and the query, and the finally
                // block releases it on every exit path, including the early return.
                val lock: Lock = tracker.database.readWriteLock.readLock()
                lock.lock()
                val invalidatedTableIds: Set<Int> = try {
                    // The refresh goes ahead only when the tracker is initialized, a refresh was
                    // requested and no transaction is already open on this connection.
                    // compareAndSet clears the request flag, so when two refreshes race only one
                    // of them does the work.
                    if (!tracker.ensureInitialization() || !tracker.pendingRefresh.compareAndSet(true, false) ||
                        tracker.database.openHelper.writableDatabase.inTransaction()
                    ) {
                        return
                    }
                    val writableDatabase = tracker.database.openHelper.writableDatabase
                    // The query and cleanup run in one non-exclusive transaction; the ids are
                    // committed only if collectInvalidatedTableIds returns without throwing.
                    writableDatabase.beginTransactionNonExclusive()
                    try {
                        val tableIds = collectInvalidatedTableIds()
                        writableDatabase.setTransactionSuccessful()
                        tableIds
                    } finally {
                        writableDatabase.endTransaction()
                    }
                } catch (e: IllegalStateException) {
                    emptySet()
                } catch (e: SQLiteException) {
                    emptySet()
                } finally {
                    lock.unlock()
                }
                // Observers are notified after the lock is released, under the observer map's own
                // monitor so the map cannot change while it is iterated.
                if (invalidatedTableIds.isNotEmpty()) {
                    synchronized(tracker.observerMap) {
                        tracker.observerMap.forEach { entry ->
                            entry.value.notifyByTableInvalidStatus(invalidatedTableIds)
                        }
                    }
                }
            }

            5 -> (target as ConnectionHandler).handleConnected()

            6 -> {
                // The connection is reached through the session provider and must be a
                // ConnectionHandler to expose its client.
                val client = ((target as VoipSessionProvider).connection as ConnectionHandler).client
                // The disconnect reason embeds the client's class name, for example "SomeClient
                // disconnecting because it was signed out."
                client.disconnect(client.javaClass.name + " disconnecting because it was signed out.")
            }

            7 -> (target as CallStateContract).callbacks.onSignInFailed(ConnectionStatus(4))

            8 -> {
                // The disconnect runs against the application's current activity before this
                // activity finishes.
                DisconnectUtil.disconnectAutomatically(MainApplication.instance.currentActivity)
                (target as AutomaticDisconnectActivity).finish()
            }

            9 -> (target as BleScanCallback2).activity.updateBleView()

            10 -> (target as BLEWirelessAccessoriesActivity).updateBleView()

            // A null target is allowed by the nullable cast and leaves nothing to recycle.
            11 -> (target as Bitmap?)?.recycle()

            12 -> (target as NfcDeliveredLogoutCallback).holder.activity.updateUi()

            13 -> {
                val activity = target as BaseGroupVoIPActivity
                // getAndSet(null) claims the pending task id atomically, so the callback is
                // removed at most once even if this runs twice.
                if ((activity.pendingTask as ScheduledHandlerTask).taskId.getAndSet(null) != null) {
                    (activity.handler as Handler).removeCallbacks(activity.pendingTask as ScheduledHandlerTask)
                }
            }

            14 -> try {
                // Only an Error escapes drainQueue; RuntimeExceptions from tasks are caught inside
                // it.
                drainQueue()
            } catch (e: Error) {
                val executor = target as SerialTaskExecutor
                synchronized(executor.queue) {
                    // Marks the worker as stopped before rethrowing, because drainQueue returns at
                    // once while workerState is 4 and no later drain could start otherwise.
                    executor.workerState = 1
                }
                throw e
            }

            15 -> {
                // Delivers a finished animation result to the listeners registered on the task.
                val task = target as AnimationTask<Any?>
                // Nothing is delivered while the result is still null.
                if (task.result != null) {
                    val result = task.result
                    val value = result.value
                    if (value != null) {
                        synchronized(task) {
                            // Listeners are iterated over a copy, so a listener that adds or
                            // removes listeners does not disturb the loop.
                            for (listener in ArrayList(task.successListeners)) {
                                listener.onResult(value)
                            }
                        }
                    } else {
                        // A result without a value is treated as a failure and its exception is
                        // what failure listeners receive.
                        val exception = result.exception
                        synchronized(task) {
                            val listeners = ArrayList(task.failureListeners)
                            if (listeners.isEmpty()) {
                                // each warning message is recorded only once
                                val loggedMessages = AnimationLogcatLogger.loggedMessages
                                // When no failure listener exists, the exception is not passed on;
                                // only this fixed message is added to the recorded set.
                                if (!loggedMessages.contains("Lottie encountered an error but no failure listener was added:")) {
                                    loggedMessages.add("Lottie encountered an error but no failure listener was added:")
                                }
                            } else {
                                for (listener in listeners) {
                                    listener.onResult(exception)
                                }
                            }
                        }
                    }
                }
            }

            16 -> monitorChanges()

            // Passing true interrupts the thread running the future if it has already started.
            17 -> (target as Future<*>).cancel(true)

            18 -> {
                val holder = target as CompletionHolder
                // Both fields are cleared together so the holder keeps no reference to the
                // finished future or its tag.
                holder.future = null
                holder.tag = null
            }

            19 -> {
                val module = target as BackgroundTimerModule
                // Emits the backgroundTimer event through the module's React context, once per run
                // of this task.
                module.sendEvent(module.reactContext, "backgroundTimer")
            }

            20 -> {
                val pair = Pair.create("PositiveSecurityManager", "handleConnectionLost")
                val manager = target as PositiveSecurityManager
                Logger.d(
                    pair, "LONE_WORKER|POSITIVE_SECURITY",
                    " mRunnableConnectionLost mIsConnectionLostDetected : " + manager.isConnectionLostDetected
                )
                // The flag makes the connection-lost handling run once; later runs only write the
                // debug log line above.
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
                    // After notifying the callbacks, a user activity with event type
                    // PositiveSecurityAlarmTriggered is sent, with -1 as the first argument.
                    ValviRoManager.sendUserActivity(-1, "PositiveSecurityAlarmTriggered")
                    // Clears the stored task reference once the connection loss has been handled.
                    manager.connectionLostTask = null
                }
            }

            21 -> {
                // Must run on the main thread; the assertion fails otherwise, before the default
                // back action is invoked.
                UiThreadUtil.assertOnUiThread()
                (target as BackButtonHandler).invokeDefaultOnBackPressed()
            }

            22 -> {
                // Posts the scheduler's frame callback to the Choreographer so it runs on the next
                // frame.
                val scheduler = target as FrameCallbackScheduler
                val frame = scheduler.choreographerProvider
                val callback = scheduler.frameCallbackHolder
                // the frame callback is created on first use
                if (callback.frameCallback == null) {
                    // The proxy is built once and reused, so repeated posts hand the same callback
                    // object to the Choreographer.
                    callback.frameCallback = FrameCallbackProxy(callback, 0)
                }
                val frameCallback = callback.frameCallback
                (frame.choreographer as Choreographer).postFrameCallback(frameCallback)
                // Records that a frame callback is now pending.
                scheduler.isFrameCallbackPosted = true
            }

            23 -> {
                val callback = (target as GroupRenameSendCallback).target.callback
                // The callback is optional; when it is null the successful rename is not reported.
                callback?.onSuccess()
            }

            24 -> {
                val callback = (target as DeleteMessageTask).callback
                // Reports the failed delete to the task's callback with error code 6 and a fixed
                // message.
                OperationErrors.notifyError(
                    6,
                    "Message Cannot be deleted",
                    callback
                )
            }

            // The adapter's source must be an InviteParticipantsTask; its callback is told the
            // invitation succeeded.
            25 -> ((target as CompletionCallbackAdapter).source as InviteParticipantsTask)
                .callback
                .onSuccess()

            // Asks the React Native dev support manager to reload the JavaScript bundle.
            26 -> (target as DevSettingsModule).mDevSupportManager.handleReloadJS()

            27 -> (target as STWProcessAutoCompleteListener).onProcessAutoCompleteChanged()

            28 -> {
                val clearText = (target as TextInputLayout).endLayout.endIconView
                // Clicks the end icon of the text field as if the user had tapped it, then jumps
                // its drawables to their final state so no press animation is left showing.
                clearText.performClick()
                clearText.jumpDrawablesToCurrentState()
            }

            else -> {
                val picker = target as RadialPickerLayout
                // Syncs the AM/PM circles' pressed state with whether the picker is currently
                // touched there, and invalidate redraws them.
                picker.amPmCirclesView.setAmOrPmPressed(picker.isTouchingAmOrPm)
                picker.amPmCirclesView.invalidate()
            }
        }
    }

    // Reads the ids of the tables flagged as invalidated, then runs the cleanup statement.
    fun collectInvalidatedTableIds(): Set<Int> {
        // Reads the modification log and returns the ids of the tables marked invalidated; it
        // expects to be called inside the transaction opened in the InvalidationTracker branch.
        val tracker = target as InvalidationTracker
        val invalidatedTableIds = buildSet {
            tracker.database.query(
                SimpleSQLiteQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"),
                null
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    // Column 0 holds the table id; for example, rows with ids 2 and 5 produce the
                    // set {2, 5}.
                    add(cursor.getInt(0))
                }
            }
        }
        // The cleanup statement runs only when at least one invalidated row was found, so an empty
        // log costs a single query.
        if (invalidatedTableIds.isNotEmpty()) {
            checkNotNull(tracker.cleanupStatement)
            val cleanupStatement = requireNotNull(tracker.cleanupStatement)
            cleanupStatement.executeUpdateDelete()
        }
        return invalidatedTableIds
    }

    // Runs queued tasks until the queue is empty; workerState is 4 while a worker runs and 1 once drained.
    fun drainQueue() {
        // Only one drain runs at a time for a given executor; workerRunCount counts how many
        // drains have started.
        val executor = target as SerialTaskExecutor
        var running = false
        var interrupted = false
        try {
            while (true) {
                val task = synchronized(executor.queue) {
                    // The state check and the claim of the worker slot happen on the first pass
                    // only, under the queue lock, so two threads cannot both start draining.
                    if (!running) {
                        if (executor.workerState == 4) {
                            return
                        }
                        executor.workerRunCount += 1L
                        executor.workerState = 4
                        running = true
                    }
                    // Each poll happens under the lock; finding the queue empty and marking the
                    // worker idle happen together, so a task queued after that point starts a new
                    // drain.
                    val next = executor.queue.poll() as Runnable?
                    if (next == null) {
                        executor.workerState = 1
                        return
                    }
                    next
                }
                // Each task starts with the interrupt flag cleared, and any interrupt seen is
                // remembered in interrupted.
                interrupted = interrupted or Thread.interrupted()
                try {
                    task.run()
                } catch (e: RuntimeException) {
                    task.toString()
                    EmergencyCallUtils.truncateTag("SequentialExecutor")
                }
            }
        } finally {
            if (interrupted) {
                // Restores the interrupt status for the caller once draining ends.
                Thread.currentThread().interrupt()
            }
        }
    }

    /**
     * Checks the location monitor once per run and either adapts the tracking mode, falls back to
     * a motion sensor with a wake-up in five minutes, or restarts monitoring, then posts itself
     * again one minute later unless it stopped.
     */
    private fun monitorChanges() {
        val monitor = target as SwLocationMonitor
        Logger.i(Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME", "Monitoring Running")
        // realtimeMillis2 is the time since the last accepted location; trackingDuration is the
        // time spent in the current tracking mode.
        val realtimeMillis2 = LocationFilter.getElapsedRealtimeMillis() - monitor.lastAcceptedTime
        val trackingDuration = LocationFilter.getElapsedRealtimeMillis() - monitor.trackingStartTime
        val trackingMode = monitor.trackingMode
        // modes -2 and -3 time out sooner than the others
        val timeout = (trackingMode == -2 || trackingMode == -3) &&
            realtimeMillis2 > TimeUnit.MINUTES.toMillis(2L) - TimeUnit.SECONDS.toMillis(10L) ||
            realtimeMillis2 > TimeUnit.MINUTES.toMillis(5L)
        // The timeout reason is set only when no reason is recorded yet, so an earlier reason is
        // kept.
        if (timeout && StringUtil.isBlank(monitor.reasonNoLocation)) {
            monitor.reasonNoLocation = "LOCATION_RETRIEVAL_TIMEOUT"
            Logger.i(
                Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME",
                "timeout detected without receive any location : send reason LOCATION_RETRIEVAL_TIMEOUT"
            )
        }
        // The position check runs on every pass, with or without a timeout.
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
            // Update intervals shorter than 300000 ms count as realtime.
            val isRealtime = SwLocationMonitor.getUpdateIntervalMillis() < minutes.toMillis(5L)
            GeolocationManager.instance
            val emergencyMode = PreferenceStore.getPreferences(monitor.context)
                .getBoolean("geolocation_emergency_mode", false)
            Logger.i(
                Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME",
                "geolocBatteryOptimizationEnabled = " + batteryOptimizationEnabled + " - isRealtime " + isRealtime +
                    " - geolocEmergencyMode = " + emergencyMode
            )
            // The sensor fallback is used only when battery optimization, realtime updates and
            // emergency mode are all off; otherwise the timeout only raises updateCounter.
            if (!batteryOptimizationEnabled && !isRealtime && !emergencyMode) {
                Logger.i(
                    Pair.create("SwLocationMonitor", "useSensor"), "GEOLOC_REALTIME",
                    "use sensor if available and plan alarm"
                )
                monitor.stopLocationUpdates()
                Logger.d(Pair.create("SwLocationMonitor", "useSensor"), "GEOLOC_REALTIME", "Stop monitoring...")
                // Clearing the handler's callbacks keeps monitorRunnable from running again, and
                // the return below skips the one-minute repost at the end.
                monitor.handler.removeCallbacksAndMessages(null)
                WakeLockManager.getInstance(monitor.context!!).release(TaskType.Geoloc)
                // Requests a one-shot trigger sensor, which the log calls SIGNIFICANT_MOTION; the
                // trigger object is kept as positionSender.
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
                // On API 31 and above a Timer is used; any previous timer is cancelled and
                // replaced so only one wake-up is pending.
                if (Build.VERSION.SDK_INT >= 31) {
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
                        if (period <= 0L) {
                            Logger.w(
                                Pair.create("GeolocAlarmReceiver", "setAlarm"), "GEOLOC_ALARM",
                                "  could not start geoloc alarm with 0 period"
                            )
                        } else {
                            // Any earlier alarm is cancelled before the exact alarm is set for now
                            // plus 300000 ms.
                            receiver.cancelAlarm(context)
                            synchronized(receiver.lock) {
                                val triggerAt = System.currentTimeMillis() + period
                                // Request code 1 with FLAG_UPDATE_CURRENT reuses the same
                                // PendingIntent slot, and the intent is stored statically so
                                // cancelAlarm can find it.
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
                                    // The AlarmManager is looked up once and cached on the
                                    // receiver class.
                                    GeolocAlarmReceiver.alarmManager = context.getSystemService("alarm") as AlarmManager?
                                }
                                CommonUtil.setExactAlarm(GeolocAlarmReceiver.alarmManager, triggerAt, pendingIntent)
                            }
                        }
                    }
                }
                return
            }
            // Counts a timeout that did not switch to the sensor; the check at the end restarts
            // monitoring once this reaches 2.
            monitor.updateCounter++
        } else {
            val minutes = TimeUnit.MINUTES
            val minute = minutes.toMillis(1L)
            // Without a timeout, more than 90000 ms with no accepted location drops a mode above
            // -1 back to -1, using the standard or realtime setter to match the current mode.
            if (realtimeMillis2 > TimeUnit.SECONDS.toMillis(30L) + minute) {
                if (monitor.trackingMode > -1) {
                    Logger.i(
                        Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME",
                        "No location updates received after 1 minute: resetting tracking mode"
                    )
                    monitor.stopLocationUpdates()
                    // Resetting the start time means the next adaptation waits another two
                    // minutes.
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
                    val averageSpeed2 = if (locationCount != 0) {
                        // Average of totalDistance over locationCount; with no locations it is
                        // 0.0, which selects mode 0.
                        monitor.totalDistance.toDouble() / locationCount
                    } else {
                        0.0
                    }
                    // The accumulators are cleared so the next adaptation uses only newer
                    // locations.
                    monitor.totalDistance = 0.0f
                    monitor.locationCount = 0
                    // the new tracking mode follows the average speed (m/s)
                    val status3: Int
                    // Bands: below 2.5 gives 0, [2.5, 5.0) gives 1, [5.0, 15.0) gives 2, and 15.0
                    // or more depends on the current mode.
                    if (averageSpeed2 >= 2.5 && averageSpeed2 < 5.0) {
                        status3 = 1
                    } else if (averageSpeed2 >= 5.0 && averageSpeed2 < 15.0) {
                        status3 = 2
                    } else if (averageSpeed2 >= 15.0) {
                        // Each duration is 0 when its start time is unset.
                        val highSpeedDuration = if (monitor.highSpeedSince != 0L) {
                            LocationFilter.getElapsedRealtimeMillis() - monitor.highSpeedSince
                        } else {
                            0L
                        }
                        var longDistanceDuration = 0L
                        if (monitor.longDistanceSince != 0L) {
                            longDistanceDuration = LocationFilter.getElapsedRealtimeMillis() - monitor.longDistanceSince
                        }
                        // At high speed, mode 3 moves to 4, mode 4 stays 4 for up to 10 minutes of
                        // high speed and then moves to 5, and modes 5 and 6 depend on the high
                        // speed and long distance times. Any other mode moves to 3. For example,
                        // average 20.0 in mode 4 with high speed for 12 minutes gives 5.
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
                    // Tracking is restarted only when the mode actually changes.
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
        // The geolocation wake lock is released on every pass that reaches this point, and
        // acquired again below if the device is idle.
        WakeLockManager.getInstance(monitor.context!!).release(taskType)
        Logger.i(
            Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME",
            "mCountAttempt = " + monitor.updateCounter
        )
        // Two counted timeouts restart monitoring from scratch instead of reposting this check.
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
        // A wake lock is taken before reposting only when the device is idle and the app ignores
        // battery optimizations.
        if (deviceIdle && whiteListed) {
            Logger.i(
                Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME",
                "Device is in IDLE mode : need acquire wakelock before re-start handler for monitoring"
            )
            WakeLockManager.getInstance(monitor.context!!).acquire(taskType)
        }
        // Schedules the next check one minute from now.
        monitor.handler.postDelayed(monitor.monitorRunnable, TimeUnit.MINUTES.toMillis(1L))
    }
}
