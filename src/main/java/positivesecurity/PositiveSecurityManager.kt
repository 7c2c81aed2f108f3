package positivesecurity

import android.os.Handler
import android.os.Looper
import android.util.Pair
import app.task.AppTaskDispatcher
import com.dormeren.smartms.lib.core.data.sync.item.ValviRoSettings
import com.dormeren.smartms.lib.logger.Logger
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Positive security of the lone worker: while it runs, a lost server connection that is not back
 * within the profile's notification timeout (minutes, "lw_notificationtimeout") raises the
 * connection-lost alarm (TaskDispatcher kind 20: the positive security callbacks and the
 * PositiveSecurityAlarmTriggered user activity).
 */
class PositiveSecurityManager {

    /** A connection loss was seen since the manager started. */
    @JvmField
    var connectionLost: Boolean = false

    /** When the connection was lost, or null. */
    @JvmField
    var lastConnectionLostTime: Date? = null

    /** The alarm already went off for the current loss. */
    var isConnectionLostDetected: Boolean = false

    /** The last check of the connection. */
    var lastCheckDate: Date? = null

    /** The pending alarm of the current loss, or null. */
    var connectionLostTask: Runnable? = null

    private var started = false
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Called when the server connection closes: the first check of a loss records it and arms the
     * alarm for the notification timeout.
     */
    fun checkSecurity() {
        val now = Date()
        Logger.d(Pair.create("PositiveSecurityManager", "checkSecurity"), "LONE_WORKER|POSITIVE_SECURITY",
            "check security : started = $started, connectionLostTask = $connectionLostTask")
        lastCheckDate = now
        if (!started || connectionLostTask != null) {
            return
        }
        connectionLost = true
        lastConnectionLostTime = now
        val task = AppTaskDispatcher(this, 20)
        connectionLostTask = task
        handler.postDelayed(task, TimeUnit.MINUTES.toMillis(ValviRoSettings.getNotificationTimeout().toLong()))
    }

    /** Stops watching: a pending alarm is dropped and the loss state cleared. */
    fun stop() {
        Logger.i(Pair.create("PositiveSecurityManager", "stop"), "LONE_WORKER|POSITIVE_SECURITY", "stop positive security")
        started = false
        reset()
    }

    private fun reset() {
        connectionLostTask?.let { handler.removeCallbacks(it) }
        connectionLostTask = null
        connectionLost = false
        isConnectionLostDetected = false
    }

    companion object {
        @Volatile
        private var instance: PositiveSecurityManager? = null

        @JvmStatic
        fun getInstance(): PositiveSecurityManager =
            instance ?: synchronized(this) { instance ?: PositiveSecurityManager().also { instance = it } }

        /** Starts (or restarts) watching the connection from now. */
        @JvmStatic
        fun start() {
            val manager = getInstance()
            Logger.i(Pair.create("PositiveSecurityManager", "start"), "LONE_WORKER|POSITIVE_SECURITY", "start positive security")
            manager.reset()
            manager.lastCheckDate = Date()
            manager.started = true
        }
    }
}
