/*
 * Runs a repeated probe-call scenario by collecting call events from the call manager, counting
 * each outcome and scheduling the next call on a java.util.Timer. Each outcome goes through a
 * mutex-guarded counter update that saves the count to the settings store and then appends an
 * entry to the report. When the attempt count reaches the configured total, the summary is sent
 * and the aborting flag is set. While that flag is set, or while no destination is set,
 * scheduleCall routes to abort instead. abort either counts an active call as aborted, or cancels
 * every timer and stops the call and its sound.
 */
package app.continuation2

import kotlinx.coroutines.SupervisorJob
import app.call.ambient.TaggedAction
import app.probe.CallState
import app.state.StateSingletons
import app.probe.ProbeCallManager
import app.location2.LocationHolder
import app.probe2.CallReportStatus
import app.probe2.ProbeReportManager
import app.probe3.ProbeKeys
import app.probe3.SettingsRepository
import sound.ProbeSoundPlayer
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ui.seekbar.DurationFormatter
import java.util.Timer
import java.util.TimerTask

class ProbeScenarioManager(private val context: Context) {
    /**
     * Counts recorded outcomes of any status. While it is 0, scheduleCall starts the call with no
     * delay.
     */
    private var attemptNumber = 0
    private var successfulCalls = 0
    private var failedCalls = 0
    private var abortedCalls = 0
    private var executedCalls = 0
    /**
     * Serializes the three increment methods so that counters, saved values and report entries
     * from concurrent coroutines do not interleave. recordCallResult runs while this lock is held.
     */
    private val resultMutex = Mutex()
    private var callTimerTask: TimerTask? = null
    var pollTask: TimerTask? = null
    var hangUpTask: TimerTask? = null
    var destination: String? = null
    internal var note: String? = null
    /**
     * Once true, the next scheduleCall calls abort rather than starting a call. It is set by abort
     * for an active call and by recordCallResult after the last attempt.
     */
    private var aborting = false
    // How long the floor is held (takeFloorPeriod) and waited for (waitFloorPeriod), in ms; the
    // scenario start sets both.
    var attemptDelay = 2000L
    var ringDelay = 2000L
    /**
     * Delay in ms before every call after the first one.
     */
    var waitCallPeriod = 1000L

    /**
     * Event collector for call finished events.
     */
    val callSink by lazy {
        // Runs on the coroutine that collects eventsFlow, so success and fail handling complete
        // one event at a time. abort is not suspending and launches its own coroutine.
        FlowCollector<StateSingletons> { event ->
            when (event) {
                StateSingletons.abortEvent -> abort()
                StateSingletons.successEvent -> successCallAndSchedule()
                StateSingletons.failEvent -> failCallAndSchedule()
                else -> Unit
            }
        }
    }
    internal val callManager = ProbeCallManager(context)
    private val reportManager = ProbeReportManager(context)
    internal val statsStore = SettingsRepository.instance()
    /**
     * Created eagerly. cancelAllTasks sets these timers to null, and only callTimer is replaced
     * again, by scheduleCall through createTimer.
     */
    private var callTimer: Timer? = Timer()
    val mainHandler = Handler(Looper.getMainLooper())
    var retryTimer: Timer? = Timer()
    var hangUpTimer: Timer? = Timer()
    val scope = CoroutineScope(Dispatchers.Default)

    init {
        // Collection starts on construction. Because a Job is passed to launch, the SupervisorJob
        // becomes this coroutine's parent instead of the scope's job.
        scope.launch(SupervisorJob()) {
            callManager.eventsFlow.collect(callSink)
        }
    }

    private suspend fun incrementAbortedCalls() = resultMutex.withLock {
        abortedCalls += 1
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbeScenarioManager", "incrementAbortedCalls"), "PROBE",
            "abortedCalls = $abortedCalls"
        )
        statsStore.putInt(ProbeKeys.aborted, abortedCalls)
        // Called while still holding the lock, so the end-of-scenario check sees counts that
        // include this outcome.
        recordCallResult(CallReportStatus.ABORTED)
    }

    /**
     * Records the final status code of the call into [reportManager].
     */
    private suspend fun recordCallResult(callStatus: CallReportStatus) {
        // With a total of 10, the tenth outcome of any status makes attemptNumber 10 and triggers
        // the summary below.
        executedCalls++
        attemptNumber++
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbeScenarioManager", "incrementExecutedCalls"), "PROBE",
            "executedCalls = $executedCalls, attemptNumber = $attemptNumber"
        )
        statsStore.putInt(ProbeKeys.executed, executedCalls)
        // Latitude, longitude and address strings. When both coordinates are empty there is no
        // location fix.
        val (latitude, longitude, address) = LocationHolder.location
        val timestamp = System.currentTimeMillis()
        val totalAttempts =
            MainApplication.context.resources.getInteger(R.integer.com_horcrux_probe_executed_calls_number)

        with(reportManager.report) {
            append("Attempt number : $attemptNumber/$totalAttempts \n")
            // Only when both coordinates are empty is N/A written. If just one is empty, the line
            // still prints, for example "Geoloc : 48.8/".
            if (latitude.isEmpty() && longitude.isEmpty()) {
                append("Geoloc : N/A \n")
            } else {
                append("Geoloc : $latitude/$longitude \n")
                address.takeIf { it.isNotBlank() }?.let {
                    append("Address : $it \n")
                }
            }
            append("Status : ${callStatus.value} \n")
            append("Timestamp : ${DurationFormatter.formatTimestamp(timestamp)} \n")
            append("---------------------------------------------------------- \n")
        }
        // Reset location
        LocationHolder.locationFlow.value = Triple("", "", "")
        LocationHolder.location = Triple("", "", "")

        // End of scenario
        if (attemptNumber == totalAttempts) {
            reportManager.sendSummary(
                failedCalls,
                abortedCalls,
                successfulCalls,
                executedCalls
            )
            // Makes the scheduleCall that follows in the calling method route to abort instead of
            // starting another call.
            aborting = true
        }

    }

    private suspend fun incrementFailedCalls() = resultMutex.withLock {
        failedCalls += 1
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbeScenarioManager", "incrementFailedCalls"), "PROBE",
            "failedCalls = $failedCalls"
        )
        statsStore.putInt(ProbeKeys.failed, failedCalls)
        recordCallResult(CallReportStatus.FAILED)
    }

    private suspend fun incrementSuccessCalls() = resultMutex.withLock {
        successfulCalls += 1
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbeScenarioManager", "incrementSuccessCalls"), "PROBE",
            "successfulCalls = $successfulCalls"
        )
        statsStore.putInt(ProbeKeys.successful, successfulCalls)
        recordCallResult(CallReportStatus.PASSED)
    }

    /**
     * Stops the current call and schedule a new the call.
     */
    internal suspend fun failCallAndSchedule() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbeScenarioManager", "failCallAndSchedule"), "PROBE",
            "failCallAndSchedule: failedCalls = $failedCalls"
        )
        // Counting runs before scheduleCall, so a last attempt has already set aborting when
        // scheduleCall checks it.
        incrementFailedCalls()
        stopCall()
        scheduleCall()
    }

    /**
     * Count the successful call results and schedule a new call when needed.
     */
    suspend fun successCallAndSchedule() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbeScenarioManager", "successCallAndSchedule"), "PROBE",
            "successCallAndSchedule: successfulCalls = $successfulCalls"
        )
        incrementSuccessCalls()
        stopCall()
        scheduleCall()
    }

    /**
     * Counts the aborted call results and schedule a new call when needed.
     */
    suspend fun abortCallAndSchedule() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbeScenarioManager", "abortCallAndSchedule"), "PROBE",
            "abortCallAndSchedule: abortedCalls = $abortedCalls"
        )
        incrementAbortedCalls()
        stopCall()
        scheduleCall()
    }

    /**
     * Abort the call right now.
     */
    private fun abort() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbeScenarioManager", "abort"), "PROBE",
            "abort called: callState = ${callManager.state}"
        )

        // A call that is neither ended nor scheduled is counted as aborted. aborting is set before
        // launching, so the scheduleCall inside abortCallAndSchedule calls abort again instead of
        // starting a call.
        if (callManager.state != CallState.CALL_ENDED && callManager.state != CallState.CALL_SCHEDULED) {
            aborting = true
            scope.launch {
                abortCallAndSchedule()
            }

        } else {
            val timestamp = System.currentTimeMillis()
            STWLoggerHelper.LOGGER.d(
                Pair.create("ProbeScenarioManager", "abort"), "PROBE",
                "update end time to ${DurationFormatter.formatTimestamp(timestamp)}"
            )
            // The timestamp is captured before launch, and the end time is saved asynchronously on
            // the scope.
            scope.launch {
                statsStore.putLong(ProbeKeys.endTime, timestamp)
            }
            STWLoggerHelper.LOGGER.d(
                Pair.create("ProbeScenarioManager", "abort"), "PROBE",
                "cancel all tasks & timers"
            )
            // Leaves every timer null. Later, only callTimer can be recreated, by scheduleCall
            // through createTimer.
            cancelAllTasks()
            stopCall()
            ProbeSoundPlayer.stopSound()
        }
    }

    /**
     * Cancels all [TimerTask].
     */
    private fun cancelAllTasks() {
        STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "cancelAllTasks"), "PROBE", "cancelAllTasks")
        callTimerTask?.cancel()
        pollTask?.cancel()
        hangUpTask?.cancel()
        callTimer?.run {
            cancel()
            purge()
        }
        retryTimer?.run {
            cancel()
            purge()
        }
        hangUpTimer?.run {
            cancel()
            purge()
        }
        callTimerTask = null
        pollTask = null
        hangUpTask = null
        callTimer = null
        retryTimer = null
        hangUpTimer = null
    }

    /**
     * Cancels the given timer and task and returns a new timer with a task running [action].
     */
    internal fun createTimer(timer: Timer?, task: TimerTask?, action: () -> Unit): Pair<Timer, TimerTask> {
        // The old timer is cancelled and purged, its task is cancelled, and a fresh Timer is
        // returned, because a cancelled Timer cannot be scheduled again.
        timer?.cancel()
        timer?.purge()
        task?.cancel()
        // The returned task only forwards to action, which then runs on the new Timer's own
        // thread.
        return Pair<Timer, TimerTask>(Timer(), object : TimerTask() {
            override fun run() {
                action()
            }
        })
    }

    /**
     * Schedules a call task on the [callTimer], immediately for the first attempt
     * and after the [waitCallPeriod] otherwise.
     */
    fun scheduleCall() {
        // Every path through this let block returns Unit, so the elvis abort runs only when
        // destination is null.
        destination?.let {
            if (aborting) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProbeScenarioManager", "scheduleCall"), "PROBE",
                    " Need To Stop: abort scenario"
                )
                abort()
                return
            }
            STWLoggerHelper.LOGGER.d(
                Pair.create("ProbeScenarioManager", "scheduleCall"), "PROBE",
                "ScheduleCall with waitCallPeriod = $waitCallPeriod"
            )
            callManager.run {
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeCallManager", "scheduleCall"), "PROBE", "Scheduling Call")
                state = CallState.CALL_SCHEDULED
            }

            STWLoggerHelper.LOGGER.d(
                Pair.create("ProbeScenarioManager", "scheduleCall"), "PROBE",
                "scheduleCall : start timer callTimerTask"
            )

            // Here it is the destination from the enclosing let, captured when this call is
            // scheduled.
            val timerPair = createTimer(callTimer, callTimerTask) { TaggedAction(3, this, it)() }
            val timer = timerPair.first
            callTimer = timer
            val task = timerPair.second
            callTimerTask = task
            // The first attempt starts at once, and later attempts wait waitCallPeriod, 1000 ms by
            // default.
            if (attemptNumber == 0) {
                timer?.schedule(task, 0L)
            } else {
                timer?.schedule(task, waitCallPeriod)
            }
        } ?: abort()
    }

    /**
     * Stops the call of the [callManager].
     */
    private fun stopCall() {
        STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "stopCall"), "PROBE", "Stopping call")
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbeScenarioManager", "stopHangUpTimer"), "PROBE",
            "stop timer hangUpTimer"
        )
        // Only the hang-up timer and task are cleared here. callTimer, retryTimer and pollTask are
        // left as they are.
        hangUpTimer?.run {
            cancel()
            purge()
        }
        hangUpTimer = null
        hangUpTask?.cancel()
        hangUpTask = null
        callManager.stopCall()
        ProbeSoundPlayer.pauseSound()
    }


}
