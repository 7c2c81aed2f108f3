package com.dormeren.smartms.lib.core.api_ktx.immobilitydetection

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.util.timer.SmartMSTimerObserver
import com.dormeren.smartms.lib.logger.Logger
import valviro.detection.BelvivoDetector
import app.observers.ObserverRegistry

/**
 * API for Positive Security in Kotlin
 *
 */
object STWBelvivoDetectionApi {

    /**
     * Start the Belvivo detection.
     * @param context : context of the calling activity
     * @param sensitivity : detection sensitivity a Double between 0 (max sensitive) and 1 (less sensitive)
     * @param periodToTriggerAlarm : period in milliseconds during the user should be immobile to trigger the alarm
     * @param periodPreAlarm : delay in milliseconds that should elapsed in the PreAlarm state during this time a notification will be displayed to user asking him to move
     *
     * Example
     * <pre>
     * {@code
     * STWBelvivoDetectionApi.startBelvivoDetection(this, 0.3, 10000, 5000)
     * }
    </pre> *
     */
    fun startBelvivoDetection(
        context: Context,
        sensitivity: Double,
        periodToTriggerAlarm: Long,
        periodPreAlarm: Long,
    ) {
        // Every call goes to the single detector from getInstance(), so all callers share one
        // detection run and one listener list.
        BelvivoDetector.getInstance().startDetection(
            context,
            sensitivity,
            periodToTriggerAlarm,
            periodPreAlarm,
        )
    }

    /**
     * Stop the Belvivo detection
     *
     * @param context : context of the calling activity
     */
    fun stopBelvivoDetection(context: Context) {
        // The second argument is always true from this API; the detector alone decides what that
        // flag means.
        BelvivoDetector.getInstance().stopDetection(context, true)
    }

    /**
     * Cancel the current detection
     */
    fun cancelBelvivoDetection(context: Context) {
        // Unlike stopBelvivoDetection, this passes no flag, so any difference between cancel
        // and stop lives in the detector.
        BelvivoDetector.getInstance().cancelDetection(context)
    }

    /**
     * @return True if the detector is running and False otherwise
     */
    fun isBelvivoDetectionActive(): Boolean =
        BelvivoDetector.getInstance().isRunning

    /**
     * Used to be notified on the belvivo detection events
     */
    fun registerToBelvivoEvent(belvivoDetectorListener: BelvivoDetectorListener) {
        // Listeners go straight into the detector's shared list and stay there until unregistered,
        // so a listener holding an activity keeps it reachable.
        BelvivoDetector.getInstance().listeners.add(belvivoDetectorListener)
    }

    /**
     * Used to stop receiving belvivo events, make sure to call this method when you are done
     */
    fun unregisterToBelvivoEvent(belvivoDetectorListener: BelvivoDetectorListener) {
        // Removal needs the same listener instance that was registered; passing a new object
        // removes nothing.
        BelvivoDetector.getInstance().listeners.remove(belvivoDetectorListener)
    }

    /**
     * Observe the pre-alarm timer, if one exists
     */
    fun registerPreAlarmTimerObserver(smartMSTimerObserver: SmartMSTimerObserver) {
        // With no pre-alarm timer, the observer is silently dropped and is not attached to any
        // timer created later. The cast throws if the timer state is not an ObserverRegistry (DradaVoManager(2) builds it).
        BelvivoDetector.getInstance().preAlarmTimer?.let {
            (it.state as ObserverRegistry).addObserver(smartMSTimerObserver)
        }
    }

    /**
     * Stop observing the pre-alarm timer, if one exists
     */
    fun unregisterPreAlarmTimerObserver(smartMSTimerObserver: SmartMSTimerObserver) {
        // The log shows the current timer, which helps when unregistering is a no-op because the
        // timer is already gone.
        Logger.i(
            Pair("BelvivoManager", "unregisterPreAlarmTimerObserver"),
            "ValviRo|BelvivoDetection",
            "unregisterPreAlarmTimerObserver mPreAlarmTimer = ${BelvivoDetector.getInstance().preAlarmTimer}",
        )
        // If the timer was replaced since registration, this unregisters from the new one and the
        // old registration remains.
        BelvivoDetector.getInstance().preAlarmTimer?.let {
            (it.state as ObserverRegistry).removeObserver(smartMSTimerObserver)
        }
    }
}
