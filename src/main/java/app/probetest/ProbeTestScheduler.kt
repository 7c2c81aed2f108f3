package app.probetest

import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.Manifest
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Pair
import app.probe3.SettingsRepository
import app.util.PermissionChecker
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import java.util.Timer

object ProbeTestScheduler {
    /**
     * Every probe action reads and writes through this one repository instance.
     */
    @JvmField
    val stateManager = SettingsRepository
        .getInstance()

    @JvmField
    var timer: Timer? = null
    /**
     * Scope created once with the object and shared by all probe work.
     */
    @JvmField
    val scope = CoroutineScope(Dispatchers.IO)

    val mainHandler: Handler = Handler(Looper.getMainLooper())
    fun startProbeTest(){
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbeAutomatedScenario", "startNow"),
            "PROBE",
            "start probe test"
        )
        val isRecordAudioPermissionGranted =
            PermissionChecker.checkPermission(
                MainApplication.context,
                Manifest.permission.RECORD_AUDIO
            )
        val serviceIntent =
            Intent(MainApplication.context, ProbeTestForegroundService::class.java)
        // The service is told what to do through the COMMAND extra.
        serviceIntent.putExtra("COMMAND", "START")
        // The service starts only when microphone permission is granted. Otherwise the attempt is
        // only logged, and nothing here retries it.
        if (isRecordAudioPermissionGranted) {
            ContextCompat.startForegroundService(
                MainApplication.context,
                serviceIntent
            )
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create("ProbeAutomatedScenario", "startLater"),
                "PROBE",
                "need microphone permission to start Probe Test."
            )
        }
    }

    /**
     * Stops the running probe test: the foreground service gets the STOP command (it ends the
     * scenario itself).
     */
    fun stopProbeTest() {
        STWLoggerHelper.LOGGER.d(Pair.create("ProbeAutomatedScenario", "stop"), "PROBE", "stop probe test")
        val intent = Intent(MainApplication.context, ProbeTestForegroundService::class.java)
        intent.putExtra("COMMAND", "STOP")
        ContextCompat.startForegroundService(MainApplication.context, intent)
    }

    /**
     * Cancels the scheduled start: the timer is cancelled and cleared (a later schedule creates a
     * new one), then the test is stored as ended with no alarm time, even when no timer was set.
     */
    fun cancelAlarm() {
        STWLoggerHelper.LOGGER.d(Pair.create("ProbeAutomatedScenario", "cancelAlarm"), "PROBE", "Cancel Timer ")
        timer?.let {
            it.cancel()
            it.purge()
        }
        timer = null
        scope.launch { probeEnd() }
    }
}
