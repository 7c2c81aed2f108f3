/*
 * Holds the work that ScenarioTaskCallback posts to scenario.mainHandler when a floor or hang-up
 * timer fires. It picks the action by kind: 0 releases the floor, 1 requests it, and any other
 * value hangs up.
 */
package app.continuation2

import sound.ProbeSoundPlayer
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import android.util.Pair
import kotlinx.coroutines.launch

class ScenarioRunnable(private val scenario: ProbeScenarioManager, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "scheduleReleaseFloor"), "PROBE", "end timer floorTimerTask ")
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "scheduleReleaseFloor"), "PROBE", "scheduleReleaseFloor : time to releaseMediaBurst")
                // Pauses the sound that ScenarioEventCollector started on the release-floor event,
                // ending playback together with the floor.
                ProbeSoundPlayer.pauseSound()
                scenario.callManager.pttCall?.releaseMediaBurst()
            }
            1 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "scheduleTakeFloor"), "PROBE", "scheduleTakeFloor : end timer floorTimerTask")
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "scheduleTakeFloor"), "PROBE", "scheduleTakeFloor : time to requestMediaBurst")
                // If pttCall is null, no burst is requested, but probeActive is still cleared.
                scenario.callManager.pttCall?.requestMediaBurst(null)
                scenario.callManager.probeActive = false
            }
            else -> {
                STWLoggerHelper.LOGGER.d(Pair.create("ProbeScenarioManager", "scheduleHangUp"), "PROBE", "end timer hangUpTimer")
                // run() cannot suspend, so the suspending HangUpJob is launched as a coroutine on
                // the scenario's scope.
                scenario.scope.launch { HangUpJob(scenario).invoke(this) }
            }
        }
    }
}
