/*
 * Reacts to the end of a belvivo pre-alarm countdown. onTimerFinished stops the owning detector
 * without a cancel notice, which also tears down the timer and detaches this observer. It then
 * tells each listener onPreAlarmFinished, so listeners see detection already stopped; the other
 * callbacks only log or do nothing.
 */
package valviro.detection

import android.os.Bundle
import android.util.Pair
import logging.LogHelper
import com.dormeren.smartms.lib.core.util.timer.SmartMSTimerObserver
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment

/**
 * Watches the belvivo pre-alarm timer. When it finishes, detection stops without a cancel
 * notice and listeners are told the pre-alarm finished.
 */
class PreAlarmTimerObserver(
    val manager: BelvivoDetector
) : SmartMSTimerObserver {

    override fun onTimerStarted() {
    }

    /**
     * Ticks are only logged, with timeMillis as the timer reports it.
     */
    override fun onTick(timeMillis: Long) {
        Logger.i(
            Pair.create(BelvivoDetector.TAG, "onTick"),
            "LONE_WORKER|MAN_DOWN", LogHelper.withPrefix(timeMillis, "PreAlarm timeMillis = ")
        )
    }

    override fun onTimerFinished(extras: Bundle?) {
        Logger.i(
            Pair.create(BelvivoDetector.TAG, "onTimerFinished"),
            "LONE_WORKER|MAN_DOWN",
            "pre-alarm timeout :  Then  an Emergency Call will be triggered towards the users set as initiators in the Emergency Call Profile"
        )
        val host = SdkEnvironment.sdkState.context
        val detector = manager
        // When detection is not running, stopDetection does nothing, yet the listeners below are
        // still told the pre-alarm finished.
        detector.stopDetection(host, false)
        for (listener in detector.mListeners) {
            listener.onPreAlarmFinished()
        }
    }

    override fun onTimerStopped() {
        Logger.i(
            Pair.create(BelvivoDetector.TAG, "onTimerStopped"),
            "LONE_WORKER|MAN_DOWN",
            "Timer Stopped "
        )
    }
}
