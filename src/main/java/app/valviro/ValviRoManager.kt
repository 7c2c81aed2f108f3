/*
 * Starts, stops, schedules and restarts man down detection through DradaVoDetector and the
 * PositiveSecurityManager, and closes pending man down emergency alerts. All of this runs through
 * one lazily created singleton. Its in-memory state is valviRoState, the detector and two timers.
 * Persisted state lives in ValviRoSettings, including the restarting time and the current
 * emergency thread id. Each entry point first checks the allowed flags and the user-enabled flag.
 * It then moves valviRoState between STOP, START and SCHEDULE and notifies listeners kept by
 * InternalValviRoManager. Closing an alert marks the thread, stores a service message, dispatches
 * events and queues a SIP request, then cancels the pending-alert timer or alarm.
 */
package app.valviro

import account.AccountManager
import account.response.ResponseResolver
import android.app.AlarmManager
import android.app.KeyguardManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Pair
import app.api.EventBus as ApiEventBus
import app.di.PreferenceStore
import app.eventbus.MessageEventBusService
import app.eventbus.MessageEvent
import app.geolocation.GeolocationManager
import app.valviro.dradavo.ValviRoListener
import app.valviro.dradavo.DradaVoDetector
import app.valviro.dradavo.DradaVoManager
import positivesecurity.PositiveSecurityManager
import app.braderel.InternalValviRoManager
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import app.messaging2.MultiOperationCallback
import app.sensor.SensorAvailability
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request2.EmergencyAlertOffSipRequest
import app.media.CommonUtil
import app.media.DateUtil
import app.media.RecipientUtil
import app.media.StringUtil
import app.media.TaskType
import app.media.WakeLockManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.ValviRoError
import com.dormeren.smartms.lib.core.api.valviro.ValviRoStartCallback
import com.dormeren.smartms.lib.core.api.valviro.ValviRoUserSettingsConfig
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.ValviRoProtectionEvent
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.DradaVoEvents
import com.dormeren.smartms.lib.core.data.item.ServiceMessage
import com.dormeren.smartms.lib.core.data.item.api.UserActivityData
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.data.sync.item.ValviRoSettings
import com.dormeren.smartms.lib.core.service.valviro.ValviRoAlarmReceiver
import com.dormeren.smartms.lib.core.service.receiver.EmergencyAlertReceiver
import com.dormeren.smartms.lib.logger.Logger
import core.CoreConfig
import core.SdkEnvironment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.concurrent.TimeUnit

/**
 * Implements ValviRoListener so that startDradaVoMonitoring can pass this manager to
 * DradaVoDetector as its listener. The constructor is public, but the methods that read settings
 * go through lwManagerInstance. A separately made instance would therefore read the singleton's
 * settingsConfig.
 */
class ValviRoManager : ValviRoListener {

    /**
     * Timer for the pending man down alert timeout. It is set only on the idle-and-whitelisted
     * path of startDradaVoEmergencyPendingTimeout, and stopDradaVoEmergencyTimer cancels and
     * clears it. While it is null, stopDradaVoEmergencyTimer cancels the alarm instead.
     */
    var dradaVoTimer: Timer? = null
    /**
     * Holds the callback whose isValviRoSettingsEnabled tells whether the user turned the feature
     * on. While this or its callback is null, every enabled check in this class counts as false.
     * startValviRo then reports error 2, and handleValviRoFeaturesChanged returns without
     * updating.
     */
    var settingsConfig: ValviRoUserSettingsConfig? = null
    /**
     * Created lazily in startDradaVoMonitoring. It is set back to null by stopValviRo and when man
     * down stops being allowed. scheduleValviRo only stops its monitoring and keeps the object.
     */
    @JvmField var dradaVoDetector: DradaVoDetector? = null
    /**
     * Last man down allowance seen by handleValviRoFeaturesChanged, which compares it with the new
     * value to tell a newly allowed feature from one that was already allowed. stopValviRo resets
     * it to false, so the next allowed update counts as new.
     */
    var dradaVoAllowed: Boolean = false
    /**
     * One of STOP, START or SCHEDULE, starting at STOP. It lives only in memory, while
     * isValviRoStatusON reads the persisted status, so the two can disagree.
     */
    var valviRoState: Int = STOP
    /**
     * Formatted text of the scheduled restart, the same text handed to listeners. It is empty when
     * formatting failed, and neither startValviRo nor stopValviRo clears it.
     */
    var scheduledDateTime: String? = null
    /**
     * Delayed restart timer, used only on Android S and above. Each schedule replaces it, and
     * startValviRo (when leaving SCHEDULE) and stopValviRo cancel it and set it to null.
     */
    private var scheduleTimer: Timer? = null

    /**
     * schedule the lone worker service restart after the given delay
     *
     * @param delay   : delay in minutes
     * @param context : application context
     */
    fun scheduleValviRo(delay: Int, context: Context) {
        // Stays empty unless the delay is positive and the formatting succeeds.
        var scheduleDate = ""
        Logger.i(
            Pair.create("ValviRoManager", "scheduleValviRo"),
            "LONE_WORKER",
            "schedule lone worker service with : delay = $delay"
        )
        // Example: a delay of 15 at a clock value of 1,000,000 ms gives 1,000,000 + 900,000 =
        // 1,900,000. handleAppRestarted compares this value with the clock to reschedule or
        // snooze.
        val restartingTime =
            System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(delay.toLong())
        // Written before the delay check. A delay of 0 stores the current time and a negative
        // delay a past time. With the user setting disabled, a later handleAppRestarted would
        // snooze on such a value.
        ValviRoSettings.putValviRoRestartingTime(restartingTime)
        // A delay of 0 or less only records the restarting time; the state, the listeners and the
        // timers are left unchanged.
        if (delay > 0) {
            valviRoState = SCHEDULE

            // calculate scheduled date time
            val calendar = Calendar.getInstance()
            // The calendar gives the same moment as restartingTime, apart from the gap between the
            // two clock reads, and serves only the displayed text.
            calendar.add(Calendar.MINUTE, delay)
            val dateTime = Date(calendar.timeInMillis)

            val languageIndex = CommonUtil.getLanguageIndex(context.resources)
            val locale = CommonUtil.getSupportedLocale()
            try {
                val dateFormat = when (languageIndex) {
                    // The listed language indexes get a day-first 24-hour pattern; any other index
                    // gets a month-first 12-hour pattern with an AM/PM marker. Example: 14:05 on 2
                    // March prints as 02/03/yy 14:05 in the first case and 03/02/yy 02:05 PM in
                    // the second.
                    1, 2, 3, 10, 4, 6, 8, 7, 11, 12, 13, 14 -> SimpleDateFormat("dd/MM/yy HH:mm", locale)
                    else -> SimpleDateFormat("MM/dd/yy hh:mm a", locale)
                }
                scheduleDate = dateFormat.format(dateTime)
            } catch (e: Exception) {
                // the scheduled date stays empty when it can't be formatted
            }
            Logger.d(
                Pair.create("ValviRoManager", "calculateScheduledDateTime"),
                "LONE_WORKER|MAN_DOWN",
                "scheduleDate : $scheduleDate"
            )

            // Listeners receive the text before scheduledDateTime is updated, so a listener that
            // reads the field during the call still sees the previous value.
            val ValviRoCallbackList = InternalValviRoManager.getInstance().startListeners
            for (callback in ValviRoCallbackList) {
                callback.onValviRoServiceScheduled(scheduleDate)
            }
            scheduledDateTime = scheduleDate

            // Monitoring pauses for the scheduled period. The detector object is kept, and its
            // screen status receiver is not unregistered here, unlike in stopValviRo.
            val dradaVoDetector = this.dradaVoDetector
            dradaVoDetector?.stopMonitoring()

            // From Android S a Timer is used instead of the alarm receiver; this Timer is kept
            // in a field, so the cancel paths can stop it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Logger.i(
                    Pair.create("ValviRoScheduler", "start"), "LONE_WORKER_SNOOZE",
                    "plan a Timer (scheduled in $delay minutes)"
                )
                // Any earlier timer is cancelled first so that only one delayed restart is
                // pending. A java.util.Timer runs its task once on its own background thread after
                // the given number of milliseconds.
                scheduleTimer?.cancel()
                scheduleTimer = Timer()
                scheduleTimer!!.schedule(
                    ScheduledTask(0),
                    TimeUnit.MINUTES.toMillis(delay.toLong())
                )
            } else {
                // The alarm is set with the SDK context rather than the context parameter, and its
                // delay is in milliseconds like the timer's.
                Logger.i(
                    Pair.create("ValviRoScheduler", "start"), "LONE_WORKER_SNOOZE",
                    "Enabling AlarmManager (scheduled in $delay minutes)"
                )
                // Below Android S the restart depends on the alarm receiver; it is cancelled in
                // startValviRo and stopValviRo.
                ValviRoAlarmReceiver().setAlarm(
                    SdkEnvironment.sdkState.context,
                    TimeUnit.MINUTES.toMillis(delay.toLong())
                )
            }
        }
    }

    /**
     * check if pending thread still available or not
     * case for : app kill, reboot
     *
     * @param context : application context
     */
    fun checkPendingDradaVoEmergencyAlert(context: Context) {
        // The preference defaults to true, so an absent key lets the check run. Only a stored
        // false aborts, and the pending alert is then left for a later call.
        if (!PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                .getBoolean(
                    "MIGRATION_PROCESS_COMPLETED", true
                )
        ) {
            val errorMessage = "abort task since database is upgrading"
            Logger.d(
                Pair.create("ValviRoManager", "checkPendingDradaVoEmergencyAlert"),
                "LONE_WORKER",
                errorMessage
            )
            return
        }

        // get thread hold dradaVo emergency alert
        val emergencyAlertCurrentThreadId = ValviRoSettings.getDradaVoEmergencyCurrentThreadId()

        // if lone worker status is ON : send ALERT OFF Request
        if (isValviRoStatusON()) {
            Logger.d(
                Pair.create("ValviRoManager", "checkPendingDradaVoEmergencyAlert"), "LONE_WORKER",
                " send Ack after app force kill or reboot"
            )
            // With the persisted status still on after a kill or reboot, the alert is closed at
            // once without checking its age. sendValviRoAlertOff itself returns early when the id
            // is blank or no thread matches it.
            sendValviRoAlertOff(context, emergencyAlertCurrentThreadId, true)
        } else {
            // get emergency alert validity time out
            val dradaVoEmergencyPendingModeValidity =
                ValviRoSettings.getValviRoEmergencyPendingModeValidity() * 3600000L

            // get creation date of the last thread of Pending Conversation if it exist
            val creationDateOfLastThreadPending =
                ThreadDataProvider.getInstance().localThreadDao.queryEmergencyAlertThreadPending(
                    emergencyAlertCurrentThreadId
                )
            Logger.d(
                Pair.create("ValviRoManager", "checkPendingDradaVoEmergencyAlert"),
                "LONE_WORKER",
                " localDate = $creationDateOfLastThreadPending"
            )
            Logger.d(
                Pair.create("ValviRoManager", "checkPendingDradaVoEmergencyAlert"),
                "LONE_WORKER",
                " threadId = $emergencyAlertCurrentThreadId"
            )

            // Both values must be non-blank. The stored creation date is parsed with toLong, which
            // throws NumberFormatException on non-numeric text. The validity setting is counted in
            // hours and scaled by 3,600,000 ms.
            if (!StringUtil.isBlank(creationDateOfLastThreadPending) && !StringUtil.isBlank(emergencyAlertCurrentThreadId)) {
                val creationDateThreadPending = creationDateOfLastThreadPending!!.toLong()
                // Example: a validity of 2 hours gives 7,200,000 ms, so a thread created at
                // 10,000,000 has a deadline of 17,200,000. At a current time of 20,000,000 it is
                // closed now. At 12,000,000 it waits 17,200,000 − 12,000,000 = 5,200,000 ms. The
                // comparison is strict, so a deadline exactly equal to now waits with a zero
                // delay.
                val currentTimeMillis = System.currentTimeMillis()

                Logger.d(
                    Pair.create("ValviRoManager", "checkPendingDradaVoEmergencyAlert"), "LONE_WORKER",
                    " creationDateOfLastThreadPending = $creationDateThreadPending"
                )
                Logger.d(
                    Pair.create("ValviRoManager", "checkPendingDradaVoEmergencyAlert"), "LONE_WORKER",
                    " currentTimeMillis = $currentTimeMillis"
                )

                // time out of Emergency Alert is reached
                if (creationDateThreadPending + dradaVoEmergencyPendingModeValidity < currentTimeMillis) {
                    Logger.d(
                        Pair.create("ValviRoManager", "checkPendingDradaVoEmergencyAlert"), "LONE_WORKER",
                        " need to send Emergency Alert Off"
                    )
                    // send Emergency Alert OFF manually
                    sendValviRoAlertOff(context, emergencyAlertCurrentThreadId, true)
                } else {
                    // time out is not reached yet : calculate waiting time
                    val newValidityTime =
                        creationDateThreadPending + dradaVoEmergencyPendingModeValidity - currentTimeMillis
                    // startDradaVoEmergencyPendingTimeout replaces an earlier timer, or on the
                    // alarm path reuses the same PendingIntent. Repeated checks therefore leave
                    // one pending timeout.
                    Logger.d(
                        Pair.create("ValviRoManager", "checkPendingDradaVoEmergencyAlert"), "LONE_WORKER",
                        " send Emergency Alert Off after = $newValidityTime"
                    )
                    // start timer, try to send Emergency Alert Off after the new validity time
                    startDradaVoEmergencyPendingTimeout(context, emergencyAlertCurrentThreadId, true, newValidityTime)
                }
            }
        }
    }

    /**
     * optionally send the deactivation user activity, then schedule the lone worker service
     *
     * @param context         : application context
     * @param delay           : delay in minutes
     * @param needSendRequest : indicate if the user activity request should be sent
     */
    fun scheduleValviRo(context: Context, delay: Int, needSendRequest: Boolean) {
        // Overload with the context first. The user activity is sent before scheduling, and
        // sendUserActivity checks the persisted status, not valviRoState.
        Logger.d(
            Pair.create("ValviRoManager", "scheduleValviRo"),
            "LONE_WORKER",
            "needSendRequest = $needSendRequest"
        )
        if (needSendRequest) {
            Logger.i(
                Pair.create("ValviRoManager", "scheduleValviRo"),
                "LONE_WORKER",
                "send UserActivity request with eventType = ValviRoDeactivated"
            )
            // Battery level -1 is passed as given. The event is dropped when the SendUserActivity
            // preference is false or the persisted status is off.
            sendUserActivity(-1, "ValviRoDeactivated")
        }
        // Delegates to the delay-first overload, which schedules whether or not the user activity
        // was posted.
        scheduleValviRo(delay, context)
    }

    /**
     * Applies new permission or profile data. Listeners are notified when either changed.
     * Everything is stopped when the feature, or both sub-features, are disallowed. Otherwise, if
     * the user enabled the feature, the new man down and positive security settings are applied. A
     * null profile result skips only the listener notification.
     */
    fun handleValviRoFeaturesChanged(context: Context, valviRoProfileResult: ValviRoSettings.ValviRoProfileResult?) {
        // Read once and used for the stop decision below; the man down flag re-reads this setting
        // itself.
        val isValviRoAllowed = ValviRoSettings.isValviRoAllowed()

        if (valviRoProfileResult != null) {
            val isValviRoAllowedChanged = valviRoProfileResult.isValviRoAllowedChanged()
            val isValviRoProfileChanged = valviRoProfileResult.isValviRoProfileChanged()

            Logger.d(
                Pair.create("ValviRoManager", "handleValviRoFeaturesChanged"),
                "LONE_WORKER",
                "isValviRoAllowedChanged : $isValviRoAllowedChanged" + " isValviRoProfileChanged = $isValviRoProfileChanged"
            )
            // Listeners receive the persisted status, not valviRoState.
            if (isValviRoAllowedChanged || isValviRoProfileChanged) {
                val internalValviRoManager = InternalValviRoManager.getInstance()
                val isValviRoStatusOn = isValviRoStatusON()
                for (callback in internalValviRoManager.startListeners) {
                    callback.onValviRoFeatureChanged(isValviRoStatusOn)
                }
            }
        }

        val positiveSecurityAllowed = ValviRoSettings.isPositiveSecurityAllowed()
        // Man down counts as allowed only when the feature itself is allowed, derived the same way
        // as in startValviRo and resetDradaVoParams.
        val dradaVoAllowed = if (!ValviRoSettings.isValviRoAllowed()) false else ValviRoSettings.isDradaVoDetectionAllowed()

        Logger.d(
            Pair.create("ValviRoManager", "handleValviRoFeaturesChanged"),
            "LONE_WORKER",
            "isValviRoStatusOn : " + isValviRoStatusON()
        )
        val isValviRoEnabled =
            lwManagerInstance.settingsConfig?.valviRoSettingsCallback?.isValviRoSettingsEnabled() ?: false

        Logger.d(
            Pair.create("ValviRoManager", "handleValviRoFeaturesChanged"),
            "LONE_WORKER",
            "isValviRoEnabled : $isValviRoEnabled"
        )

        // Example: feature allowed, man down disallowed and positive security allowed carries on.
        // Feature allowed with both sub-features disallowed stops, and so does a disallowed
        // feature whatever the sub-features say.
        if (!isValviRoAllowed || (!dradaVoAllowed && !positiveSecurityAllowed)) {
            Logger.i(
                Pair.create("ValviRoManager", "handleValviRoFeaturesChanged"),
                "LONE_WORKER",
                "ValviRo features disabled, then stop ValviRo"
            )
            stopValviRo(context)
        } else {
            // Returning here leaves valviRoState, the detector and positive security as they were.
            if (!isValviRoEnabled) {
                Logger.i(
                    Pair.create("ValviRoManager", "handleValviRoFeaturesChanged"),
                    "LONE_WORKER",
                    "ValviRo status is disabled : no need to update Lone Worker service"
                )
                return
            }
            Logger.i(
                Pair.create("ValviRoManager", "handleValviRoFeaturesChanged"),
                "LONE_WORKER",
                "update Lone Worker service"
            )

            val angularSensibility = ValviRoSettings.getAngularSensibility()
            val calibrationStartTime = ValviRoSettings.getCalibrationStartTime()
            val detectionTimeout = ValviRoSettings.getDetectionTimeout()
            var verticalDetectionTimeout = ValviRoSettings.getVerticalDetectionTimeout()
            val preAlarmTimeout = ValviRoSettings.getPrealarmTimeout()

            Logger.i(
                Pair.create("ValviRoManager", "updateValviRoService"), "LONE_WORKER", "update lone worker service with : angularSensibility = "
                        + angularSensibility + " - calibrationStartTime = "
                        + calibrationStartTime + " - detectionTimeout = "
                        + detectionTimeout + " - verticalDetectionTimeout = "
                        + verticalDetectionTimeout + " -preAlarmTimeout = "
                        + preAlarmTimeout
            )
            // Clamp example: with preAlarmTimeout 30 and a vertical timeout of 30 or more, the
            // value becomes 30 * 2 / 3 = 20. The division is on integers before the float
            // rounding, so 31 also gives 62 / 3 = 20.
            if (verticalDetectionTimeout >= preAlarmTimeout) {
                Logger.w(
                    Pair.create("ValviRoManager", "updateValviRoService"),
                    "LONE_WORKER",
                    " vertical detection timeout is bigger than pre-alarm timeout, adjust value "
                )
                verticalDetectionTimeout =
                    java.lang.Math.round((preAlarmTimeout * 2 / 3).toFloat())
            }

            // The field is updated before the state check. A change arriving while in SCHEDULE is
            // therefore recorded without being applied, and a later update sees no transition.
            val wasDradaVoAllowed = this.dradaVoAllowed
            this.dradaVoAllowed = dradaVoAllowed

            // While a restart is scheduled, the update is only logged with error code 7. The state
            // stays SCHEDULE and positive security is not touched.
            if (valviRoState == SCHEDULE) {
                Logger.d(
                    Pair.create("ValviRoManager", "onStartCommand"),
                    "LONE_WORKER|MAN_DOWN",
                    "Ignore Action UPDATE because current state is SCHEDULE"
                )
                val valviRoError = ValviRoError(
                    7,
                    "Ignore Action UPDATE because current state is SCHEDULE"
                )
                STWLoggerHelper.LOGGER.w(
                    Pair.create("ValviRoManager", "handleValviRoFeaturesChanged"),
                    "SETTINGS|SETTINGS_USER",
                    "ValviRo service failed to start : " + valviRoError.message
                )
            } else {
                // Any other state, including STOP, becomes START here, also when the sensor check
                // below fails.
                valviRoState = START
                // Three cases follow. A newly allowed man down starts monitoring with no pending
                // thread and no forced calibration. One no longer allowed tears down the detector.
                // One still allowed restarts the existing detector with the new values, and a null
                // detector there means nothing runs.
                if (!wasDradaVoAllowed && dradaVoAllowed) {
                    // Without all sensors, only a warning with error code 6 is logged and no
                    // callback is told.
                    if (SensorAvailability.isAllSensorsAvailable(context)) {
                        startDradaVoMonitoring(context, true, false)
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("ValviRoManager", "handleValviRoFeaturesChanged"),
                            "SETTINGS|SETTINGS_USER",
                            "ValviRo service started successfully"
                        )
                    } else {
                        Logger.i(
                            Pair.create("ValviRoManager", "onStartCommand"),
                            "LONE_WORKER|MAN_DOWN",
                            " sensors are not available"
                        )
                        val valviRoError =
                            ValviRoError(
                                6,
                                "Sensors are not available"
                            )
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("ValviRoManager", "handleValviRoFeaturesChanged"),
                            "SETTINGS|SETTINGS_USER",
                            "ValviRo service failed to start : " + valviRoError.message
                        )
                    }
                } else if (!dradaVoAllowed) {
                    // Same teardown as in stopValviRo: the screen receiver is unregistered before
                    // monitoring stops. The detector is dropped so that startDradaVoMonitoring
                    // later builds a new one.
                    if (dradaVoDetector != null) {
                        dradaVoDetector!!.unregisterScreenStatusReceiver()
                        dradaVoDetector!!.stopMonitoring()
                        dradaVoDetector = null
                    }

                    // Listeners learn that the man down part stopped while valviRoState stays
                    // START.
                    DradaVoManager.getInstance().resetTimer()

                    val callbackList = InternalValviRoManager.getInstance().dradaVoCallbacks
                    for (callback in callbackList) {
                        callback.dradaVoServiceStopped()
                    }
                } else if (dradaVoAllowed) {
                    dradaVoDetector?.startMonitoring(
                        angularSensibility,
                        detectionTimeout,
                        calibrationStartTime,
                        verticalDetectionTimeout,
                        preAlarmTimeout
                    )
                }

                // Positive security follows its own flag on every applied update, independent of
                // the man down branch above.
                if (!positiveSecurityAllowed) {
                    Logger.i(Pair.create("ValviRoManager", "updateValviRoService"), "LONE_WORKER", "Stop PositiveSecurity manager")
                    PositiveSecurityManager.getInstance().stop()
                } else {
                    Logger.i(Pair.create("ValviRoManager", "updateValviRoService"), "LONE_WORKER", "Start PositiveSecurity manager")
                    PositiveSecurityManager.getInstance()
                    PositiveSecurityManager.start()
                }
            }
        }
    }

    /**
     * schedule the stop of the man down emergency alert
     *
     * @param context                         : application context
     * @param dradaVoEmergencyCurrentThreadId : current thread id
     * @param needStartCalibration            : indicate if need to start calibration
     * @param validityTimeOut                 : delay in milliseconds
     */
    fun startDradaVoEmergencyPendingTimeout(context: Context, dradaVoEmergencyCurrentThreadId: String, needStartCalibration: Boolean, validityTimeOut: Long) {
        Logger.d(
            Pair.create("ValviRoManager", "startDradaVoEmergencyPendingModeValidityTimeOut"),
            "LONE_WORKER",
            "dradaVoEmergencyPendingModeValidity = $validityTimeOut millSecond"
        )

        // The in-process timer with a wake lock is used only when the device is in idle mode and
        // the app ignores battery optimizations. Every other case uses an elapsed-realtime alarm.
        if (CommonUtil.isDeviceIdleMode2(context) && CommonUtil.isIgnoringBatteryOptimizations2(context)) {
            Logger.d(
                Pair.create("ValviRoManager", "startDradaVoEmergencyPendingModeValidityTimeOut"),
                "LONE_WORKER",
                "device marshmallow or above in Idle mode and whiteListed : acquire wakeLock and use timer"
            )
            // An earlier pending timeout is cancelled and purged, so a second call replaces it
            // instead of adding a second task.
            if (dradaVoTimer != null) {
                dradaVoTimer!!.cancel()
                dradaVoTimer!!.purge()
                dradaVoTimer = null
            }

            // keep a wake lock while the timer is pending
            WakeLockManager.getInstance(context).acquire(TaskType.DradaVoEmergencyAlert)

            // The task runs once after validityTimeOut milliseconds. The wake lock acquired above
            // is released in stopDradaVoEmergencyTimer, which sendValviRoAlertOff calls at its
            // end.
            dradaVoTimer = Timer()
            dradaVoTimer!!.schedule(
                DradaVoEmergencyTask(
                    context,
                    dradaVoEmergencyCurrentThreadId,
                    needStartCalibration
                ),
                validityTimeOut
            )
        } else {
            Logger.d(
                Pair.create("ValviRoManager", "startEmergencyAlertPendingModeValidityTimeOut"),
                "LONE_WORKER",
                "device below Marshmallow or device not in Idle mode or not whiteListed : use alarm"
            )
            // schedule an alarm on EmergencyAlertReceiver carrying the man down thread id
            val alarmIntent = Intent(context, EmergencyAlertReceiver::class.java)
            // The extras carry the alert flag, the thread id and the calibration flag to
            // EmergencyAlertReceiver.
            alarmIntent.putExtra("man_down_emergency_extra", true)
            alarmIntent.putExtra("man_down_emergency_thread_id_extra", dradaVoEmergencyCurrentThreadId)
            alarmIntent.putExtra("need_calibration_extra", needStartCalibration)
            // Request code 1872 and the same receiver must match in stopDradaVoEmergencyTimer so
            // the alarm can be cancelled there; extras are not part of that match.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                1872,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // With FLAG_UPDATE_CURRENT, a second call before the alarm fires reuses the same
            // PendingIntent and overwrites its extras with the latest thread id and calibration
            // flag. A null AlarmManager schedules nothing.
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?

            alarmManager?.let { alarmMan ->
                CommonUtil.setElapsedRealtimeAlarm(alarmMan, validityTimeOut, pendingIntent)
            }
        }
    }

    /**
     * start ValviRo capabilities with settings config and feature allowance
     */
    fun startValviRo(context: Context, startCalibration: Boolean, callback: ValviRoStartCallback?) {
        // The restarting time is cleared first, so a later handleAppRestarted sees no pending
        // restart even when this start is refused below.
        ValviRoSettings.putValviRoRestartingTime(-1L)

        // Checks run in order: feature allowed (error 1), user setting enabled (error 2), then at
        // least one of man down and positive security (error 1 again). Each failure reports to the
        // callback and returns before valviRoState changes.
        if (!ValviRoSettings.isValviRoAllowed()) {
            val errorMessage = "ignore start ValviRo service, because valviRo feature is not Allowed"
            Logger.w(Pair.create("ValviRoManager", "startValviRo"), "LONE_WORKER", errorMessage)
            callback?.onError(ValviRoError(1, errorMessage))
            return
        }

        val isValviRoEnabled =
            lwManagerInstance.settingsConfig?.valviRoSettingsCallback?.isValviRoSettingsEnabled() ?: false

        if (!isValviRoEnabled) {
            val errorMessage =
                "ignore start ValviRo service, because valviRo feature is not enabled from settings"
            Logger.w(Pair.create("ValviRoManager", "startValviRo"), "LONE_WORKER", errorMessage)
            callback?.onError(ValviRoError(2, errorMessage))
            return
        }

        // Man down needs the lone worker feature to be allowed, as in
        // handleValviRoFeaturesChanged.
        val dradaVoFeatureAllowed = if (!ValviRoSettings.isValviRoAllowed()) false else ValviRoSettings.isDradaVoDetectionAllowed()
        val positiveSecurityAllowed = ValviRoSettings.isPositiveSecurityAllowed()

        if (!dradaVoFeatureAllowed && !positiveSecurityAllowed) {
            callback?.onError(ValviRoError(1, "Feature is not allowed"))
            Logger.w(
                Pair.create("ValviRoManager", "startValviRo"),
                "LONE_WORKER",
                "ignore start ValviRo service, because DradaVo feature not allowed AND PositiveSecurity feature not allowed"
            )
            return
        }

        // restore the man down alert state when an alert thread is still pending
        val dradaVoEmergencyCurrentThreadId = ValviRoSettings.getDradaVoEmergencyCurrentThreadId()
        // A pending man down thread is restored before monitoring, and a non-blank id then stops
        // recalibration in startDradaVoMonitoring.
        if (!StringUtil.isBlank(dradaVoEmergencyCurrentThreadId)) {
            DradaVoManager.getInstance().handleDradaVoRestarted(dradaVoEmergencyCurrentThreadId)
        }

        // True when no man down alert is pending. startDradaVoMonitoring skips monitoring and
        // calibration while an alert thread exists.
        val isCurrentThreadIdEmpty = StringUtil.isBlank(dradaVoEmergencyCurrentThreadId)

        val angularSensibility = ValviRoSettings.getAngularSensibility()
        val calibrationStartTime = ValviRoSettings.getCalibrationStartTime()
        val detectionTimeout = ValviRoSettings.getDetectionTimeout()
        var verticalDetectionTimeout = ValviRoSettings.getVerticalDetectionTimeout()
        val preAlarmTimeout = ValviRoSettings.getPrealarmTimeout()

        Logger.i(
            Pair.create("ValviRoManager", "startValviRo"), "LONE_WORKER", "start lone worker service with : angularSensibility = "
                    + angularSensibility + " - calibrationStartTime = "
                    + calibrationStartTime + " - detectionTimeout = "
                    + detectionTimeout + " - verticalDetectionTimeout = "
                    + verticalDetectionTimeout + " -preAlarmTimeout = "
                    + preAlarmTimeout + " -startCalibration = "
                    + startCalibration
        )
        // Same clamp as in handleValviRoFeaturesChanged; the value is only logged here, and
        // startDradaVoMonitoring reads the settings again.
        if (verticalDetectionTimeout >= preAlarmTimeout) {
            Logger.w(
                Pair.create("ValviRoManager", "startValviRo"),
                "LONE_WORKER",
                " vertical detection timeout is bigger than pre-alarm timeout, adjust value "
            )
            verticalDetectionTimeout =
                java.lang.Math.round((preAlarmTimeout * 2 / 3).toFloat())
        }

        // Leaving SCHEDULE cancels the delayed restart with the same API-level split as
        // scheduleValviRo, so the restart does not fire after this start.
        if (valviRoState == SCHEDULE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Logger.i(Pair.create("ValviRoScheduler", "cancel"), "LONE_WORKER_SNOOZE", "Cancel Timer ")
                scheduleTimer?.cancel()
                scheduleTimer = null
            } else {
                Logger.i(Pair.create("ValviRoScheduler", "cancel"), "LONE_WORKER_SNOOZE", "Cancel AlarmManager ")
                ValviRoAlarmReceiver().cancelAlarm(SdkEnvironment.sdkState.context)
            }

            Logger.d(
                Pair.create("ValviRoManager", "onStartCommand"),
                "LONE_WORKER|MAN_DOWN",
                "received action start when status is SCHEDULED : need cancel schedule timer"
            )
        }

        // START is set before the sensor check, so a start that fails for lack of sensors still
        // leaves the state START.
        valviRoState = START

        // With man down allowed, success depends on the sensors. onValviRoServiceStarted and
        // onSuccess run only when all sensors are present; otherwise onError gets code 6 and no
        // listener is called.
        if (dradaVoFeatureAllowed) {
            if (SensorAvailability.isAllSensorsAvailable(context)) {
                startDradaVoMonitoring(context, isCurrentThreadIdEmpty, startCalibration)

                val callbackList = InternalValviRoManager.getInstance().startListeners
                for (listener in callbackList) {
                    listener.onValviRoServiceStarted()
                }
                callback?.onSuccess()
            } else {
                Logger.i(Pair.create("ValviRoManager", "onStartCommand"), "LONE_WORKER|MAN_DOWN", " sensors are not available")
                callback?.onError(ValviRoError(6, "Sensors are not available"))
            }
        } else {
            // Without man down, positive security alone makes a successful start.
            val callbackList = InternalValviRoManager.getInstance().startListeners
            for (listener in callbackList) {
                listener.onValviRoServiceStarted()
            }
            callback?.onSuccess()
        }

        Logger.i(
            Pair.create("ValviRoManager", "startValviRo"),
            "LONE_WORKER",
            "isPositiveSecurityAllowed = $positiveSecurityAllowed"
        )
        // Positive security starts after the callback has been answered. Unlike
        // handleValviRoFeaturesChanged, it is not stopped here when disallowed.
        if (positiveSecurityAllowed) {
            PositiveSecurityManager.getInstance()
            PositiveSecurityManager.start()
        }
    }

    /**
     * start/restart DradaVo detector monitoring
     *
     * @param context                : application context
     * @param isCurrentThreadIdEmpty : find out if the user is under an emergency state after app force kill or reboot
     * @param startCalibration       : force a new calibration
     */
    fun startDradaVoMonitoring(
        context: Context,
        isCurrentThreadIdEmpty: Boolean,
        startCalibration: Boolean
    ) {
        Logger.i(
            Pair.create("ValviRoManager", "startDradaVoMonitoring"),
            "LONE_WORKER|MAN_DOWN",
            " start or restart man down detector monitoring"
        )
        // The detector is created once and reused, with this manager as its listener.
        if (dradaVoDetector == null) {
            dradaVoDetector = DradaVoDetector(this, context)
        }

        // Both the freshly read stored id and the caller's flag must show no pending alert. If
        // either does not, a newly created detector is left unstarted.
        val noActiveDradaVo = StringUtil.isBlank(ValviRoSettings.getDradaVoEmergencyCurrentThreadId())
        Logger.d(
            Pair.create("ValviRoManager", "startDradaVoMonitoring"),
            "LONE_WORKER|MAN_DOWN",
            " noActiveDradaVo = $noActiveDradaVo & isCurrentThreadIdEmpty = $isCurrentThreadIdEmpty"
        )
        if (noActiveDradaVo && isCurrentThreadIdEmpty) {
            val angularSensibility = ValviRoSettings.getAngularSensibility()
            val calibrationStartTime = ValviRoSettings.getCalibrationStartTime()
            val detectionTimeout = ValviRoSettings.getDetectionTimeout()
            var verticalDetectionTimeout = ValviRoSettings.getVerticalDetectionTimeout()
            val preAlarmTimeout = ValviRoSettings.getPrealarmTimeout()
            // Same clamp as in the callers, applied here to freshly read settings because this
            // method does not take the callers' values.
            if (verticalDetectionTimeout >= preAlarmTimeout) {
                verticalDetectionTimeout =
                    java.lang.Math.round((preAlarmTimeout * 2 / 3).toFloat())
            }

            val detector = dradaVoDetector!!
            // Monitoring starts before the sample lists are cleared and calibrationStarted is
            // reset, so the pre-calibration step below begins from empty samples.
            detector.startMonitoring(
                angularSensibility,
                detectionTimeout,
                calibrationStartTime,
                verticalDetectionTimeout,
                preAlarmTimeout
            )
            detector.pitchSamples.clear()
            detector.rollSamples.clear()
            detector.calibrationStarted = false

            // calibrate again when no reference orientation was stored
            var forceCalibration = startCalibration
            // Without a forced calibration, the stored reference angles are loaded, and -1 in any
            // of the three counts as unset. Example: pitch 12, roll -1 and orientation 0 force
            // calibration even though startCalibration was false.
            if (!startCalibration) {
                detector.pitchAngleRef = ValviRoSettings.getPitchAngleRef()
                detector.rollAngleRef = ValviRoSettings.getRollAngleRef()
                detector.orientationRef = ValviRoSettings.getOrientationRef()
                if (detector.pitchAngleRef == -1 || detector.rollAngleRef == -1 || detector.orientationRef == -1) {
                    forceCalibration = true
                }
            }
            // Receives true whenever the caller asked for calibration or a stored reference was
            // unset.
            detector.handlePreCalibration(forceCalibration)
        }
    }

    /**
     * Pauses sensor listening while the screen is on and unlocked, and registers the sensors again
     * when the screen turns off. Both happen only when a detector exists and valviRoState is
     * START.
     */
    fun handleDeviceScreenOnOffChanged(screenOn: Boolean) {
        Logger.d(
            Pair.create("ValviRoManager", "handleDeviceScreenOnOffChanged"),
            "LONE_WORKER|MAN_DOWN",
            " screenOn = $screenOn mState = $valviRoState"
        )
        val detector = dradaVoDetector
        if (detector != null && valviRoState == START) {
            Logger.d(
                Pair.create("DradaVoDetector", "handleDeviceScreenOnOffChanged"),
                "LONE_WORKER|MAN_DOWN",
                " screenOn = $screenOn"
            )
            val screenOnOffDetectionManager = detector.screenHelper
            if (screenOn) {
                // The keyguard check uses the SDK context. A locked screen keeps the sensors
                // registered, and so does an already detected man down.
                val sdkContext = SdkEnvironment.sdkState.context
                val isScreenLocked = (sdkContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager)
                    .inKeyguardRestrictedInputMode()
                if (!isScreenLocked && !detector.dradaVoDetected) {
                    // Listeners are told through dradaVoServicePaused after the sensors are
                    // released.
                    screenOnOffDetectionManager.unregisterSensors()

                    val callbackList = InternalValviRoManager.getInstance().dradaVoCallbacks
                    for (callback in callbackList) {
                        callback.dradaVoServicePaused()
                    }
                } else {
                    Logger.d(
                        Pair.create("DradaVoDetector", "handleDeviceScreenOnOffChanged"),
                        "LONE_WORKER|MAN_DOWN",
                        " ignore screen become ON (do not unregister from sensors) because isScreenLocked = $isScreenLocked - mIsDradaVoNotified = ${detector.dradaVoDetected}"
                    )
                }
            } else {
                // Screen off sets enabled before registering the sensors, whether or not they were
                // released earlier.
                detector.enabled = true
                screenOnOffDetectionManager.registerSensors(detector)
            }
        }
    }

    /**
     * notify listeners that the scheduled lone worker restart time is reached
     */
    fun handleSnooze() {
        // Runs when the scheduled restart time is reached. valviRoState stays SCHEDULE here, so a
        // later startValviRo cancels the schedule timer or alarm before starting.
        Logger.i(
            Pair.create("ValviRoManager", "handleSnooze"),
            "LONE_WORKER",
            "scheduling service timeout : snooze notified"
        )
        // reset service restarting time
        ValviRoSettings.putValviRoRestartingTime(-1L)

        // The restarting time was set to -1 just above, so an app restart after the snooze does
        // not snooze again.
        val internalValviRoManager = InternalValviRoManager.getInstance()
        // Every start listener receives the same ValviRoSnoozeCallback, which wraps this manager.
        val snoozeCallback = ValviRoSnoozeCallback(this)
        for (callback in internalValviRoManager.startListeners) {
            callback.valviRoSnooze(snoozeCallback)
        }
    }

    /**
     * restart or reschedule lone worker when the app is restarted
     *
     * @param context : application context
     */
    fun handleAppRestarted(context: Context) {
        Logger.i(
            Pair.create("ValviRoManager", "handleAppRestarted"),
            "LONE_WORKER",
            "App restarted check if need to restart ValviRoManager"
        )

        // An allowed and enabled feature is started directly with calibration off. An allowed but
        // disabled one falls back to the stored restarting time. A disallowed feature does
        // nothing.
        val isValviRoAllowed = ValviRoSettings.isValviRoAllowed()
        val isValviRoEnabled =
            lwManagerInstance.settingsConfig?.valviRoSettingsCallback?.isValviRoSettingsEnabled() ?: false

        if (isValviRoAllowed) {
            if (isValviRoEnabled) {
                Logger.i(
                    Pair.create("ValviRoManager", "handleAppRestarted"),
                    "LONE_WORKER",
                    "Start ValviRoManager"
                )
                // ValviRoNavigationStartLogger is the start callback, so errors such as
                // unavailable sensors go to it.
                this.startValviRo(context, false, ValviRoNavigationStartLogger())
            } else {
                val restartingTimestamp = ValviRoSettings.getValviRoRestartingTime()
                val currentTimestamp = System.currentTimeMillis()

                // A restarting time of 0 or less, such as the -1 written by startValviRo and
                // handleSnooze, means no restart is pending.
                if (restartingTimestamp > 0L) {
                    Logger.d(
                        Pair.create("ValviRoManager", "handleAppRestarted"),
                        "LONE_WORKER",
                        "restartingTimestamp = $restartingTimestamp & currentTimestamp = $currentTimestamp"
                    )
                    if (restartingTimestamp > currentTimestamp) {
                        // The remaining time is rounded up to whole minutes, so under one minute
                        // gives 1 and scheduleValviRo still sets a timer or alarm.
                        val delayInMinutes =
                            TimeUnit.MILLISECONDS.toMinutes(restartingTimestamp - currentTimestamp + TimeUnit.MINUTES.toMillis(1) - 1).toInt()
                        // Example: 90,000 ms left gives (90,000 + 59,999) / 60,000 = 2 minutes,
                        // and exactly 120,000 ms also gives 2.
                        Logger.i(
                            Pair.create("ValviRoManager", "handleAppRestarted"),
                            "LONE_WORKER",
                            "Schedule ValviRoManager for $delayInMinutes"
                        )
                        scheduleValviRo(delayInMinutes, context)
                    } else {
                        // A restart time already passed snoozes at once instead of rescheduling.
                        handleSnooze()
                    }
                }
            }
        }
    }

    /**
     * reset man down parameters and calibrate mode
     */
    fun resetDradaVoParams(context: Context) {
        Logger.i(Pair.create("ValviRoManager", "resetDradaVoParams"), "LONE_WORKER", "reset dradaVo params")
        val isValviRoAllowed = ValviRoSettings.isValviRoAllowed()
        val isDradaVoDetectionAllowed = if (!ValviRoSettings.isValviRoAllowed()) false else ValviRoSettings.isDradaVoDetectionAllowed()

        val isValviRoEnabled =
            lwManagerInstance.settingsConfig?.valviRoSettingsCallback?.isValviRoSettingsEnabled() ?: false

        // if any feature is disabled : do not reset DradaVo parameters
        if (!isValviRoAllowed || !isDradaVoDetectionAllowed || !isValviRoEnabled) {
            Logger.i(
                Pair.create("ValviRoManager", "resetDradaVoParams"),
                "LONE_WORKER",
                "ignore reset dradaVo params, because DradaVo feature is disabled"
            )
            return
        }

        // Without a detector nothing happens. If calibration has not started, monitoring is
        // started afresh when sensors are available. Otherwise the detection flags are cleared and
        // pre-calibration runs again without forcing calibration.
        if (dradaVoDetector != null) {
            if (!dradaVoDetector!!.calibrationStarted) {
                if (SensorAvailability.isAllSensorsAvailable(context)) {
                    startDradaVoMonitoring(
                        context,
                        true,
                        false
                    )
                } else {
                    Logger.i(
                        Pair.create("ValviRoManager", "resetDradaVoParams"),
                        "LONE_WORKER|MAN_DOWN",
                        " sensors are not available"
                    )
                }
            } else {
                // The flags are cleared before handlePreCalibration, so it starts with no alert
                // pending, nothing detected and the sensors marked unregistered.
                dradaVoDetector!!.orientation = -1
                dradaVoDetector!!.alertPending = false
                dradaVoDetector!!.dradaVoDetected = false
                dradaVoDetector!!.sensorsRegistered = false

                dradaVoDetector!!.handlePreCalibration(false)
            }
        }
    }

    /**
     * Stops in this order: state and allowance, then the schedule timer or alarm, the detector,
     * DradaVoManager's timer, the listeners, the emergency geolocation mode and positive security.
     * The stored restarting time and the pending man down alert timer are not touched here.
     */
    fun stopValviRo(context: Context) {
        Logger.i(Pair.create("ValviRoManager", "stopValviRo"), "LONE_WORKER", "stop lone worker service ")
        valviRoState = STOP
        dradaVoAllowed = false

        // Cancels by API level, matching how scheduleValviRo set the restart. Below S the alarm
        // cancel runs even when nothing was scheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Logger.i(Pair.create("ValviRoScheduler", "cancel"), "LONE_WORKER_SNOOZE", "Cancel Timer ")
            scheduleTimer?.cancel()
            scheduleTimer = null
        } else {
            Logger.i(Pair.create("ValviRoScheduler", "cancel"), "LONE_WORKER_SNOOZE", "Cancel AlarmManager ")
            ValviRoAlarmReceiver().cancelAlarm(SdkEnvironment.sdkState.context)
        }

        if (dradaVoDetector != null) {
            dradaVoDetector!!.unregisterScreenStatusReceiver()
            dradaVoDetector!!.stopMonitoring()
            dradaVoDetector = null
        }

        DradaVoManager.getInstance().resetTimer()

        for (callback in InternalValviRoManager.getInstance().dradaVoCallbacks) {
            callback.dradaVoServiceStopped()
        }

        // Emergency geolocation mode is turned off with the caller's context.
        GeolocationManager.instance
        GeolocationManager.enableGeolocationEmergencyMode(context, false)
        PositiveSecurityManager.getInstance().stop()
        val callbackList = InternalValviRoManager.getInstance().dradaVoCallbacks
        for (callback in callbackList) {
            callback.dradaVoServiceStopped()
        }
    }

    /**
     * stop dradaVo emergency alert
     *
     * @param context : application context
     */
    fun stopDradaVoEmergencyTimer(context: Context) {
        // Cancels whichever mechanism startDradaVoEmergencyPendingTimeout used: the timer when the
        // field is set, otherwise the alarm.
        Logger.d(
            Pair.create("ValviRoManager", "stopDradaVoEmergencyTimer"),
            "LONE_WORKER",
            "Stopping DradaVoEmergencyPendingModeValidity TimeOut..."
        )

        if (dradaVoTimer != null) {
            Logger.d(
                Pair.create("ValviRoManager", "stopEmergencyAlertTimer"),
                "LONE_WORKER",
                "EmergencyAlertPendingModeValidityTimer is not null -> cancel timer"
            )
            // cancel stops future runs, and purge removes the cancelled task from the timer queue.
            dradaVoTimer!!.cancel()
            dradaVoTimer!!.purge()
            dradaVoTimer = null
        } else {
            Logger.d(
                Pair.create("ValviRoManager", "stopEmergencyAlertTimer"),
                "LONE_WORKER",
                "EmergencyAlertPendingModeValidityTimer is null -> cancel alarm"
            )
            // cancel alarm & pending intent
            val alarmIntent = Intent(context, EmergencyAlertReceiver::class.java)
            alarmIntent.putExtra("man_down_emergency_extra", true)
            // Request code 1872 and the receiver match the scheduling side, so the lookup finds
            // the same PendingIntent. With FLAG_UPDATE_CURRENT the lookup also rewrites its extras
            // before the cancel.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                1872,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val alarmManager =
                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            alarmManager?.cancel(pendingIntent)
        }

        Logger.d(Pair.create("ValviRoManager", "stopEmergencyAlertTimer"), "LONE_WORKER", "release wakeLock")
        // The release runs on both paths, also when only the alarm was used.
        WakeLockManager.getInstance(context).release(TaskType.DradaVoEmergencyAlert)
    }

    /** The man-down UI callbacks; they are registered on InternalValviRoManager. */
    val dradaVoCallbacks: HashSet<STWValviRoManager.DradaVoCallback>
        get() = InternalValviRoManager.getInstance().dradaVoCallbacks

    companion object {

        /**
         * manage all lone worker manager states
         */
        private var SCHEDULE = 3
        /**
         * Only equality with valviRoState is tested; the shown code gives the values no order.
         */
        private var START = 2
        private var STOP = 1

        /**
         * Written only by the lwManagerInstance getter, inside the class lock.
         */
        private var singleton: ValviRoManager? = null

        @JvmStatic
        val lwManagerInstance: ValviRoManager
            get() {
                // The lock makes creation lazy and single.
                synchronized(ValviRoManager::class.java) {
                    if (singleton == null) {
                        singleton = ValviRoManager()
                    }
                }
                return singleton!!
            }

        /** The same lazily made singleton, read as a property by the Kotlin callers. */
        val instance: ValviRoManager
            /**
             * The JVM name instanceValue keeps this getter from clashing with the getInstance
             * function below, which would have the same JVM signature.
             */
            @JvmName("instanceValue") get() = lwManagerInstance

        /** The same lazily made singleton, under the name the Kotlin callers use. */
        @JvmStatic
        fun getInstance(): ValviRoManager = lwManagerInstance

        /**
         * Posts a user activity event only when the SendUserActivity preference (default true) is
         * set and the persisted status is on; otherwise it only logs a warning.
         */
        @JvmStatic
        fun sendUserActivity(batteryLevel: Int, eventType: String) {
            val sendUserActivityRequestAllowed = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                .getBoolean("SendUserActivity", true)

            Logger.d(
                Pair.create("ValviRoManager", "executeUserActivityRequestApi"),
                "LONE_WORKER",
                "sendUserActivityRequestAllowed = " + sendUserActivityRequestAllowed + " - eventType = " + eventType
            )
            Logger.d(
                Pair.create("ValviRoManager", "executeUserActivityRequestApi"),
                "LONE_WORKER",
                "isValviRoStatusON = " + isValviRoStatusON()
            )
            if (sendUserActivityRequestAllowed && isValviRoStatusON()) {
                val date = Date(System.currentTimeMillis())
                val formattedDateString = DateUtil.formatIso8601Utc(date)

                val data = UserActivityData(eventType, formattedDateString, batteryLevel)

                Logger.d(Pair.create("SwBaseRequest", "execute"), "REQUEST", "RequestCode = " + 536)
                // The data is posted on the message bus under code 536, and the method returns
                // without waiting for any result.
                MessageEventBusService.getInstance().post(MessageEvent(536, data))
                return
            }
            Logger.w(
                Pair.create("ValviRoManager", "executeUserActivityRequestApi"),
                "LONE_WORKER",
                "send user activity is not allowed"
            )
        }

        @JvmStatic
        fun sendValviRoAlertOff(
            context: Context,
            emergencyThreadId: String?,
            needStartCalibration: Boolean
        ) {
            // Three early exits, each only logged: a blank id, no thread for the id, or a thread
            // with a blank group id. None of them reaches the timer stop at the end.
            if (StringUtil.isBlank(emergencyThreadId)) {
                val errorMessage = "ValviRo Alert thread id is empty"
                Logger.w(Pair.create("ValviRoManager", "sendValviRoAlertOffRequest"), "LONE_WORKER", errorMessage)
                return
            }

            val emergencyAlertThread = ThreadDataProvider.getInstance().getThreadById(emergencyThreadId)
            if (emergencyAlertThread == null) {
                val errorMessage = "ValviRo thread id is null"
                Logger.w(Pair.create("ValviRoManager", "sendValviRoAlertOffRequest"), "LONE_WORKER", errorMessage)
                return
            }

            Logger.d(
                Pair.create("ValviRoManager", "sendValviRoAlertOffRequest"),
                "LONE_WORKER",
                "send Emergency Alert Off in related thread with emergencyThreadId = $emergencyThreadId"
            )
            val alertThreadType = emergencyAlertThread.alertType
            Logger.d(
                Pair.create("ValviRoManager", "sendValviRoAlertOffRequest"),
                "LONE_WORKER",
                "send Emergency Alert Off in related thread with alertThreadType = $alertThreadType"
            )

            // Thread alert type 2 selects "dradavo" and any other value "emergencyalert". Only
            // "dradavo" clears the man down state further down.
            val alertType = if (alertThreadType == 2) "dradavo" else "emergencyalert"
            val alerterNumber = emergencyAlertThread.alerterNumber
            if (StringUtil.isBlank(emergencyAlertThread.groupId)) {
                val errorMessage = "lone worker related groupId is empty"
                Logger.w(Pair.create("ValviRoManager", "sendValviRoAlertOffRequest"), "LONE_WORKER", errorMessage)
                return
            }

            // recipientIds is split on single spaces; a null value passes null on to
            // getOrCreatePhonesByNumbers.
            val allRelatedNumbers = emergencyAlertThread.recipientIds?.let {
                StringUtil.splitToList(
                    it,
                    " "
                )
            }
            var phones: List<com.dormeren.smartms.lib.core.data.item.PhoneItem>? =
                PhoneDataProvider.getInstance().getOrCreatePhonesByNumbers(context, allRelatedNumbers)

            // Group recipients come from groupContactIds; a null value leaves the group list empty
            // below.
            val groupsDealWith = emergencyAlertThread.groupContactIds?.let {
                CommonUtil.getContactItems(context, it)
            }

            val myPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)

            Logger.d(
                Pair.create("ValviRoManager", "sendValviRoAlertOffRequest"),
                "LONE_WORKER",
                "Remove my phone number from recipients"
            )
            // The account's own international number is removed, so the request is not addressed
            // to it.
            if (myPhone != null && myPhone.internationalNumber != null) {
                phones = RecipientUtil.removePhoneItemsByNumber(myPhone.internationalNumber, phones)
            }

            // Used as the local date of the stored service message.
            val creationDate = System.currentTimeMillis()
            // The thread is read again by id so that the state check below uses a fresh read.
            val currentThread = ThreadDataProvider.getInstance().getThreadById(emergencyAlertThread.id)
            // State 4 is the value this method writes below. A thread already at 4 gets no second
            // message or request, though the timer stop at the end still runs.
            if (currentThread != null && currentThread.emergencyAlertState == 4L) {
                val errorMessage = "Ignore send lone worker alert OFF, since the emergency alert related thread is already OFF"
                Logger.w(Pair.create("ValviRoManager", "sendValviRoAlertOff"), "LONE_WORKER", errorMessage)
            } else {
                val groupId = emergencyAlertThread.groupId

                // Phones without an international number are dropped. The list holds single
                // recipients first, then groups.
                val singleRecipients = phones?.mapNotNull { phone ->
                    phone.internationalNumber?.let { STWRecipientSingle(it, phone.fqdn) }
                } ?: emptyList()
                val groupRecipients = groupsDealWith?.map { contact ->
                    STWRecipientGroup(contact.groupId, contact.groupName)
                } ?: emptyList()
                val recipients = ArrayList(singleRecipients + groupRecipients)

                val request = EmergencyAlertOffSipRequest(context, groupId, recipients, alertType, alerterNumber)

                val multiOperationCallback = MultiOperationCallback(2, context, emergencyAlertThread)

                if (currentThread != null && currentThread.emergencyAlertState == 4L) {
                    val errorMessage = "Ignore send lone worker alert OFF, since the lone worker alert related thread is already OFF"
                    Logger.w(Pair.create("ValviRoManager", "sendValviRoAlertOff"), "LONE_WORKER", errorMessage)
                } else {
                    // update thread emergency status
                    val contentValues = ContentValues()
                    // The thread is marked with state 4 before the message is stored and the
                    // request is queued, so a repeated call after this point takes the ignore
                    // branch.
                    contentValues.put("emergency_alert_state", 4)
                    val threadDataProvider = ThreadDataProvider.getInstance()
                    val sdkState = SdkEnvironment.sdkState
                    threadDataProvider.updateThread(sdkState.context, emergencyAlertThread, contentValues)

                    var serverDate = System.currentTimeMillis().toString()
                    // If parsing Date().toString() yields null, serverDate keeps the current
                    // milliseconds. Either branch leaves a millisecond count as text.
                    val parsedDate: Date? = DateUtil.parseDate(Date().toString())

                    if (parsedDate != null) {
                        serverDate = parsedDate.time.toString()
                    }

                    // add message to database as a service message after sending alert Off
                    val message = ServiceMessage()
                    if (null != emergencyAlertThread.id) {
                        message._setThreadId(emergencyAlertThread.id)
                    }
                    message._setLocalDate(
                        if (creationDate != 0L) creationDate.toString() else System.currentTimeMillis().toString()
                    )
                    message._setServerDate(serverDate)
                    message._setBoxType(2)
                    message._setRead(true)
                    message._setMessageType(21)
                    message._setEmergencyAlertLevel(emergencyAlertThread.emergencyAlertLevel)

                    Logger.d(Pair.create("ValviRoManager", "sendValviRoAlertOff"), "LONE_WORKER", "alertType = $alertType")

                    message._setSenderNumber(AccountManager.instance.getUserName(context))

                    // message.id is read only after addMessage; if it is still null, the two
                    // events below are skipped.
                    MessageDataProvider.getInstance().addMessage(sdkState.context, message)

                    if ("dradavo" == alertType) {
                        val dradaVoEmergencyCurrentThreadId = ValviRoSettings.getDradaVoEmergencyCurrentThreadId()
                        Logger.d(
                            Pair.create("ValviRoManager", "sendValviRoAlertOff"),
                            "LONE_WORKER",
                            "currentThreadId = $dradaVoEmergencyCurrentThreadId"
                        )

                        // Only when the stored current man down id equals this thread. Closing
                        // another thread leaves the stored id and DradaVoManager alone.
                        if (!StringUtil.isBlank(dradaVoEmergencyCurrentThreadId) && dradaVoEmergencyCurrentThreadId == emergencyAlertThread.id) {
                            // Clearing the id first means later calls to startDradaVoMonitoring
                            // see no active man down and may start monitoring again.
                            ValviRoSettings.setDradaVoEmergencyCurrentThreadId("")
                            DradaVoManager.getInstance().handleStopAlert(context, needStartCalibration)
                            // The timer is stopped here with the SDK context, and once more at the
                            // end of the method with the caller's context.
                            lwManagerInstance.stopDradaVoEmergencyTimer(SdkEnvironment.sdkState.context)
                        }
                    }

                    val uiCallbacks = InternalValviRoManager.getInstance().dradaVoCallbacks
                    if (message.id != null) {
                        val dispatcher = valviro.ValviRoAccessController.instance
                        // Both event types carry the message id converted to Int and the same
                        // status text.
                        dispatcher.dispatch(DradaVoEvents.DradaVoAlertOffStatus(message.id.toInt(), "man.down.alert.off.status.received"))
                        dispatcher.dispatch(ValviRoProtectionEvent.DradaVoAlertOffStatus(message.id.toInt(), "man.down.alert.off.status.received"))
                    }

                    // UI callbacks receive the stored message after the events are dispatched.
                    for (callback in uiCallbacks) {
                        callback.onDradaVoAlertOffReceived(message)
                    }

                    // The SIP request is queued last, after the thread update, the stored message
                    // and the UI calls, and nothing here undoes those if the request later fails.
                    val responseResolver = ResponseResolver(0)
                    val requestContext = RequestContext(request, multiOperationCallback, responseResolver)
                    // userData carries the group id, already checked to be non-blank above.
                    if (null != emergencyAlertThread.groupId) {
                        request.userData = emergencyAlertThread.groupId
                    }
                    // execute request.
                    SipManager.getInstance().addRequest(requestContext)
                }
            }

            // Runs for every thread that passed the early checks, including one already at state
            // 4.
            lwManagerInstance.stopDradaVoEmergencyTimer(context)
        }

        /**
         * return true if lone worker status is on
         *
         * @return : lone worker status
         */
        @JvmStatic
        fun isValviRoStatusON(): Boolean {
            // Reads the persisted status rather than valviRoState; only the value 1 counts as on.
            return (ValviRoSettings.getValviRoStatus() == 1L)
        }
    }
}
