/*
 * Starts a probe scenario from stored settings. It stops the service if no destination is stored
 * and does nothing if a scenario manager is already attached. Otherwise it resets the run
 * counters, marks the state ONGOING, configures a ProbeScenarioManager, prepares the shared sound
 * player and schedules the first call. It then turns the repository state flow into a StateFlow in
 * the caller's scope and launches a watcher on it. The watcher is launched only after the
 * StateFlow holder has been filled.
 */
package probetest.scenario.coroutines

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.R
import app.probetest.ProbeTestForegroundService
import app.status.ConversationStatus
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.continuation2.ProbeScenarioManager
import app.continuation2.StartTimeJob
import app.probe3.ProbeKeys
import sound.ProbeSoundPlayer
import app.util.PreparedListener

/**
 * coroutine that starts and launches the scenario
 */
class StartScenarioCoroutine(private val service: ProbeTestForegroundService) {

    /**
     * collectorScope hosts both the StateFlow sharing and the watcher coroutine, so cancelling it
     * stops both.
     */
    suspend operator fun invoke(collectorScope: CoroutineScope) {
        val settingsRepository = service.settingsRepository
        val msisdn: String = settingsRepository.getString(ProbeKeys.destination, "")
        val note: String = settingsRepository.getString(ProbeKeys.destinationFqdn, "")
        // A blank destination clears any attached manager and stops the service before any stored
        // counter is touched.
        if (msisdn.isBlank()) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("ProbeTestForegroundService", "startScenario"),
                "PROBE",
                "destination is null"

            )
           service.scenarioManager = null
            service.stopSelf()
            return
        }
        val currentScenarioManager: ProbeScenarioManager? = service.scenarioManager
        // A non-null manager means a run is already active, so the stored counters and state are
        // left as they are.
        if (currentScenarioManager != null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "ProbeTestForegroundService",
                    "startScenario"
                ),
                "PROBE",
                "scenario is already started"

            )
            return
        }
        // Stored durations are whole units, seconds here and minutes for waitCallPeriod, and are
        // converted to milliseconds below.
        val takeFloorPeriod: Int = settingsRepository.getInt(ProbeKeys.takeFloorDuration, 2)
        val waitFloorPeriod: Int = settingsRepository.getInt(ProbeKeys.waitFloorDuration, 2)

        val waitCallPeriod: Int = settingsRepository.getInt(ProbeKeys.waitCallDuration, 15)


        // Counters and start time are reset before the state becomes ONGOING.
        settingsRepository.putLong(ProbeKeys.startTime, 0)

        settingsRepository.putInt(ProbeKeys.executed, 0)

        settingsRepository.putInt(ProbeKeys.successful, 0)

        settingsRepository.putInt(ProbeKeys.failed, 0)

        settingsRepository.putInt(ProbeKeys.aborted, 0)

        settingsRepository.saveState(ConversationStatus.ONGOING)

        
        // A mutable holder is handed to the watcher; its element is set before the watcher is
        // launched.
        val flowRe = Ref.ObjectRef<StateFlow<ConversationStatus>>()
        val context = service.applicationContext
        val scenarioManager = ProbeScenarioManager(context)
        scenarioManager.destination = msisdn
        scenarioManager.note = if (note.isBlank()) null else note
        // With the default of 2, the delay is 2 * 1000 = 2000 ms.
        scenarioManager.attemptDelay = takeFloorPeriod * 1000L
        scenarioManager.ringDelay = waitFloorPeriod * 1000L
        // With the default of 15, the period is 15 * 60 * 1000 = 900000 ms.
        scenarioManager.waitCallPeriod = waitCallPeriod * 60 * 1000L
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbeScenarioManager", "start"),
            "PROBE",
            "start scenario with msisdn = " + scenarioManager.destination + ", takeFloorPeriod = " + scenarioManager.attemptDelay + ", waitFloorPeriod = " + scenarioManager.ringDelay + " , waitCallPeriod = " + scenarioManager.waitCallPeriod
        )
        scenarioManager.scope.launch { StartTimeJob(scenarioManager)(this) }
        val soundPlayer = MediaPlayer()
        soundPlayer.setAudioAttributes(
            AudioAttributes
                .Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
        )
        soundPlayer.setOnPreparedListener(PreparedListener(1))
        // use closes the resource descriptor after setDataSource has read it; prepare then loads
        // synchronously.
        context.resources.openRawResourceFd(R.raw.mtc).use { afd ->
            soundPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        }
        soundPlayer.prepare()
        ProbeSoundPlayer.player = soundPlayer
        scenarioManager.scheduleCall()
        val settings = service.settingsRepository
        @Suppress("UNCHECKED_CAST")
        flowRe.element =
            (settings.stateFlow as Flow<ConversationStatus>).stateIn(collectorScope)
        // Assigned only after setup, so the already-started check sees a fully configured manager.
        service.scenarioManager = scenarioManager
        collectorScope.launch { ProbeStateWatchCoroutine(flowRe, service)() }


    }
}
