/*
 * Plans a probe test at the given time. If the time has already passed, it is rolled to the next
 * day. Two coroutines are then launched in ProbeTestScheduler's scope to record the schedule.
 * Finally, the shared scheduler timer is replaced with a new Timer that runs ProbeTimeoutTask once
 * the delay has elapsed.
 */
package app.probe4

import android.util.Pair
import app.probetest.ProbeScheduleAction
import app.probetest.probeScheduled
import app.probetest.ProbeTestScheduler
import app.probetest.ProbeTimeoutTask
import ui.seekbar.DurationFormatter
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class StartLaterCoroutine(val testTime: Calendar) {

    fun run() {
        val logger = STWLoggerHelper.LOGGER
        logger.d(Pair.create("ProbeAutomatedScenario", "startLater"), "PROBE",
            "start time = " + DurationFormatter.formatTimestamp(testTime.time.time))

        // Only one day is added, and testTime is changed in place. For example, 08:00 with the
        // clock at 09:30 becomes 08:00 tomorrow.
        if (testTime.before(Calendar.getInstance())) {
            testTime.add(Calendar.DATE, 1)
        }

        val scope = ProbeTestScheduler.scope
        // These launches do not block, so the logging and timer setup below run while they are
        // still pending; both see the already shifted Calendar.
        scope.launch { ProbeScheduleAction(testTime).run() }
        logger.d(Pair.create("ProbeAutomatedScenario", "startLater"), "PROBE",
            "new date : " + DurationFormatter.formatTimestamp(testTime.time.time))

        scope.launch { probeScheduled() }
        logger.d(Pair.create("ProbeAutomatedScenario", "startLater"), "PROBE",
            "Enabling AlarmManager ${testTime.timeInMillis}")

        //Timer for all Android versions
        logger.d(Pair.create("ProbeAutomatedScenario", "startLater"), "PROBE",
            "plan a Timer for Android 12 and above ${testTime.timeInMillis}")

        //cancel the timer to refresh your timer
        if (ProbeTestScheduler.timer != null) {
            // Cancelling and purging the previous timer means only the newest schedule can fire
            // ProbeTimeoutTask.
            ProbeTestScheduler.timer!!.cancel()
            ProbeTestScheduler.timer!!.purge()
            ProbeTestScheduler.timer = null
        }
        ProbeTestScheduler.timer= Timer()
        val timerTask: TimerTask = ProbeTimeoutTask()
        // calculate Task Delay: delay = set time - current time
        val delay = testTime.time.time - Calendar.getInstance().time.time
        logger.d(
            Pair.create("ProbeAutomatedScenario", "setAlarmTime"), "PROBE",
            "Task Delay in milliseconds = $delay"
        )
        // Schedules a single run with no repeat period.
        ProbeTestScheduler.timer?.schedule(timerTask, delay)

    }

}
