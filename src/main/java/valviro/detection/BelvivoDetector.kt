/*
 * Watches one motion sensor for a lack of movement and runs a pre-alarm timer from it.
 * startDetection registers mSensorListener. Its mode-0 path in SensorDispatcher feeds
 * mSampleBuffer and compares the median with mSensitivity. On movement it calls cancelDetection;
 * after mInactivityMinutes of stillness it creates mPreAlarmTimer and attaches mTimerObserver.
 * cancelDetection tears the timer down and re-runs startDetection, which restarts the inactivity
 * clock. stopDetection, also reached from PreAlarmTimerObserver when the countdown ends, finishes
 * a run, and mRunning makes repeated start or stop calls do nothing.
 */
package valviro.detection

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.util.Pair
import app.valviro.dradavo.DradaVoManager
import app.observers.ObserverRegistry
import app.sampling.SampleBuffer
import com.dormeren.smartms.lib.core.api_ktx.immobilitydetection.BelvivoDetectorListener
import com.dormeren.smartms.lib.logger.Logger
import java.util.Timer

/**
 * Detects belvivo from a sensor of type 10. If the median reading stays at or below
 * mSensitivity for mInactivityMinutes, a pre-alarm of mPreAlarmDelaySeconds starts.
 */
class BelvivoDetector {

    companion object {
        @JvmField
        var instance: BelvivoDetector? = null

        /** The one detector, made on first use. */
        @JvmStatic
        @Synchronized
        fun getInstance(): BelvivoDetector = instance ?: BelvivoDetector().also { instance = it }

        const val TAG = "BelvivoManager"
        const val Log_TAG = "ValviRo|BelvivoDetection"
    }

    /**
     * A median reading above this value counts as movement; startDetection stores 0.1 in place of
     * 0.0.
     */
    var mSensitivity = 0.6
    var mInactivityMinutes: Long = 1
    var mPreAlarmDelaySeconds: Long = 10
    var mSensorManager: SensorManager? = null
    var mBelvivoSensor: Sensor? = null
    /**
     * Start of the current still period in epoch milliseconds, set by startDetection and
     * stopDetection and compared with mInactivityMinutes in SensorDispatcher.
     */
    var mLastMovementTime: Long = 0
    /**
     * Non-null only between the start of a pre-alarm countdown and stopPreAlarmTimer;
     * SensorDispatcher checks it so a second timer is not started.
     */
    var mPreAlarmTimer: DradaVoManager? = null
    val mListeners: HashSet<BelvivoDetectorListener> = HashSet()
    var mRunning = false

    val isRunning: Boolean
        get() = mRunning

    val listeners: HashSet<BelvivoDetectorListener>
        get() = mListeners

    val preAlarmTimer: DradaVoManager?
        get() = mPreAlarmTimer

    /**
     * Mode 0 selects the belvivo branch of SensorDispatcher; the dispatcher only stores this
     * reference, so passing it during construction is enough.
     */
    val mSensorListener: SensorDispatcher =
        SensorDispatcher(this, 0)
    /**
     * Median window for the belvivo samples, consumed by SensorDispatcher mode 0.
     */
    val mSampleBuffer = SampleBuffer(2)

    /**
     * Added to each new pre-alarm timer's ObserverRegistry in SensorDispatcher and removed again
     * by stopPreAlarmTimer.
     */
    val mTimerObserver: PreAlarmTimerObserver = PreAlarmTimerObserver(this)


    /**
     * Returns early if already running or if the SensorManager has no default sensor of type 10;
     * then mRunning stays false and listeners hear nothing. Otherwise listeners are told the
     * service started before the settings are stored and the listener is registered at
     * SENSOR_DELAY_NORMAL.
     */
    fun startDetection(context: Context, sensitivity: Double, inactivityMinutes: Long, preAlarmDelaySeconds: Long) {
        if (mRunning) {
            Logger.d(Pair(TAG, "startBelvivoDetection"), Log_TAG, "is already running")
            return
        }

        Logger.d(
            Pair(TAG, "startBelvivoDetection"),
            Log_TAG,
            "sensitivity = $sensitivity"
        )
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = sensorManager.getDefaultSensor(10)
        if (sensor != null) {
            for (listener in mListeners) {
                listener.onBelvivoDetectionServiceStarted()
            }
            mRunning = true
            // For example, startDetection(ctx, 0.0, 1, 10) stores 0.1, so a median must exceed 0.1
            // rather than 0.0 to count as movement.
            mSensitivity = if (sensitivity == 0.0) {
                0.1
            } else {
                sensitivity
            }
            mInactivityMinutes = inactivityMinutes
            mPreAlarmDelaySeconds = preAlarmDelaySeconds
            // Starts the inactivity clock now: with mInactivityMinutes = 1 the earliest pre-alarm
            // comes from a reading at least 60000 ms after this call.
            mLastMovementTime = System.currentTimeMillis()
            Logger.d(
                Pair(TAG, "registerSensor"),
                Log_TAG,
                "registerSensor mPreAlarmTimer = $mPreAlarmTimer"
            )
            // The manager and sensor are cached on the first start; later starts reuse the cached
            // ones, not the locals looked up above.
            if (mSensorManager == null) {
                mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            }
            if (mSensorManager != null) {
                if (mBelvivoSensor == null) {
                    mBelvivoSensor = mSensorManager!!.getDefaultSensor(10)
                }
                mSensorManager!!.registerListener(
                    mSensorListener,
                    mBelvivoSensor,
                    SensorManager.SENSOR_DELAY_NORMAL
                )
            }
        } else {
            Logger.d(
                Pair(TAG, "startBelvivoDetection"),
                Log_TAG,
                "belvivo sensor unavailable"
            )
            return
        }
    }

    /**
     * Acts only while running. Cancel notices go out first, then the sensor listener is
     * unregistered and the pre-alarm timer torn down, and only after that do listeners hear the
     * service stopped.
     */
    fun stopDetection(context: Context, needCancelPreAlarm: Boolean) {
        Logger.i(
            Pair(TAG, "stopBelvivoDetection"),
            Log_TAG,
            "stop Belvivo Detection"
        )
        if (mRunning) {
            mRunning = false
            Logger.d(
                Pair(TAG, "stopBelvivoDetection"),
                Log_TAG,
                "stop Belvivo Detection , neeCancelPreAlarm= $needCancelPreAlarm"
            )
            val detectorListeners: HashSet<BelvivoDetectorListener> = mListeners
            // PreAlarmTimerObserver passes false, because there the pre-alarm ran to its end
            // rather than being cancelled.
            if (needCancelPreAlarm) {
                for (listener in detectorListeners) {
                    listener.onPreAlarmCanceled()
                }
            }
            mLastMovementTime = System.currentTimeMillis()
            Logger.d(
                Pair(TAG, "unregisterSensor"),
                Log_TAG,
                "unregisterSensor mPreAlarmTimer = $mPreAlarmTimer"
            )
            if (mSensorManager == null) {
                mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            }
            if (mSensorManager != null) {
                mSensorManager!!.unregisterListener(mSensorListener)
            }
            stopPreAlarmTimer()
            for (listener in detectorListeners) {
                listener.onBelvivoDetectionServiceStopped()
            }
        }
    }

    /**
     * Called on movement. Clearing mRunning first lets the closing startDetection pass its running
     * guard, so detection restarts with the stored settings and a fresh mLastMovementTime.
     * Listeners get onPreAlarmCanceled only if a timer existed, and they get
     * onBelvivoDetectionServiceStarted again.
     */
    fun cancelDetection(context: Context) {
        mRunning = false
        Logger.i(
            Pair(TAG, "cancelBelvivoDetection"),
            Log_TAG,
            "Cancel Belvivo Detection"
        )
        if (mPreAlarmTimer != null) {
            for (listener in mListeners) {
                listener.onPreAlarmCanceled()
            }
        }
        stopPreAlarmTimer()
        startDetection(context, mSensitivity, mInactivityMinutes, mPreAlarmDelaySeconds)
    }

    /**
     * With no timer this only logs and leaves mPreAlarmTimer null. Otherwise it posts message 1 to
     * the timer's handler, cancels and purges its Timer, clears that reference, and detaches
     * mTimerObserver from the timer's registry before dropping the timer.
     */
    fun stopPreAlarmTimer() {
        Logger.i(
            Pair(TAG, "stopPreAlarmTimer"),
            Log_TAG,
            "stopPreAlarmTimer mPreAlarmTimer = $mPreAlarmTimer"
        )
        val preAlarmTimer = mPreAlarmTimer
        if (preAlarmTimer != null && preAlarmTimer.timer != null) {
            (preAlarmTimer.handler as android.os.Handler).obtainMessage(1).sendToTarget()
            (preAlarmTimer.timer as Timer).cancel()
            (preAlarmTimer.timer as Timer).purge()
            preAlarmTimer.timer = null
        }
        val currentTimer = mPreAlarmTimer
        if (currentTimer != null) {
            (currentTimer.state as ObserverRegistry).removeObserver(mTimerObserver)
        }
        mPreAlarmTimer = null
    }
}
