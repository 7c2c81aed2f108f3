/*
 * Stores the calendar's moment, in epoch milliseconds, as the probe test's alarm time.
 */
package app.probetest

import java.util.Calendar

class ProbeScheduleAction(
    val calendar: Calendar
) {
    suspend fun run(){
        ProbeTestScheduler.stateManager.saveAlarmTime(calendar.time.time)
    }
}
