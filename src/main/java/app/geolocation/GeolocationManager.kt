/*
 * Starts and stops device location tracking and beacon scanning, and passes geolocation feature
 * changes on to registered listeners. The start handler reads the emergency flag and the active
 * tracking rule from PreferenceStore and works out the rule's next start time. It schedules an
 * exact alarm through GeolocRuleAlarmReceiver, then checks the tracking interval, the subscriber
 * data status and isLocationCouldBeSent before it queues a service action and drives the
 * SwLocationMonitor singleton. The stop handler resets that monitor, runs an update for the
 * current session in Room and clears queued location requests. The beacon handlers check
 * preferences, Bluetooth and location, then configure and bind the BeaconManager held by
 * BeaconScanner, restarting it only when its ranged regions no longer match the stored namespaces.
 */
package app.geolocation

import androidx.room.SharedSQLiteStatement
import androidx.room.RoomDatabase
import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.SensorManager
import android.location.LocationManager
import android.util.Pair
import android.util.SparseIntArray
import account.AccountManager
import app.account.events.EmergencyHelper
import app.beacon.BeaconScanner
import app.config6.ConfigFlags
import app.contacts.LocalDao
import core.SdkEnvironment
import database.DatabaseProvider
import utils.EmergencyAmbientListeningPrefs
import utils.EmergencyCallUtils
import geolocation2.GeolocManager
import geolocation2.GeolocRequestHelper
import com.dormeren.smartms.lib.core.service.geoloc.GeolocationDataSender
import app.db.insert.SqlStatements
import geolocation2.SwLocationMonitor
import app.media.CommonUtil
import app.media.Constants
import app.media.CommonLocationUtil
import app.media.StringUtil
import app.media.TaskType
import app.media.WakeLockManager
import app.di.PreferenceStore
import app.timer.TaskExecutor
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.logging.LogManager
import org.altbeacon.beacon.logging.Loggers
import com.dormeren.smartms.lib.core.api.STWServiceListener
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWDispatcherStatusListener
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationFeaturesListener
import com.dormeren.smartms.lib.core.api.geolocation.STWTrackingDeviceLocationListener
import com.dormeren.smartms.lib.core.api_ktx.geolocation.events.GeolocationEvents
import com.dormeren.smartms.lib.core.data.item.GeolocTrackingRulesItem
import com.dormeren.smartms.lib.core.data.provider.BeaconLogger
import com.dormeren.smartms.lib.core.data.provider.GeolocTrackingRulesDataProvider
import com.dormeren.smartms.lib.core.service.geoloc.GeolocRuleAlarmReceiver
import com.dormeren.smartms.lib.logger.Logger
import java.util.Calendar
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GeolocationManager {
    @JvmField
    val listeners = HashSet<STWTrackingDeviceLocationListener>()
    @JvmField
    var serviceListener: STWServiceListener? = null
    /**
     * Asked for the foreground notification when beacon scanning starts; when it is null or
     * returns null, beacon scanning is started without a foreground notification.
     */
    @JvmField
    var foregroundServiceListener: STWServiceListener? = null
    /**
     * Every notify method loops over a plain HashSet, so a listener that adds or removes a
     * listener from inside its callback makes the loop throw ConcurrentModificationException;
     * changes must happen outside the callbacks.
     */
    val featureListeners = HashSet<STWGeolocationFeaturesListener>()
    /**
     * Only notifyDispatcherManagerStatusChanged reads this set; every other notify method goes to
     * featureListeners.
     */
    val dispatcherListeners = HashSet<STWDispatcherStatusListener>()
    fun notifyWakeUpDeviceFeatureChanged(enable: Boolean) {
        for (listener in featureListeners) {
            listener.onWakeUpDeviceFeatureChanged(enable)
        }
    }
    fun notifyGeolocationStatusChanged(status: Int) {
        for (listener in featureListeners) {
            listener.onGeolocationStatusChanged(status)
        }
    }
    fun notifyMapProviderChanged(mapProvider: Long) {
        for (listener in featureListeners) {
            listener.onMapProviderChanged(mapProvider)
        }
    }
    fun notifyTrackingParamsChanged(trackingSpeed: Long, minSpeed: Long) {
        for (listener in featureListeners) {
            listener.onTrackingParamsChanged(trackingSpeed, minSpeed)
        }
    }
    fun notifyGeolocationTrackingRulesChanged(trackingRulesItemList: List<GeolocTrackingRulesItem>) {
        for (listener in featureListeners) {
            listener.onGeolocationTrackingRulesChanged(trackingRulesItemList)
        }
    }

    fun notifyCanChangeGeolocationStatus(enable: Boolean) {
        for (listener in featureListeners) {
            listener.canChangeGeolocationStatus(enable)
        }
    }
    /**
     * Goes to dispatcherListeners, unlike the other notify methods, so a listener must be
     * registered there to hear dispatcher availability.
     */
    fun notifyDispatcherManagerStatusChanged(isAvailable: Boolean) {
        for (listener in dispatcherListeners) {
            listener.onDispatcherManagerStatusChanged(isAvailable)
        }
    }

    fun notifyGeolocationGpsOnlyChanged(enable: Boolean) {
        for (listener in featureListeners) {
            listener.onGeolocationGpsOnlyChanged(enable)
        }
    }
    /**
     * Hands a TrackingListenersNotifier with code 2 to TaskExecutor, so the caller returns at once
     * and the listeners are told later; the start and stop handlers use codes 1 and 0 with the
     * same runnable.
     */
    fun refreshGeolocationState() {
        TaskExecutor.execute(TrackingListenersNotifier(this, 2))
    }
    /**
     * Runs in a fixed order: it plans or cancels the tracking rule alarm, then applies three gates
     * that may return early, then queues service action 0 and restarts the SwLocationMonitor. The
     * alarm is always handled before any gate, so a rule's next start stays planned even when this
     * call starts nothing.
     */
    fun handleStartGeolocationEvent(context: Context) {
        val tag =
            Pair.create(TAG, "handleStartGeolocationEvent")
        Logger.i(tag, "APPLICATION", "START_GEOLOC_EVENT")

        // Read once at entry. A true value lets the start skip the tracking interval check and the
        // subscriber data status check further down, but not the isLocationCouldBeSent check.
        val geolocEmergencyMode =
            PreferenceStore.getPreferences(context).getBooleanLocked("geolocation_emergency_mode", false)
        Logger.d(tag, "GEOLOC_REALTIME", "geolocEmergencyMode = $geolocEmergencyMode")

        Logger.i(
            tag, "GEOLOC_REALTIME",
            "cancel alarm for tracking rule if exist, then plan alarm for next re-start service if needed"
        )
        GeolocManager.getInstance()

        // Determine the next start time of the active tracking rule, if any
        val rulesTag = Pair.create("GeolocManager", "retrieveNextStartGeolocService")
        var nextCalendar: Calendar? = null
        val allowGeolocationTrackingRules =
            PreferenceStore.getPreferences(context).getBooleanLocked("AllowGeolocationTrackingRules", false)
        Logger.d(
            rulesTag, "SETTINGS|SETTINGS_USER",
            " allowGeolocationTrackingRules value : $allowGeolocationTrackingRules"
        )
        // Each failed step in this chain (rules not allowed, empty UUID, unknown rule, empty days,
        // empty start times) leaves nextCalendar null, which makes the code after the chain cancel
        // any pending rule alarm.
        if (allowGeolocationTrackingRules) {
            val activeTrackingRulesUuid =
                PreferenceStore.getPreferences(context).getStringLocked("ActiveGeolocationTrackingRule", "")
            Logger.d(
                rulesTag, "SETTINGS|SETTINGS_USER",
                " activeTrackingRulesUUID value : $activeTrackingRulesUuid"
            )
            if (!StringUtil.isEmpty(activeTrackingRulesUuid)) {
                val activeTrackingRulesItem =
                    GeolocTrackingRulesDataProvider.getInstance().getTrackingRules(activeTrackingRulesUuid)
                if (activeTrackingRulesItem == null) {
                    Logger.d(rulesTag, "GEOLOC_REALTIME", "activeTrackingRulesItem is null")
                } else {
                    // The days string is checked with contains on the day key's digit, so a value
                    // such as "1,3,5" marks Monday, Wednesday and Friday.
                    val days = activeTrackingRulesItem.days
                    Logger.i(rulesTag, "GEOLOC_REALTIME", "----- days value : $days")
                    if (StringUtil.isEmpty(days)) {
                        Logger.w(
                            rulesTag, "GEOLOC_REALTIME",
                            "days is empty for activeTrackingRulesItem uuid = " + activeTrackingRulesItem.trackingRuleUuid
                        )
                    } else {
                        val currentCalendar = Calendar.getInstance()
                        currentCalendar.time = Date()
                        // Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, and the when
                        // below shifts it to the rule's Monday-first keys.
                        val currentCalendarDayOfWeek = currentCalendar[Calendar.DAY_OF_WEEK]
                        Logger.d(
                            rulesTag, "GEOLOC_REALTIME",
                            "currentCalendarDayOfWeek =  $currentCalendarDayOfWeek"
                        )
                        // Tracking rule day keys go from Monday (1) to Sunday (7)
                        val currentDayKey = when (currentCalendarDayOfWeek) {
                            // Sunday is the only day whose key differs from Calendar's value minus
                            // one: SUNDAY (1) becomes 7 while MONDAY (2) becomes 1.
                            Calendar.SUNDAY -> 7
                            Calendar.MONDAY -> 1
                            Calendar.TUESDAY -> 2
                            Calendar.WEDNESDAY -> 3
                            Calendar.THURSDAY -> 4
                            Calendar.FRIDAY -> 5
                            Calendar.SATURDAY -> 6
                            else -> 0
                        }
                        Logger.d(rulesTag, "GEOLOC_REALTIME", "currentDayKey =  $currentDayKey")
                        val startTimes = activeTrackingRulesItem.startTimes
                        Logger.i(rulesTag, "GEOLOC_REALTIME", "----- startTimes value : $startTimes")
                        val endTimes = activeTrackingRulesItem.endTimes
                        Logger.i(rulesTag, "GEOLOC_REALTIME", "----- endTimes value : $endTimes")
                        if (StringUtil.isEmpty(startTimes)) {
                            Logger.w(
                                rulesTag, "GEOLOC_REALTIME",
                                "startTimes are empty for activeTrackingRulesItem uuid = " +
                                        activeTrackingRulesItem.trackingRuleUuid
                            )
                        } else {
                            // Trailing empty entries are dropped, so "480," gives ["480"]. Only
                            // the first entry is used as the start time, and endTimes is only
                            // logged.
                            val startTimesArray = startTimes.split(",").dropLastWhile { it.isEmpty() }
                            if (startTimesArray.isNotEmpty()) {
                                // start time is expressed in minutes since midnight
                                val startTime = startTimesArray[0].toInt()
                                // The first entry counts minutes since midnight and toInt throws
                                // on a non-numeric entry. For example, 510 gives startHour 8 and
                                // startMinute 30, meaning 08:30.
                                val startHour = startTime / 60
                                val startMinute = startTime % 60
                                val hourCalendar = Calendar.getInstance()
                                hourCalendar.time = Date()
                                // The current time in minutes since midnight is built from two
                                // separate Calendar reads: the hour taken times 60, plus the
                                // minute.
                                val currentHourInMinutes = hourCalendar[Calendar.HOUR_OF_DAY] * 60
                                val minuteCalendar = Calendar.getInstance()
                                minuteCalendar.time = Date()
                                val currentTime = minuteCalendar[Calendar.MINUTE] + currentHourInMinutes
                                // Looks for a later day when today is not in the rule or today's
                                // start time has passed. Otherwise the alarm is set for today.
                                // Equality counts as passed, so at exactly the start minute the
                                // next rule day is chosen.
                                if (!days.contains(currentDayKey.toString()) || currentTime >= startTime) {
                                    // Maps each day key from 1 to 7 to the shared start time when
                                    // that day is in the rule, and to -1 otherwise; -1 marks a day
                                    // to skip.
                                    val startTimeByDay = SparseIntArray()
                                    for (dayKey in 1..7) {
                                        startTimeByDay.put(
                                            dayKey,
                                            if (days.contains(dayKey.toString())) startTime else -1
                                        )
                                    }
                                    // look for the next day of the rule, skipping the current one
                                    var found = false
                                    var addedDayCount = 0
                                    var dayKey = currentDayKey
                                    // The search always skips today on its first step, then moves
                                    // forward and wraps from 7 to 1. Example: today is Wednesday
                                    // (3), days "1,3,5", 10:00 is past 08:00, so keys 3 and 4 are
                                    // skipped, key 5 is found and addedDayCount is 2. If the days
                                    // hold only today's key, the search goes round the whole week
                                    // and stops back on today with addedDayCount 7.
                                    while (!found) {
                                        val dayStartTime = startTimeByDay.get(dayKey)
                                        if (currentDayKey == dayKey && addedDayCount == 0 || dayStartTime == -1) {
                                            addedDayCount++
                                            dayKey = if (dayKey == 7) 1 else dayKey + 1
                                        } else {
                                            found = true
                                        }
                                    }
                                    Logger.d(rulesTag, "GEOLOC_REALTIME", "addedDayCount = $addedDayCount")
                                    val calendar = Calendar.getInstance()
                                    // Adding to DAY_OF_YEAR rolls over month and year ends. Only
                                    // the hour and minute are set, so seconds and milliseconds
                                    // keep their current values.
                                    calendar.add(Calendar.DAY_OF_YEAR, addedDayCount)
                                    calendar.set(Calendar.HOUR_OF_DAY, startHour)
                                    calendar.set(Calendar.MINUTE, startMinute)
                                    Logger.i(
                                        rulesTag, "GEOLOC_REALTIME",
                                        "nextCalendar value : " + calendar[Calendar.DAY_OF_MONTH] + "/" +
                                                (calendar[Calendar.MONTH] + 1) + "/" + calendar[Calendar.YEAR] +
                                                " " + calendar[Calendar.HOUR_OF_DAY] + ":" + calendar[Calendar.MINUTE]
                                    )
                                    nextCalendar = calendar
                                } else {
                                    // Today is a rule day and its start time is still ahead, so
                                    // the alarm is set for today at the start time.
                                    val calendar = Calendar.getInstance()
                                    calendar.set(Calendar.HOUR_OF_DAY, startHour)
                                    calendar.set(Calendar.MINUTE, startMinute)
                                    Logger.i(
                                        rulesTag, "GEOLOC_REALTIME",
                                        "nextCalendar in same day value : " + calendar[Calendar.DAY_OF_MONTH] + "/" +
                                                (calendar[Calendar.MONTH] + 1) + "/" + calendar[Calendar.YEAR] +
                                                " " + calendar[Calendar.HOUR_OF_DAY] + ":" + calendar[Calendar.MINUTE]
                                    )
                                    nextCalendar = calendar
                                }
                            } else {
                                Logger.w(
                                    rulesTag, "GEOLOC_REALTIME",
                                    "startTimesArray is empty for activeTrackingRulesItem uuid = " +
                                            activeTrackingRulesItem.trackingRuleUuid
                                )
                            }
                        }
                    }
                }
            }
        }

        // Schedules the rule alarm only when a next start time was found; a later call replaces
        // any earlier alarm.
        val calendar = nextCalendar
        if (calendar != null) {
            val receiver = GeolocRuleAlarmReceiver()
            val timeInMillis = calendar.timeInMillis
            synchronized(receiver) {
                // A non-positive time is rejected with a warning and no alarm is set.
                if (timeInMillis <= 0L) {
                    Logger.w(
                        Pair.create("GeolocRuleAlarmReceiver", "setAlarm"), "GEOLOC_ALARM",
                        "  could not start geoloc alarm with 0 period"
                    )
                } else {
                    // The existing alarm is cancelled first. The broadcast PendingIntent uses
                    // request code 2 with FLAG_UPDATE_CURRENT, so it matches and updates any
                    // earlier intent for the same receiver, and it is kept in a static field of
                    // the receiver.
                    receiver.cancelAlarm(context)
                    synchronized(receiver.lock) {
                        val pendingIntent = PendingIntent.getBroadcast(
                            context, 2,
                            Intent(context, GeolocRuleAlarmReceiver::class.java),
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                        GeolocRuleAlarmReceiver.pendingIntent = pendingIntent
                        // The AlarmManager is fetched once and cached in a static field of the
                        // receiver for later calls.
                        if (GeolocRuleAlarmReceiver.alarmManager == null) {
                            GeolocRuleAlarmReceiver.alarmManager =
                                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        }
                        CommonUtil.setExactAlarm(GeolocRuleAlarmReceiver.alarmManager, timeInMillis, pendingIntent)
                    }
                }
            }
            val calendarInfo =
                "next planed Calendar : " + calendar[Calendar.DAY_OF_MONTH] + "/" +
                        (calendar[Calendar.MONTH] + 1) + "/" + calendar[Calendar.YEAR] +
                        " " + calendar[Calendar.HOUR_OF_DAY] + ":" + calendar[Calendar.MINUTE]
            Logger.i(
                tag, "GEOLOC_REALTIME",
                calendarInfo
            )
            GeolocManager.getInstance()
            // The interval check runs only in this branch, where an active rule produced a
            // calendar; without a rule, tracking goes straight to the subscriber data check.
            val isTrackingRuleIntervalAllowed =
                GeolocManager.isOnTrackingRuleIntervalAllowed(context)
            Logger.d(
                tag, "GEOLOC_REALTIME",
                "isOnTrackingRuleIntervalAllowed = $isTrackingRuleIntervalAllowed"
            )
            // Outside the allowed interval and not in emergency mode, the running service is
            // stopped and the method returns. The alarm planned above stays in place to start
            // tracking again at the rule's next start.
            if (!geolocEmergencyMode && !isTrackingRuleIntervalAllowed) {
                Logger.i(
                    tag, "GEOLOC_REALTIME",
                    "isOnTrackingRuleIntervalAllowed = false : do not start location monitoring service => stop service if is running !"
                )
                // try to stop service directly, if it is running!
                GeolocManager.getInstance().handleTrackingIntervalBecomeNotAllowed(context)
                return
            }
        } else {
            // No usable active rule, so any alarm planned earlier by a rule is cancelled.
            GeolocRuleAlarmReceiver().cancelAlarm(context)
        }
        // A subscriber data status of 0 blocks the start unless emergency mode is on.
        val subscriberDataStatus = getSubscriberDataStatus(context)
        if (!geolocEmergencyMode && subscriberDataStatus == 0) {
            Logger.i(
                tag, "GEOLOC_REALTIME",
                "geolocation subscriber data status is OFF : do not start location monitoring service"
            )
            return
        }
        // This gate applies in emergency mode too. It combines login, error flags, the user option
        // and the device location settings.
        if (!isLocationCouldBeSent(context)) {
            Logger.i(
                tag, "GEOLOC_REALTIME",
                "geolocation option is OFF : do not start location monitoring service"
            )
            return
        }
        Logger.i(
            tag, "APPLICATION",
            "dispatch start service with ACTION_START for TASK_GEOLOC"
        )
        // Service action 0 is queued on TaskExecutor before the location monitor is set up in this
        // thread, so the two may run in either order.
        TaskExecutor.execute(
            ServiceActionRunnable(
                this,
                context,
                0
            )
        )
        // The monitor singleton gets the context on every start, while LocationManager and
        // SensorManager are fetched only the first time and reused afterwards.
        val swLocationMonitor = SwLocationMonitor.getInstance()
        swLocationMonitor.context = context
        if (swLocationMonitor.locationManager == null) {
            swLocationMonitor.locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }
        if (swLocationMonitor.sensorManager == null) {
            swLocationMonitor.sensorManager =
                context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        }
        // Events buffered from a previous session are dropped so that the new session starts
        // empty.
        swLocationMonitor.eventBuffer.clear()
        Logger.i(
            Pair.create("SwLocationMonitor", "startGeolocService"),
            "GEOLOC_REALTIME",
            "start location monitor service"
        )
        Logger.i(
            Pair.create("SwLocationMonitor", "startMonitoring"),
            "GEOLOC_REALTIME",
            "start monitor and track locations"
        )
        // Both branches end with the same monitorChanges and trackLocations(false) calls. When a
        // trigger sensor is still set, it is cancelled for positionSender and cleared first, so an
        // old trigger cannot fire alongside the new monitoring.
        if (swLocationMonitor.sensor == null) {
            Logger.i(
                Pair.create("SwLocationMonitor", "startMonitoring"),
                "GEOLOC_REALTIME",
                "mSensor is null : start monitor and track locations"
            )
            swLocationMonitor.monitorChanges()
            swLocationMonitor.trackLocations(false)
        } else {
            Logger.i(
                Pair.create("SwLocationMonitor", "startMonitoring"),
                "GEOLOC_REALTIME",
                "mSensor is NOT null : cancel sensor, start monitor and track locations"
            )
            val sensor = swLocationMonitor.sensor
            if (sensor != null) {
                swLocationMonitor.sensorManager?.cancelTriggerSensor(swLocationMonitor.positionSender, sensor)
                swLocationMonitor.sensor = null
            }
            swLocationMonitor.monitorChanges()
            swLocationMonitor.trackLocations(false)
        }
        // Listeners and GeolocationDataSender are told only when monitoring goes from off to on,
        // so a repeated start does not notify twice. The instance getter always returns an object,
        // so the !! cannot fail.
        if (!swLocationMonitor.isMonitoring) {
            val geolocationManager = instance!!
            TaskExecutor.execute(TrackingListenersNotifier(geolocationManager, 1))
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.Main) {
                GeolocationDataSender.onGeolocationServiceStarted(context)
            }
        }
        // Set only after the check above, so that the check sees the state from before this call.
        swLocationMonitor.isMonitoring = true
    }

    /** Whether the geolocation emergency mode is on (the stored flag enableGeolocationEmergencyMode keeps). */
    fun handleEmergencyState(context: Context): Boolean =
        PreferenceStore.getPreferences(context).getBooleanLocked("geolocation_emergency_mode", false)

    /**
     * Tears down the monitor state, updates the stored session, clears pending requests and
     * notifies listeners, and queues service action 1 only after all of that has been done.
     */
    fun handleStopGeolocationEvent(context: Context) {
        val BEAN_TAG = Pair.create(TAG, "handelStopGeolocationEvent")
        Logger.i(BEAN_TAG, "APPLICATION", "STOP_GEOLOC_EVENT")

        val swLocationMonitor = SwLocationMonitor.getInstance()
        Logger.i(
            Pair.create("SwLocationMonitor", "stopGeolocService"),
            "GEOLOC_REALTIME",
            "stop location monitor service"
        )
        Logger.i(
            Pair.create("SwLocationMonitor", "stopMonitoring"),
            "GEOLOC_REALTIME",
            "stop monitoring and reset all data"
        )
        // The handler's callbacks are removed with a null token, which drops every pending message
        // and runnable. The Geoloc wake lock is released so the device can sleep.
        swLocationMonitor.stopLocationUpdates()
        Logger.d(Pair.create("SwLocationMonitor", "stopMonitoring"), "GEOLOC_REALTIME", "Stop monitoring...")
        swLocationMonitor.handler.removeCallbacksAndMessages(null)
        WakeLockManager.getInstance(context).release(TaskType.Geoloc)
        val sensor = swLocationMonitor.sensor
        if (sensor != null) {
            swLocationMonitor.sensorManager?.cancelTriggerSensor(swLocationMonitor.positionSender, sensor)
            swLocationMonitor.sensor = null
        }
        // Resets the best location, the timers and the location count, so that the next start
        // begins from zero.
        SwLocationMonitor.mCurrentBestLocation = null
        swLocationMonitor.trackingStartTime = 0L
        swLocationMonitor.lastAcceptedTime = 0L
        swLocationMonitor.highSpeedSince = 0L
        swLocationMonitor.longDistanceSince = 0L
        swLocationMonitor.locationCount = 0

        // Run the prepared statement of the current location session in a transaction
        val geolocationDao = DatabaseProvider
            .getDatabase(SdkEnvironment.sdkState.context)
            .geolocationDataDao()
        // The session is identified by GeolocationDataSender.lastTimeToSend and bound as the
        // second argument; the first argument is always 1.
        val sessionId = GeolocationDataSender.lastTimeToSend
        val roomDatabase = geolocationDao.database
        // Room throws here if the calling thread is inside a suspending transaction, before any
        // statement is acquired.
        roomDatabase.assertNotSuspendingTransaction()
        val preparedStatement = SqlStatements(roomDatabase, 15)
        val sqlStatement = preparedStatement.acquire()
        sqlStatement.bindLong(1, 1L)
        sqlStatement.bindLong(2, sessionId)
        // The outer finally returns the shared statement to SqlStatements even when the update
        // throws. Without setTransactionSuccessful, endTransaction rolls the update back.
        try {
            roomDatabase.beginTransaction()
            try {
                sqlStatement.executeUpdateDelete()
                roomDatabase.setTransactionSuccessful()
            } finally {
                roomDatabase.endTransaction()
            }
        } finally {
            preparedStatement.release(sqlStatement)
        }
        // Clears the last sent location, the event buffer and the GeolocRequestHelper request
        // queue, so that nothing from this session is carried into the next start.
        SwLocationMonitor.lastSentLocation = null
        swLocationMonitor.eventBuffer.clear()
        GeolocRequestHelper.getInstance()
        GeolocRequestHelper.locationRequests.clear()
        Logger.d(
            Pair.create("GeolocRequestHelper", "clearLocationRequest"),
            "GEOLOC_REALTIME",
            "clear all requests from queue"
        )
        // Listeners and GeolocationDataSender are told only when monitoring was on before this
        // call, so a second stop does not notify again.
        if (swLocationMonitor.isMonitoring) {
            val geolocationManager = instance!!
            TaskExecutor.execute(TrackingListenersNotifier(geolocationManager, 0))
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.Main) {
                GeolocationDataSender.onGeolocationServiceStopped(context)
            }
        }
        swLocationMonitor.isMonitoring = false

        TaskExecutor.execute(
            ServiceActionRunnable(
                this,
                context,
                1
            )
        )
    }

    /**
     * Checks a chain of gates, each of which can return early. It then queues service action 2,
     * prepares the foreground notification and binds the BeaconManager, or keeps the current
     * binding when its regions still match the stored namespaces.
     */
    fun handleStartGeolocationBeaconEvent(context: Context) {
        val BEAN_TAG = Pair.create(TAG, "handleStartGeolocationBeaconEvent")
        Logger.i(BEAN_TAG, "APPLICATION", "START_GEOLOC_BEACON_EVENT")
        val baseContext = SdkEnvironment.sdkState.context
        // No beacon scanning is started while app.geolocation3.GeolocationManager.isUserAvailable
        // returns true for the SDK context.
        if (app.geolocation3.GeolocationManager.isUserAvailable(baseContext)) {
            Logger.d(
                BEAN_TAG, "GEOLOC",
                "no need to start Geolocation because OFFDutyNotificationGeolocation Allowed"
            )
            return
        }
        // Any of these four stored error or update flags blocks beacon scanning.
        val isCompanyBlocked =
            PreferenceStore.getPreferences(context)
                .getBooleanLocked("company_error_received", false)
        val isOIDTokenExpiredErrorReceived =
            PreferenceStore.getPreferences(context)
                .getBooleanLocked("openid_token_expired_error", false)
        val openIDErrorReceived =
            PreferenceStore.getPreferences(context)
                .getBooleanLocked("openid_sip_error", false)
        val needUpdateApp =
            PreferenceStore.getPreferences(context)
                .getBooleanLocked("need_version_update", false)

        if (isCompanyBlocked || needUpdateApp || isOIDTokenExpiredErrorReceived || openIDErrorReceived) {
            Logger.i(
                BEAN_TAG, "BEACON",
                "isCompanyBlocked or needUpdateApp or isOIDTokenExpiredErrorReceived or openIDErrorReceived: do not start beacon monitoring service"
            )
            return
        }
        // Unlike the location start, this gate has no emergency bypass, so a status of 0 always
        // blocks beacon scanning.
        val subscriberDataStatus = getSubscriberDataStatus(baseContext)
        if (subscriberDataStatus == 0) {
            Logger.i(
                BEAN_TAG,
                "BEACON",
                "geolocation subscriber data status is OFF : do not start beacon monitoring service"
            )
            return
        } else if (!PreferenceStore.getPreferences(context).getBooleanLocked("AllowBeaconService", false)) {
            Logger.d(
                BEAN_TAG,
                "GEOLOC_REALTIME",
                "beacon service is not allowed : do not start beacon monitoring service"
            )
            return
        } else if (!PreferenceStore.getPreferences(context).getBooleanLocked("BeaconActivated", true)) {
            Logger.d(
                BEAN_TAG,
                "GEOLOC_REALTIME",
                "beacon option is not enabled by user : do not start beacon monitoring service"
            )
            return
        } else if (!Constants.isBluetoothEnabled()) {
            Logger.d(
                BEAN_TAG,
                "GEOLOC_REALTIME",
                "bluetooth is disabled : do not start beacon monitoring service"
            )
            return
        } else if (!CommonLocationUtil.isLocationEnabled(context)) {
            Logger.i(
                BEAN_TAG, "GEOLOC_REALTIME",
                "location permission is disabled : do not start beacon monitoring service"
            )
            return
        }
        GeolocManager.getInstance()
        // The tracking rule interval is checked for beacon scanning too, whether or not emergency
        // mode is on.
        if (!GeolocManager.isOnTrackingRuleIntervalAllowed(context)) {
            Logger.w(
                BEAN_TAG, "BEACON",
                "isTrackingRuleIntervalAllowed not allowed  do not start beacon monitoring service"
            )
            return
        }

        // The service action is queued before the scanner is configured, so it may run before or
        // after the bind.
        TaskExecutor.execute(
            ServiceActionRunnable(
                this,
                context,
                2
            )
        )
        // The listener returns a pair of notification and id. When the listener is null or returns
        // null, the notification stays null and the id stays 0.
        val foregroundNotificationData =
            foregroundServiceListener?.getNotification(context)
        var foregroundNotification: Notification? = null
        var foregroundNotificationId = 0
        foregroundNotificationData?.let { data ->
            foregroundNotification = data.first as Notification?
            foregroundNotificationId = data.second as Int
        }

        // Start to monitor iBeacons In Background
        val beaconMonitor = BeaconScanner.getInstance()
        Logger.i(
            Pair.create("SwBeaconMonitor", "startBeaconService"), "BEACON",
            "start beacon service : with foregroundNotification = " + (foregroundNotification != null)
        )
        // Stored on the scanner singleton and read back just before binding to choose foreground
        // scanning or job scheduling.
        beaconMonitor.notification = foregroundNotification
        beaconMonitor.notificationId = foregroundNotificationId
        val monitoringTag = Pair.create("SwBeaconMonitor", "startMonitoring")
        Logger.i(monitoringTag, "BEACON", "start beacon monitoring")
        // handleStopGeolocationBeaconEvent sets beaconManager to null, so the next start fetches
        // it again for the application context.
        if (beaconMonitor.beaconManager == null) {
            beaconMonitor.beaconManager = BeaconManager.getInstanceForApplication(baseContext)
        }
        // When the scanner is already bound, it keeps running unless the ranged regions differ
        // from the namespaces stored in preferences. Only in that case is monitoring stopped and
        // the setup below repeated.
        if (beaconMonitor.beaconManager.isBound(beaconMonitor)) {
            // restart the service only if the beacon namespaces list has changed
            val namespacesTag = Pair.create("SwBeaconMonitor", "checkIfBeaconNamespacesHasChanged")
            val rangedRegions = beaconMonitor.beaconManager.rangedRegions
            // Without ranged regions there is nothing to compare, so the running service is kept.
            if (rangedRegions == null || rangedRegions.isEmpty()) {
                Logger.d(namespacesTag, "BEACON", "no ranged region now : no need to restart service")
                Logger.i(monitoringTag, "BEACON", "beacon service is already running, do not restart service")
                return
            }
            Logger.d(namespacesTag, "BEACON", "rangedRegions size = " + rangedRegions.size)
            val eddystoneNamespaces =
                PreferenceStore.getPreferences(baseContext).getStringLocked("Eddystone", "")
            val iBeaconNamespaces =
                PreferenceStore.getPreferences(baseContext).getStringLocked("IBeacon", "")
            // Both namespace lists are comma-separated strings and an empty string adds nothing.
            // For example, Eddystone "a,b" and IBeacon "c" give the list [a, b, c].
            val eddystoneNamespacesArray =
                if (StringUtil.isEmpty(eddystoneNamespaces)) null
                else eddystoneNamespaces.split(",").dropLastWhile { it.isEmpty() }
            val iBeaconNamespacesArray =
                if (StringUtil.isEmpty(iBeaconNamespaces)) null
                else iBeaconNamespaces.split(",").dropLastWhile { it.isEmpty() }
            val allNamespacesList = ArrayList<String>()
            if (eddystoneNamespacesArray != null) {
                allNamespacesList.addAll(eddystoneNamespacesArray)
            }
            if (iBeaconNamespacesArray != null) {
                allNamespacesList.addAll(iBeaconNamespacesArray)
            }
            // With no namespaces stored, the service is kept only when it ranges exactly one
            // region whose id is "all-beacons-region"; any other set of regions leads to a
            // restart.
            if (allNamespacesList.size == 0) {
                val rangingAllBeaconsRegion = rangedRegions.size == 1 &&
                        rangedRegions.any { "all-beacons-region" == it.uniqueId }
                if (rangingAllBeaconsRegion) {
                    Logger.d(
                        namespacesTag, "BEACON",
                        "already ranging for all beacons region : no need to restart service"
                    )
                    Logger.i(monitoringTag, "BEACON", "beacon service is already running, do not restart service")
                    return
                }
                Logger.d(
                    namespacesTag, "BEACON",
                    "not ranging for all beacons region : need to restart service"
                )
            } else {
                Logger.d(namespacesTag, "BEACON", "allNamespacesList size = " + allNamespacesList.size)
                // Kept only when the counts match and every ranged region id is in the list. With
                // the list [a, b, c], ranged ids a, b and c keep the service, while ids a and b
                // differ in count and fall through to a restart.
                if (rangedRegions.size == allNamespacesList.size) {
                    if (rangedRegions.all { allNamespacesList.contains(it.uniqueId) }) {
                        Logger.d(
                            namespacesTag, "BEACON",
                            "already ranging for not all supported namespace : no need to restart service"
                        )
                        Logger.i(monitoringTag, "BEACON", "beacon service is already running, do not restart service")
                        return
                    }
                    Logger.d(
                        namespacesTag, "BEACON",
                        "ranging for not supported namespace : need to restart service"
                    )
                }
            }
            Logger.i(
                monitoringTag, "BEACON",
                "beacon service is already running, need restart service because beacon namespaces list has changed"
            )
            // Monitoring is stopped here and the code below configures and binds the scanner
            // again.
            beaconMonitor.stopMonitoring()
        }
        // Sets the beacon library logger and starts a new empty map of present beacons before the
        // parsers are registered and the bind happens.
        LogManager.setLogger(BeaconLogger(beaconMonitor, 5))
        beaconMonitor.presentBeacons = ConcurrentHashMap()
        // Three layouts are appended to the manager's parser list on each pass through here.
        beaconMonitor.beaconManager.beaconParsers
            .add(BeaconParser().setBeaconLayout("s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19"))
        beaconMonitor.beaconManager.beaconParsers
            .add(BeaconParser().setBeaconLayout("x,s:0-1=feaa,m:2-2=20,d:3-3,d:4-5,d:6-7,d:8-11,d:12-15"))
        beaconMonitor.beaconManager.beaconParsers
            .add(BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"))
        // Foreground service scanning is used when a notification was supplied. Otherwise
        // scheduled scan jobs are turned off.
        val notification = beaconMonitor.notification
        if (notification != null) {
            beaconMonitor.beaconManager.enableForegroundServiceScanning(notification, beaconMonitor.notificationId)
            Logger.i(monitoringTag, "BEACON", "enableForegroundServiceScanning")
        } else {
            beaconMonitor.beaconManager.setEnableScheduledScanJobs(false)
            Logger.i(monitoringTag, "BEACON", "setEnableScheduledScanJobs to FALSE")
        }
        Logger.d(monitoringTag, "BEACON", "===>> bind beacon manager ")
        // Binding starts the scanner's session; the isBound check above relies on this binding on
        // later calls.
        beaconMonitor.beaconManager.bind(beaconMonitor)
    }

    /**
     * Stops monitoring, silences the beacon library logger and drops the manager, then queues
     * service action 3.
     */
    fun handleStopGeolocationBeaconEvent(context: Context) {
        val BEAN_TAG = Pair.create(TAG, "handleStopGeolocationBeaconEvent")
        Logger.i(BEAN_TAG, "APPLICATION", "STOP_GEOLOC_BEACON_EVENT")

        val beaconMonitor = BeaconScanner.getInstance()
        Logger.i(Pair.create("SwBeaconMonitor", "stopBeaconService"), "BEACON", "stop beacon monitor service")
        beaconMonitor.stopMonitoring()
        LogManager.setLogger(Loggers.empty())
        // Cleared so that the next beacon start gets a new manager through
        // getInstanceForApplication.
        beaconMonitor.beaconManager = null

        TaskExecutor.execute(
            ServiceActionRunnable(this, context, 3)
        )
    }

    /**
     * Holds the lazily created singleton and the static helpers that read and write the
     * geolocation preferences.
     */
    companion object {
        private const val TAG = "GeolocationManager"
        @JvmStatic
        var instance: GeolocationManager? = null
            /**
             * The synchronized getter creates the instance on first access, so it never returns
             * null. Because the setter is public, assigning null only makes the next read create a
             * new instance.
             */
            @Synchronized get() {
                if (field == null) {
                    Logger.i(
                        Pair.create(TAG, "getInstance"), "VOIP",
                        "initialize GeolocationManager singleton"
                    )
                    field = GeolocationManager()
                }
                return field
            }

        @JvmStatic
        fun toTriState(state: Int): Int {
            if (state == 0) {
                return 0
            } else if (state == 1) {
                return 1
            }
            return 2
        }

        @JvmStatic
        fun toTriStateLong(state: Long): Long {
            if (state == 0L) {
                return 0
            } else if (state == 1L) {
                return 1
            }
            return 3
        }

        @JvmStatic
        fun getSubscriberDataStatus(context: Context): Int {
            return PreferenceStore.getPreferences(context)
                .getLongLocked(0L, "SubscriberDataStatus")
                .toInt()
        }

        @JvmStatic
        fun isChangingDistanceBasedLocationAllowed(context: Context): Boolean {
            val isEnforceDistance = PreferenceStore.getPreferences(context).getBooleanLocked(
                "AllowEnforceDistanceBasedTracking",
                false
            )
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    TAG,
                    "isChangingDistanceBasedLocationAllowed"
                ), "GEOLOC_REALTIME", "isEnforceDistance = $isEnforceDistance"
            )
            return !isEnforceDistance || PreferenceStore.getPreferences(context).getBooleanLocked(
                "CanDeactivateGeolocation",
                false
            )
        }

        /**
         * This method indicate if account is allowed or user is allowed to send location
         *
         * @param context Context
         * @return true if account is allowed or user is allowed to send location, false otherwise
         */
        @JvmStatic
        fun isLocationCouldBeSent(context: Context): Boolean {
            // The login flag and the phone number check read the SDK context, while the other
            // flags read the given context.
            val baseContext = SdkEnvironment.sdkState.context
            val useCompanyId =
                PreferenceStore.getPreferences(baseContext).getBooleanLocked("login_use_company_id", true)
            // login_use_company_id defaults to true, and a stored false blocks sending before any
            // other check is made.
            if (!useCompanyId) {
                return false
            }
            val isCompanyErrorReceived = PreferenceStore.getPreferences(context)
                .getBooleanLocked("company_error_received", false)
            val isOIDErrorReceived = PreferenceStore.getPreferences(context)
                .getBooleanLocked("openid_sip_error", false)
            val needUpdateApp =
                PreferenceStore.getPreferences(context).getBooleanLocked(
                    "need_version_update",
                    false
                )
            val usePhoneNumbers = AccountManager.usePhoneNumbers(baseContext)
            Logger.d(
                Pair.create(TAG, "locationCouldBeSend"),
                "PREFERENCES",
                "locationCouldBeSend : isCompanyErrorReceived = " + isCompanyErrorReceived +
                        ", needUpdateApp = " + needUpdateApp +
                        ", isOIDErrorReceived = " + isOIDErrorReceived
            )
            // Any stored error, a pending version update or an account without phone numbers
            // blocks sending.
            if (isCompanyErrorReceived || needUpdateApp || !usePhoneNumbers || isOIDErrorReceived
            ) {
                return false
            }
            // The user's geolocation option defaults to ConfigFlags.isTablet when it has never
            // been stored.
            val geolocationActivated =
                PreferenceStore.getPreferences(context)
                    .getBooleanLocked(
                        "GeolocationActivated",
                        ConfigFlags.isTablet
                    )
            val canDesactivatedGeolocation =
                PreferenceStore.getPreferences(context)
                    .getBooleanLocked("CanDeactivateGeolocation", false)
            val geolocationDeviceStatus = CommonLocationUtil.isLocationSettingsAndPermissionEnabled(
                baseContext, true
            )
            val isEmergencyMode = EmergencyHelper.existAtLeastOneEmergencyFeatureActive()
            Logger.d(
                Pair.create(TAG, "locationCouldBeSend"),
                "PREFERENCES",
                """locationCouldBeSend : canDesactivatedGeolocation = $canDesactivatedGeolocation - geolocationActiisEmergencyModevated = $geolocationActivated - geolocationDeviceStatus = $geolocationDeviceStatus - isEmergencyMode = $isEmergencyMode"""
            )
            // The user's option counts only when it may be turned off and no emergency feature is
            // active. Example: CanDeactivateGeolocation true, no emergency, option false and
            // device status true gives false; with an emergency active, the device status alone
            // gives true.
            return if (canDesactivatedGeolocation && !isEmergencyMode) {
                geolocationActivated && geolocationDeviceStatus
            } else geolocationDeviceStatus
        }

        /**
         * This method enable or disable Realtime geoloc mode
         *
         * @param context Context
         * @param enabled true if user request to enable real Time geolocation mode, false otherwise
         * @param ignorePermission true to skip the distance-based tracking permission check
         * @return true if real time geoloc mode has changed successfully, false otherwise
         */
        @JvmStatic
        fun enableRealtimeGeolocationMode(
            context: Context,
            enabled: Boolean,
            ignorePermission: Boolean
        ): Boolean {
            Logger.d(
                Pair.create(TAG, "enableRealtimeGeolocationMode"),
                "GEOLOC",
                "Geolocation real time option, enabled = $enabled"
            )
            if (!isChangingDistanceBasedLocationAllowed(context) && !ignorePermission) {
                Logger.w(
                    Pair.create(TAG, "enableRealtimeGeolocationMode"),
                    "GEOLOC",
                    "Not allowed to change Real Time geolocation mode"
                )
                return false
            }

            // Proceed only if fast tracking is not activated by a Dispatcher
            if (PreferenceStore.getPreferences(context).getBooleanLocked(
                    "fast_tracking_activated_by_dispatcher",
                    false
                )
            ) {
                Logger.w(
                    Pair.create(TAG, "enableRealtimeGeolocationMode"),
                    "GEOLOC",
                    "Not allowed to change Real Time geolocation mode because a Dispatcher enable it !"
                )
                return false
            }
            // The settings option is written before enableGeolocationEmergencyMode runs. That
            // order matters when disabling, because that method refuses to turn the mode off while
            // high_speed_geoloc_tracking_option is still true.
            if (enabled) {
                PreferenceStore.getPreferences(context).putString(
                    "high_speed_geoloc_tracking_option",
                    java.lang.Boolean.toString(true)
                )
                enableGeolocationEmergencyMode(context, true)
                Logger.d(
                    Pair.create(TAG, "enableRealtimeGeolocationMode"),
                    "GEOLOC",
                    "Geolocation real time option has been activated from settings successfully"
                )
            } else {
                PreferenceStore.getPreferences(context).putString(
                    "high_speed_geoloc_tracking_option",
                    java.lang.Boolean.toString(false)
                )
                enableGeolocationEmergencyMode(context, false)
            }
            // The true result only means both gates passed; enableGeolocationEmergencyMode may
            // still leave the mode unchanged, for example when an emergency is in progress.
            return true
        }

        @JvmStatic
        fun enableGeolocationEmergencyMode(context: Context, enable: Boolean) {
            Logger.d(
                Pair.create(TAG, "enableGeolocationEmergencyMode"),
                "GEOLOC_REALTIME",
                "Geolocation emergency mode, enabled = $enable"
            )
            // The events object is app.geolocation3.GeolocationManager itself, used to dispatch
            // FastTrackingChanged after each change of mode.
            val eventsReceiver = app.geolocation3.GeolocationManager
            val baseContext = SdkEnvironment.sdkState.context
            if (app.geolocation3.GeolocationManager.isUserAvailable(baseContext)) {
                Logger.d(
                    Pair.create(TAG, "handleStartGeolocationBeaconEvent"), "GEOLOC",
                    "no need to start Geolocation because OFFDutyNotificationGeolocation Allowed"
                )
                return
            }
            val geolocEmergencyMode =
                PreferenceStore.getPreferences(context).getBooleanLocked(
                    "geolocation_emergency_mode",
                    false
                )
            // Asking for the current value is a no-op: nothing is written or dispatched, and
            // launchGeolocation is not called.
            if (geolocEmergencyMode == enable) {
                Logger.d(
                    Pair.create(
                        TAG,
                        "enableGeolocationEmergencyMode"
                    ), "GEOLOC_REALTIME",
                    "Mode is the same, no need to change it"
                )
                return
            }
            // Stores the flag as the string "true", relaunches geolocation so that it picks the
            // mode up, then tells the listeners of the events object.
            if (enable) {
                PreferenceStore.getPreferences(context).putString(
                    "geolocation_emergency_mode",
                    java.lang.Boolean.toString(true)
                )
                GeolocManager.getInstance()
                GeolocManager.launchGeolocation(context)
                eventsReceiver.dispatch(GeolocationEvents.FastTrackingChanged(true))
            } else {
                // check if fast tracking is activated by a Dispatcher
                if (PreferenceStore.getPreferences(context).getBooleanLocked(
                        "fast_tracking_activated_by_dispatcher",
                        false
                    )
                ) {
                    Logger.w(
                        Pair.create(
                            TAG,
                            "enableGeolocationEmergencyMode"
                        ), "GEOLOC",
                        "not allowed to disable the geolocation emergency mode when FastTracking is activated by a Dispatcher! "
                    )
                    return
                }

                // don't change mode if a dradavo or emergency is on
                val isDradavoOrEmergencyAlertOn: Boolean = LocalDao.queryIsDradaVoOrMessageAlertOn()
                // The elvis binds tighter than &&, so a null call list counts as no call, and the
                // call list is checked only when emergency calls can be used.
                val isEmergencyCallOn = EmergencyCallUtils.canUseEmergencyCall() &&
                        STWCallManager.getInstance().outgoingEmergencyCalls()?.isEmpty()?.not()
                        ?: false
                val isEmergencyAmbientListeningCallOn =
                    EmergencyAmbientListeningPrefs.isEmergencyCallAllowed() && STWCallManager.getInstance()
                        .outgoingEmergencyAmbientListeningCalls()?.isEmpty()?.not()
                        ?: false
                Logger.d(
                    Pair.create(
                        TAG,
                        "enableGeolocationEmergencyMode"
                    ), "GEOLOC",
                    "isDradavoOrEmergencyAlertOn = $isDradavoOrEmergencyAlertOn"
                )
                Logger.d(
                    Pair.create(
                        TAG,
                        "enableGeolocationEmergencyMode"
                    ), "GEOLOC",
                    "isEmergencyCallOn = " + isEmergencyCallOn +
                            "isEmergencyAmbientListeningCallOn = " + isEmergencyAmbientListeningCallOn
                )
                // The mode stays on while any one of the alert, the emergency call or the ambient
                // listening call is active.
                if (!isDradavoOrEmergencyAlertOn && !isEmergencyCallOn && !isEmergencyAmbientListeningCallOn) {
                    // In the check below, the mode is kept only when all three hold: subscriber
                    // status not 0, geolocation activated, and the settings option set.
                    val subscriberDataStatus = getSubscriberDataStatus(context)
                    val isGeolocationEnabled =
                        PreferenceStore.getPreferences(context).getBooleanLocked(
                            "GeolocationActivated",
                            ConfigFlags.isTablet
                        )
                    Logger.d(
                        Pair.create(
                            TAG,
                            "enableGeolocationEmergencyMode"
                        ), "GEOLOC",
                        "subscriberDataStatus = $subscriberDataStatus isGeolocationEnabled = $isGeolocationEnabled"
                    )

                    // Keep the emergency mode when the real time option is enabled from settings
                    if (subscriberDataStatus != 0 && isGeolocationEnabled &&
                        PreferenceStore.getPreferences(context).getBooleanLocked(
                            "high_speed_geoloc_tracking_option",
                            false
                        )
                    ) {
                        Logger.d(
                            Pair.create(
                                TAG,
                                "enableGeolocationEmergencyMode"
                            ), "GEOLOC",
                            "Geolocation emergency mode is enabled from settings, it should not be disabled"
                        )
                        return
                    } else {
                        // Stores "false", relaunches geolocation and dispatches
                        // FastTrackingChanged(false), in the same order as the enable path.
                        PreferenceStore.getPreferences(context).putString(
                            "geolocation_emergency_mode",
                            java.lang.Boolean.toString(false)
                        )
                        GeolocManager.getInstance()
                        GeolocManager.launchGeolocation(context)
                        eventsReceiver.dispatch(GeolocationEvents.FastTrackingChanged(false))
                        Logger.d(
                            Pair.create(
                                TAG,
                                "enableGeolocationEmergencyMode"
                            ), "GEOLOC",
                            "Geolocation emergency mode has disabled successfully"
                        )
                        return
                    }
                } else {
                    Logger.d(
                        Pair.create(
                            TAG,
                            "enableGeolocationEmergencyMode"
                        ), "GEOLOC",
                        "Geolocation emergency mode can not be disabled because user is on emergency"
                    )
                    return
                }
            }
        }
    }

    /**
     * Sends a change notice with no arguments to every feature listener; each listener must read
     * the new distance-based state itself.
     */
    fun notifyDistanceBasedLocationFeatureChanged() {
        for (listener in featureListeners) {
            listener.onDistanceBasedLocationFeatureChanged()
        }
    }
}
