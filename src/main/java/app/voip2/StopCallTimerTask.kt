package app.voip2

import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import java.util.TimerTask
import v4.AudioDeviceConfig

/**
 * TimerTask that invokes [callback] when it fires; with [TIMER_TYPE_END_CALL] the grace period
 * is over, so the pending stop call timer is cancelled before the call is stopped
 * */
class StopCallTimerTask(
    private val type: Int,
    private val callback: () -> Unit,
) : TimerTask() {

    /**
     * Both branches end by invoking callback; only the end-call type touches the shared timer
     * first.
     */
    override fun run() {
        when (type) {
            TIMER_TYPE_END_CALL -> {
                Logger.d(Pair.create("StopCallTimer", "endCall"), "VOIP", "grace period is reached, stop the call")
                Logger.d(Pair.create("StopCallTimer", "cancelStopCallTimer"), "VOIP", "Cancel the timer, the call will not be stopped for the moment")
                // Reads the shared timer once, so the null check and the cancel act on the same
                // instance.
                val timer = AudioDeviceConfig.stopCallTimer
                if (timer != null) {
                    timer.cancel()
                    // Purge drops the cancelled tasks from the timer's queue.
                    timer.purge()
                } else {
                    Logger.d(Pair.create("StopCallTimer", "cancelStopCall"), "VOIP", "No need to cancel the timer.")
                }
                // Cleared even when it was already null, so no finished timer is left behind.
                AudioDeviceConfig.stopCallTimer = null
                callback()
            }
            else -> callback()
        }
    }

    /**
     * Any type other than TIMER_TYPE_END_CALL just runs callback.
     */
    companion object {
        const val TIMER_TYPE_END_CALL: Int = 0
    }
}
