package app.probetest

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.continuation2.ProbeScenarioManager
import app.probe3.SettingsRepository
import com.dormeren.smartms.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import probetest.scenario.coroutines.EndProbeCoroutine
import probetest.scenario.coroutines.StartScenarioCoroutine

/**
 * The foreground service the probe test runs in (the manifest's). The COMMAND extra says what to
 * do: "START" starts the scenario (a second start is ignored by the scenario itself), "STOP"
 * stores the end of the probe and stops the service.
 */
class ProbeTestForegroundService : Service() {

    val settingsRepository: SettingsRepository = SettingsRepository.getInstance()

    /** The running scenario, null while none runs. */
    var scenarioManager: ProbeScenarioManager? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A service started with startForegroundService must go to the foreground at once.
        startForeground(NOTIFICATION_ID, buildNotification())
        when (intent?.getStringExtra("COMMAND")) {
            "START" -> scope.launch { StartScenarioCoroutine(this@ProbeTestForegroundService)(this) }
            "STOP" -> scope.launch {
                EndProbeCoroutine(this@ProbeTestForegroundService)()
                scenarioManager = null
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun buildNotification() = run {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.app_name))
            .setOngoing(true)
            .build()
    }

    private companion object {
        const val NOTIFICATION_ID = 1946
        const val CHANNEL_ID = "PROBE_TEST_CHANNEL_ID"
    }
}
