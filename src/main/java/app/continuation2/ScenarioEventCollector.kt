/*
 * Handles each ScenarioEvent from the call manager's event flow by comparing it with the singleton
 * events in StateSingletons. Abort, fail and success events go straight to the scenario's own
 * handlers. Floor and hang-up events store the timer and task pair returned by createTimer, then
 * schedule it; when it fires, ScenarioTaskCallback posts a ScenarioRunnable to the main thread.
 * Take-floor and release-floor share retryTimer and pollTask, while hang-up uses hangUpTimer and
 * hangUpTask. An event that matches no singleton throws, which ends the collect call in
 * EventCollectorJob.
 */
package app.continuation2

import app.state.ScenarioEvent
import app.state.StateSingletons
import sound.ProbeSoundPlayer
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.FlowCollector

class ScenarioEventCollector(private val scenario: ProbeScenarioManager) : FlowCollector<ScenarioEvent> {
    override suspend fun emit(event: ScenarioEvent): Unit {
        when {
            event == StateSingletons.abortEvent -> {
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "scenarioEvent"), "PROBE", "AbortEvent")
                scenario.abortCallAndSchedule()
            }
            event == StateSingletons.failEvent -> {
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "scenarioEvent"), "PROBE", "FailEvent")
                scenario.failCallAndSchedule()
            }
            event == StateSingletons.releaseFloorEvent -> {
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "scenarioEvent"), "PROBE", "ReleaseFloorEvent")
                // Sound starts here, and ScenarioRunnable kind 0 pauses it when the release timer
                // fires, so it plays for about attemptDelay milliseconds.
                ProbeSoundPlayer.playSound()
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "scheduleReleaseFloor"), "PROBE", "scheduleReleaseFloor")
                // Callback case 2 posts ScenarioRunnable kind 0, which releases the media burst;
                // the case and kind numbers differ, so change both mappings together.
                val timerUpdate = scenario.createTimer(scenario.retryTimer, scenario.pollTask) { ScenarioTaskCallback(scenario, 2)() }
                scenario.retryTimer = timerUpdate.first
                scenario.pollTask = timerUpdate.second
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "scheduleReleaseFloor"), "PROBE", "start timer floorTimerTask")
                // Nothing is scheduled when retryTimer is null.
                scenario.retryTimer?.schedule(scenario.pollTask, scenario.attemptDelay)
            }
            event == StateSingletons.scheduleHangupEvent -> {
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "scenarioEvent"), "PROBE", "ScheduleHangupEvent")
                // The hang-up delay in milliseconds is computed once here (callback case 0).
                val value = ScenarioTaskCallback(scenario, 0)() as Long
                // With attemptDelay 3000, waitCallPeriod 10000 and ringDelay 2000, the delay is
                // 2*3000 + 10000 + 2000 + 5000 = 23000 ms.
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "scheduleHangUp"), "PROBE", "scheduleHangUp with hangupDuration :$value")
                // Case 3 falls to the callback's else branch, which posts ScenarioRunnable kind 2,
                // and that kind launches HangUpJob.
                val timerUpdate = scenario.createTimer(scenario.hangUpTimer, scenario.hangUpTask) { ScenarioTaskCallback(scenario, 3)() }
                scenario.hangUpTimer = timerUpdate.first
                scenario.hangUpTask = timerUpdate.second
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "scheduleHangUp"), "PROBE", "start timer hangUpTimer")
                scenario.hangUpTimer?.schedule(scenario.hangUpTask, value)
            }
            event == StateSingletons.successEvent -> {
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "scenarioEvent"), "PROBE", "SuccessEvent")
                scenario.successCallAndSchedule()
            }
            event == StateSingletons.takeFloorEvent -> {
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "scenarioEvent"), "PROBE", "TakeFloorEvent")
                val waitFloorDelay = scenario.ringDelay
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "scheduleTakeFloor"), "PROBE", "scheduleTakeFloor : with waitFloorPeriod : $waitFloorDelay")
                // Case 1 posts ScenarioRunnable kind 1, which requests the media burst and clears
                // probeActive after ringDelay has passed.
                val timerUpdate = scenario.createTimer(scenario.retryTimer, scenario.pollTask) { ScenarioTaskCallback(scenario, 1)() }
                scenario.retryTimer = timerUpdate.first
                scenario.pollTask = timerUpdate.second
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "scheduleTakeFloor"), "PROBE", "scheduleTakeFloor : start timer floorTimerTask")
                scenario.retryTimer?.schedule(scenario.pollTask, waitFloorDelay)
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
