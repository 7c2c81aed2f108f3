/*
 * Handles sensor events for two features, picking the path by mode. Mode 0 keeps a sorted window
 * of belvivo readings and compares its median with the detector's sensitivity: movement restarts
 * detection, and long enough stillness starts a pre-alarm timer. Other modes combine two sensor
 * streams into pitch and roll. They calibrate reference angles over a sampling window, pause while
 * the phone is locked with the screen on, and time how long the device stays tilted. An alert that
 * was raised is cancelled once the device has stayed upright long enough.
 */
package valviro.detection

import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.PowerManager
import android.util.Pair
import valviro.ValviRoAccessController
import app.valviro.dradavo.DradaVoManager
import app.valviro.dradavo.DradaVoSensorManager
import app.valviro.dradavo.DradaVoTimerObserver
import app.braderel.InternalValviRoManager
import app.media.CommonUtil
import app.observers.ObserverRegistry
import app.receiver.MultiEventReceiver
import text.StringFormatter
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.ValviRoProtectionEvent
import com.dormeren.smartms.lib.core.data.sync.item.ValviRoSettings
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import app.valviro.ValviRoManager
import java.util.Arrays
import java.util.concurrent.TimeUnit

/**
 * Routes sensor callbacks for two owners chosen by mode: 0 casts owner to BelvivoDetector, any
 * other value casts it to DradaVoSensorManager. A mismatched owner fails with a ClassCastException
 * on the first event.
 */
class SensorDispatcher(
    val owner: Any,
    val mode: Int
) : SensorEventListener {

    /**
     * Accuracy changes are ignored; both paths use readings as delivered.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent) {
        // mode is fixed at construction, so each dispatcher always takes the same branch.
        when (mode) {
            0 -> {
                val values = event.values
                val x = values[0]
                val y = values[1]
                val z = values[2]
                // The largest signed axis value, not a magnitude: readings (-0.9, 0.2, 0.1) give
                // 0.2.
                val max = Math.max(x, if (y < z) z else y)
                val belvivoDetector = owner as BelvivoDetector
                val buffer = belvivoDetector.mSampleBuffer
                val sample = max.toDouble()
                val count = buffer.size
                val samples = buffer.values as DoubleArray
                // Keeps the samples sorted so that the middle entry is the median
                if (count == samples.size) {
                    if (sample < samples[count / 2]) {
                        samples[samples.size - 1] = sample
                    } else {
                        samples[0] = sample
                    }
                    Arrays.sort(samples, 0, count)
                } else {
                    // Not yet full: the sample is appended and only the filled prefix is sorted,
                    // so unused slots stay out of the median; size grows by one per event until it
                    // reaches the array length.
                    val newCount = count + 1
                    buffer.size = newCount
                    samples[count] = sample
                    Arrays.sort(samples, 0, newCount)
                }
                val median = belvivoDetector.mSampleBuffer
                // The median is the entry at size / 2 of the sorted prefix; with an even size it
                // is the upper middle value, so [0.3, 0.8] gives 0.8.
                if ((median.values as DoubleArray)[median.size / 2] > belvivoDetector.mSensitivity) {
                    Logger.d(
                        Pair(BelvivoDetector.TAG, "onSensorChanged"),
                        BelvivoDetector.Log_TAG,
                        "onSensorChanged: true : " + (median.values as DoubleArray)[median.size / 2] +
                                ", mSensitivity : " + belvivoDetector.mSensitivity
                    )
                    val context = SdkEnvironment.sdkState.context
                    // Movement: cancelDetection drops any pre-alarm and restarts detection, which
                    // resets mLastMovementTime.
                    belvivoDetector.cancelDetection(context)
                } else {
                    Logger.d(
                        Pair(BelvivoDetector.TAG, "onSensorChanged"),
                        BelvivoDetector.Log_TAG,
                        "onSensorChanged: false "
                    )
                    // With mInactivityMinutes = 1, 60000 ms must pass since mLastMovementTime;
                    // quiet readings before that do nothing.
                    if (System.currentTimeMillis() - belvivoDetector.mLastMovementTime >=
                        TimeUnit.MINUTES.toMillis(belvivoDetector.mInactivityMinutes)
                    ) {
                        if (belvivoDetector.mPreAlarmTimer == null) {
                            // Every listener is called and all must return true; one false stops
                            // the timer from starting. With no listeners restarted stays true and
                            // the timer starts.
                            var restarted = true
                            for (listener in belvivoDetector.mListeners) {
                                restarted = restarted and listener.onBelvivoDetected()
                            }
                            Logger.i(
                                Pair(BelvivoDetector.TAG, "onSensorChanged"),
                                BelvivoDetector.Log_TAG,
                                StringFormatter.format(restarted, "isRestarted = ", " ")
                            )
                            if (restarted) {
                                Logger.i(
                                    Pair(BelvivoDetector.TAG, "startPreAlarmTimer"),
                                    BelvivoDetector.Log_TAG,
                                    "startPreAlarmTimer mPreAlarmTimer = " + belvivoDetector.mPreAlarmTimer
                                )
                                // Once stored, the timer makes the null check above fail, so later
                                // quiet events only log. The delay goes in as milliseconds: 10
                                // seconds becomes 10000.
                                val preAlarmTimer = DradaVoManager(2)
                                belvivoDetector.mPreAlarmTimer = preAlarmTimer
                                preAlarmTimer.startTimer(
                                    TimeUnit.SECONDS.toMillis(belvivoDetector.mPreAlarmDelaySeconds),
                                    null
                                )
                                // mTimerObserver is attached after startTimer returns; when the
                                // countdown finishes it stops detection.
                                val startedTimer = belvivoDetector.mPreAlarmTimer
                                if (startedTimer != null) {
                                    (startedTimer.state as ObserverRegistry).addObserver(belvivoDetector.mTimerObserver)
                                }
                            }
                        } else {
                            Logger.d(
                                Pair(BelvivoDetector.TAG, "onSensorChanged"),
                                BelvivoDetector.Log_TAG,
                                "already started the PreAlarmTimer"
                            )
                        }
                    }
                }
            }

            else -> {
                // owner must be a DradaVoSensorManager; its dradaVoDetector holds all orientation
                // and alert state, and events are dropped while it is disabled.
                val detector = owner as DradaVoSensorManager
                val callback = detector.dradaVoDetector
                if (!callback.enabled) {
                    return
                }
                val sensorType = event.sensor.type
                val gravity = callback.gravityValues
                val geomagnetic = callback.geomagneticValues
                // Type 1 readings overwrite gravityValues and type 2 readings overwrite
                // geomagneticValues in place, copying as many values as the event carries; every
                // other type is logged and dropped.
                when (sensorType) {
                    1 -> System.arraycopy(event.values, 0, gravity, 0, event.values.size)
                    2 -> System.arraycopy(
                        event.values,
                        0,
                        geomagnetic,
                        0,
                        event.values.size
                    )

                    else -> {
                        Logger.d(
                            Pair.create("DradaVoDetector", "handleSensorChanges"),
                            "LONE_WORKER|MAN_DOWN",
                            " ignore event"
                        )
                        return
                    }
                }
                // Both arrays are needed for a rotation matrix, so events are dropped until each
                // one is present.
                if (gravity == null || geomagnetic == null) {
                    return
                }
                val rotationMatrix = FloatArray(9)
                val inclinationMatrix = FloatArray(9)
                val adjustedMatrix = FloatArray(9)
                val orientationAngles = FloatArray(3)
                // When getRotationMatrix returns false the event is ignored.
                val success = SensorManager.getRotationMatrix(
                    rotationMatrix,
                    inclinationMatrix,
                    gravity,
                    geomagnetic
                )
                if (success) {
                    SensorManager.remapCoordinateSystem(gravity, 1, 3, adjustedMatrix)
                    // getOrientation gives azimuth, pitch and roll in radians; pitch and roll are
                    // rounded to whole degrees, and azimuth is not read.
                    SensorManager.getOrientation(rotationMatrix, orientationAngles)
                    val pitchRef =
                        Math.round(Math.toDegrees(orientationAngles[1].toDouble())).toFloat()
                    val rollRef =
                        Math.round(Math.toDegrees(orientationAngles[2].toDouble())).toFloat()
                    var pitch = pitchRef.toDouble()
                    // The sign of gravity's third value picks the half. When it is below zero, -30
                    // becomes 30, 0 becomes 360 and 30 becomes 330. Otherwise -30 becomes 150, 0
                    // becomes 180 and 30 becomes 210.
                    if (gravity[2] < 0.0f) {
                        pitch = if (pitch < 0.0) {
                            kotlin.math.abs(pitch)
                        } else {
                            360.0 - pitch
                        }
                    } else {
                        pitch = if (pitch < 0.0) {
                            180.0 - kotlin.math.abs(pitch)
                        } else {
                            pitch + 180.0
                        }
                    }
                    val pitchInt = pitch.toInt()
                    val roll = rollRef.toDouble()
                    // Negative roll flips sign and the rest is subtracted from 360: -45 becomes
                    // 45, 45 becomes 315, and 0 becomes 360.
                    val rollInt = if (roll < 0.0) {
                        kotlin.math.abs(roll).toInt()
                    } else {
                        (360.0 - roll).toInt()
                    }
                    // listener is read only when calibration fails.
                    val listener = callback.listener
                    // Readings are collected while less than four seconds have passed since
                    // lastSampleTime, which this method never writes; the first reading after that
                    // window decides success or failure.
                    if (callback.calibrating) {
                        val currentTime = System.currentTimeMillis()
                        val pitchSamples = callback.pitchSamples
                        val rollSamples = callback.rollSamples
                        if (currentTime - callback.lastSampleTime < TimeUnit.SECONDS.toMillis(4L)) {
                            Logger.d(
                                Pair.create(
                                    "DradaVoDetector",
                                    "handleSensorChanges"
                                ), "LONE_WORKER|MAN_DOWN", " sampling..."
                            )
                            pitchSamples.add(pitchInt)
                            rollSamples.add(rollInt)
                        } else {
                            Logger.d(
                                Pair.create(
                                    "DradaVoDetector",
                                    "handleSensorChanges"
                                ),
                                "LONE_WORKER|MAN_DOWN",
                                " --------> sampling finished"
                            )
                            // The stored orientation comes from this deciding reading, not from
                            // the collected samples.
                            callback.orientation = callback.getDeviceOrientation(pitchInt, rollInt)
                            Logger.d(
                                Pair.create(
                                    "DradaVoDetector",
                                    "handleSensorChanges"
                                ),
                                "LONE_WORKER|MAN_DOWN",
                                " pitch samples " + pitchSamples.toString() +
                                        " roll samples " + rollSamples.toString()
                            )
                            // Stability is judged on copies, so areSamplesStable cannot change the
                            // stored lists. On success the deciding reading becomes the reference
                            // and is saved to ValviRoSettings. Calibration callbacks then run,
                            // access is rechecked before the features-allowed event goes out, and
                            // the method returns before any tilt check.
                            if (callback.areSamplesStable(pitchSamples.clone() as ArrayList<Int>) &&
                                callback.areSamplesStable(rollSamples.clone() as ArrayList<Int>)
                            ) {
                                callback.calibrating = false
                                callback.pitchAngleRef = pitchInt
                                callback.rollAngleRef = rollInt
                                callback.calibrated = true
                                ValviRoSettings.putRollAngleRef(rollInt)
                                ValviRoSettings.putPitchAngleRef(callback.pitchAngleRef)
                                ValviRoSettings.putOrientationRef(callback.orientation)
                                for (dradaVoCallback in InternalValviRoManager.getInstance().dradaVoCallbacks) {
                                    dradaVoCallback.dradaVoCalibrationFinished()
                                }
                                val eventBus = ValviRoAccessController.instance
                                eventBus.handleAccessBlockedChanged()
                                eventBus.dispatch(
                                    ValviRoProtectionEvent.ValviRoProtectionFeaturesAllowed(
                                        true,
                                        "man.down.calibration.finished"
                                    )
                                )
                                return
                            }
                            Logger.d(
                                Pair.create(
                                    "DradaVoDetector",
                                    "handleSensorChanges"
                                ),
                                "LONE_WORKER|MAN_DOWN",
                                " --------> calibrating failed"
                            )
                            // A calibration failure requires listener to be a
                            // ValviRoAccessController, otherwise this cast throws. On failure,
                            // calibrating is left as it was.
                            val dradaVoDetector = (listener as ValviRoManager).dradaVoDetector
                            // On failure the monitoring of the listener's detector is stopped,
                            // DradaVoManager records the failed state and callbacks are told.
                            dradaVoDetector?.stopMonitoring()
                            val manager = DradaVoManager.getInstance()
                            manager.state = "MAN_DOWN_CALIBRATION_FAILED"
                            Logger.i(
                                Pair.create("DradaVoManager", "handleCalibrationFailed"),
                                "LONE_WORKER|MAN_DOWN",
                                " opening calibration failure screen "
                            )
                            for (dradaVoCallback in InternalValviRoManager.getInstance().dradaVoCallbacks) {
                                dradaVoCallback.dradaVoCalibrationFailed()
                            }
                            // Both lists are emptied; calibrating is still true, so the check
                            // below returns.
                            pitchSamples.clear()
                            rollSamples.clear()
                        }
                    }
                    // Every event during calibration ends here, including a failed decision, so no
                    // tilt is measured until calibration succeeds.
                    if (callback.calibrating) {
                        Logger.d(
                            Pair.create(
                                "DradaVoDetector",
                                "handleSensorChanges"
                            ), "LONE_WORKER|MAN_DOWN", "return calibrating "
                        )
                        return
                    }
                    // Screen state comes from PowerManager.isInteractive and lock state from
                    // ValviRoSettings.
                    val context = callback.context
                    val isScreenOn =
                        (context.getSystemService("power") as PowerManager).isInteractive
                    val isLocked = ValviRoSettings.getValviRoPhoneIsLocked()
                    // Locked phone, screen on and no alert raised: sensors are released through
                    // screenHelper, a receiver for SCREEN_OFF and SCREEN_ON is registered, and
                    // callbacks hear dradaVoServicePaused. A raised alert skips this, so its
                    // stand-up check keeps running.
                    if (isLocked && isScreenOn && !callback.dradaVoDetected) {
                        val screenHelper = callback.screenHelper
                        screenHelper.unregisterSensors()
                        Logger.d(
                            Pair.create(
                                "DradaVoDetector",
                                "registerScreenStatusReceiver"
                            ),
                            "LONE_WORKER|MAN_DOWN",
                            "registerScreenStatusReceiver"
                        )
                        val receiver = MultiEventReceiver(1)
                        // Each pass through this branch stores a new receiver here, replacing the
                        // previous reference.
                        callback.screenStatusReceiver = receiver
                        val filter = IntentFilter()
                        filter.addAction("android.intent.action.SCREEN_OFF")
                        filter.addAction("android.intent.action.SCREEN_ON")
                        CommonUtil.registerBroadcastReceiver(
                            context,
                            callback.screenStatusReceiver,
                            filter,
                            false
                        )
                        for (dradaVoCallback in InternalValviRoManager.getInstance().dradaVoCallbacks) {
                            dradaVoCallback.dradaVoServicePaused()
                        }
                        return
                    }
                    val dradaVoDetected = callback.dradaVoDetected
                    if (!dradaVoDetected) {
                        // computeTiltDelta compares the current angles with the calibrated
                        // references; only a positive result counts as tilted here.
                        val angleDiff = callback.computeTiltDelta(
                            pitchInt,
                            callback.pitchAngleRef,
                            rollInt,
                            callback.rollAngleRef
                        )
                        if (angleDiff > 0) {
                            // The first tilted reading only starts the clock. The alert fires once
                            // tilt has lasted dradaVoDuration seconds in a row, and any upright
                            // reading resets alertPending.
                            if (!callback.alertPending) {
                                Logger.d(
                                    Pair.create(
                                        "DradaVoDetector",
                                        "handleSensorChanges"
                                    ),
                                    "LONE_WORKER|MAN_DOWN",
                                    " --------> is first man down detected... start waiting for man down!"
                                )
                                callback.alertPending = true
                                callback.lastAlertTime = System.currentTimeMillis()
                            } else {
                                // With dradaVoDuration 10, a first tilt at 0 s and tilted readings
                                // at 9.5 s and 10.2 s, only the 10.2 s reading raises the alert.
                                val elapsed = System.currentTimeMillis() - callback.lastAlertTime
                                val unit = TimeUnit.SECONDS
                                if (elapsed >= unit.toMillis(callback.dradaVoDuration.toLong())) {
                                    Logger.d(
                                        Pair.create(
                                            "DradaVoDetector",
                                            "handleSensorChanges"
                                        ), "LONE_WORKER|MAN_DOWN",
                                        ConfigurationLabelHelper.getLabel(
                                            " --------> is man down detected with angle = ",
                                            angleDiff
                                        )
                                    )
                                    // Raising the alert sets the manager's state, takes the
                                    // pre-alarm length from ValviRoSettings in seconds (30 becomes
                                    // 30000 ms) and records the start time. Callbacks get the
                                    // angle before the new timer exists.
                                    val manager = DradaVoManager.getInstance()
                                    manager.state = "MAN_DOWN_TRIGGERED"
                                    Logger.i(
                                        Pair.create("DradaVoManager", "registerPreAlarmTimerObserver"),
                                        "LONE_WORKER|MAN_DOWN",
                                        "handle pre-alarm triggered on DradaVo detection : start pre-alarm timer, open pre-alarm fragment, and play pre-alarm sound"
                                    )
                                    manager.timeOffset = unit.toMillis(ValviRoSettings.getPrealarmTimeout().toLong())
                                    Logger.d(
                                        Pair.create("DradaVoManager", "handlePreAlarmTriggered"),
                                        "LONE_WORKER|MAN_DOWN",
                                        "mPreAlarmDelay = " + manager.timeOffset
                                    )
                                    manager.startTimeMillis = System.currentTimeMillis()
                                    for (dradaVoCallback in InternalValviRoManager.getInstance().dradaVoCallbacks) {
                                        dradaVoCallback.dradaVoDetected(angleDiff)
                                    }
                                    // resetTimer runs before a fresh timer is created in
                                    // stateBundle, started with a bundle holding extra_angle, and
                                    // given the manager's handler as its observer.
                                    manager.resetTimer()
                                    manager.stateBundle = DradaVoManager(2)
                                    val bundle = Bundle()
                                    bundle.putInt("extra_angle", angleDiff)
                                    (manager.stateBundle as DradaVoManager).startTimer(manager.timeOffset, bundle)
                                    val preAlarmTimer = manager.stateBundle as DradaVoManager
                                    val timerObserver = manager.handler as DradaVoTimerObserver
                                    (preAlarmTimer.state as ObserverRegistry).addObserver(timerObserver)
                                    // These flags move later events into the stand-up branch;
                                    // alertPending is cleared for the next cycle.
                                    callback.dradaVoAngle = angleDiff
                                    callback.dradaVoTime = System.currentTimeMillis()
                                    callback.dradaVoDetected = true
                                    callback.alertPending = false
                                }
                            }
                            // Every tilted reading ends here, whether or not the alert fired.
                            return
                        }
                        // An upright reading before the alert fires restarts the tilt timing from
                        // zero.
                        callback.alertPending = false
                        return
                    } else if (dradaVoDetected) {
                        // The stand-up check runs only within preAlarmDuration minus
                        // standUpDuration seconds of detection, or once a stand-up has begun. With
                        // 30 and 5, standing up must start within 25 s; one that began at 24 s is
                        // still tracked after 25 s.
                        val currentTime = System.currentTimeMillis()
                        val alertProgress = currentTime - callback.dradaVoTime
                        val unit = TimeUnit.SECONDS
                        if (alertProgress <= unit.toMillis((callback.preAlarmDuration - callback.standUpDuration).toLong()) ||
                            callback.firstStandUpDetected
                        ) {
                            val angleDiff = callback.computeTiltDelta(
                                pitchInt,
                                callback.pitchAngleRef,
                                rollInt,
                                callback.rollAngleRef
                            )
                            Logger.d(
                                Pair.create(
                                    "DradaVoDetector",
                                    "handleSensorChanges"
                                ), "LONE_WORKER|MAN_DOWN",
                                ConfigurationLabelHelper.getLabel(
                                    "check if stand up : diffDradaVoAngle = ",
                                    angleDiff
                                )
                            )
                            // A zero delta counts as upright. The first upright reading starts the
                            // stand-up clock, and one at least standUpDuration seconds later
                            // cancels the alert: with 5, readings at 0 s and 5.1 s cancel it.
                            if (angleDiff == 0) {
                                if (!callback.firstStandUpDetected) {
                                    Logger.d(
                                        Pair.create(
                                            "DradaVoDetector",
                                            "handleSensorChanges"
                                        ),
                                        "LONE_WORKER|MAN_DOWN",
                                        "mIsFirstStandUpDetected ... "
                                    )
                                    callback.firstStandUpDetected = true
                                    callback.firstStandUpTime = System.currentTimeMillis()
                                } else {
                                    // elapsed uses currentTime, taken at the start of this branch.
                                    val elapsed = currentTime - callback.firstStandUpTime
                                    if (elapsed >= unit.toMillis(callback.standUpDuration.toLong())) {
                                        Logger.d(
                                            Pair.create(
                                                "DradaVoDetector",
                                                "handleSensorChanges"
                                            ),
                                            "LONE_WORKER|MAN_DOWN",
                                            "STAND UP till the end of vertical detection : cancel pre alarm !! "
                                        )
                                        val angle = callback.dradaVoAngle
                                        val manager = DradaVoManager.getInstance()
                                        // handleCancelAlert gets the angle saved at detection. The
                                        // flags then return to the undetected state, with
                                        // dradaVoAngle set to -1.
                                        manager.handleCancelAlert(angle, false)
                                        Logger.d(
                                            Pair.create(
                                                "DradaVoDetector",
                                                "handleSensorChanges"
                                            ),
                                            "LONE_WORKER|MAN_DOWN",
                                            " --------> cancel alarm"
                                        )
                                        callback.dradaVoAngle = -1
                                        callback.alertPending = false
                                        callback.dradaVoDetected = false
                                        callback.firstStandUpDetected = false
                                    }
                                }
                            } else {
                                Logger.d(
                                    Pair.create(
                                        "DradaVoDetector",
                                        "handleSensorChanges"
                                    ),
                                    "LONE_WORKER|MAN_DOWN",
                                    "RESET mIsFirstStandUpDetected ! "
                                )
                                // Any non-zero delta breaks the stand-up, so the clock starts
                                // again at the next upright reading.
                                callback.firstStandUpDetected = false
                            }
                        }
                    }
                }
            }
        }
    }

    private fun handleAccuracyChange(sensor: Sensor, accuracy: Int) {
    }

    private fun handleSensorUpdate(sensor: Sensor, value: Int) {
    }
}
