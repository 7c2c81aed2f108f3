/*
 * Keeps the man-down detection state for one Context: thresholds and timings, calibration samples
 * and counters, and the latest gravity and geomagnetic readings. From those readings it derives an
 * orientation code and a tilt delta. startMonitoring sets the angle threshold, the tolerance that
 * follows from it and the timing values. handlePreCalibration then releases sensors and the screen
 * receiver, tells every DradaVoCallback, and posts a ManDownCalibrationTask on the main looper
 * after period seconds. areSamplesStable decides whether collected angles agree within the
 * tolerance, and stopMonitoring cancels what its handler holds and clears samples, counters and
 * orientation.
 */
package app.valviro.dradavo;

import app.braderel.InternalValviRoManager;
import app.receiver.MultiEventReceiver;

import license.ManDownCalibrationTask;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.lib.logger.Logger;


import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public final class DradaVoDetector {
    public final ValviRoListener listener;
    public final DradaVoSensorManager screenHelper;
    public final Context context;
    public Handler handler;
    public long calibrationStartTime = 0;

    /**
     * Tolerance in degrees for areSamplesStable. startMonitoring sets 20 when maxAngle is 55 or
     * more, else 30; for example, maxAngle 60 gives 20 and 50 gives 30.
     */
    public int deltaCalibration = 30;
    public boolean enabled = true;
    public boolean sensorsRegistered;
    public ManDownCalibrationTask calibrationTask;
    /**
     * The initializer applies only to orientation, which starts at 1, while the three references
     * start at 0. getDeviceOrientation reads orientation, and stopMonitoring sets it to -1.
     */
    public int pitchAngleRef, rollAngleRef, orientationRef, orientation = 1;
    public int currentOrientation;
    public int period;
    /** Seconds the tilt must last to count as a man down (detection timeout). */
    public int dradaVoDuration;
    /** Seconds the device must stay upright to cancel the pre-alarm (vertical detection timeout). */
    public int standUpDuration;
    /** Seconds of the pre-alarm before the alert (pre-alarm timeout). */
    public int preAlarmDuration;
    public int maxAngle;
    public long startTime;
    /** The abnormal tilt timer runs: the tilt began at lastAlertTime. */
    public boolean alertPending;
    /** A man down was detected (the tilt lasted dradaVoDuration): the pre-alarm runs from dradaVoTime. */
    public boolean dradaVoDetected;
    public long dradaVoTime;
    /** The tilt angle at detection, -1 once cleared. */
    public int dradaVoAngle = -1;
    /** The device stood up during the pre-alarm, at firstStandUpTime. */
    public boolean firstStandUpDetected;
    public long firstStandUpTime;
    public long lastAlertTime;

    /**
     * areSamplesStable casts each element to Integer, so only Integer angles may be stored in
     * these lists.
     */
    public final ArrayList pitchSamples = new ArrayList();
    public final ArrayList rollSamples = new ArrayList();
    public int sampleCount, calibrationCount;
    public long lastSampleTime;

    public boolean calibrating;
    public boolean calibrationStarted = false;
    public MultiEventReceiver screenStatusReceiver;
    public boolean calibrated;
    public final float[] geomagneticValues = new float[3];
    public final float[] gravityValues = new float[3];


    public DradaVoDetector(ValviRoListener manager, Context context) {
        this.listener = manager;
        screenHelper = new DradaVoSensorManager(context);
        this.context = context;
    }

    /**
     * Returns an orientation code, or -1 when SensorManager.getRotationMatrix rejects the stored
     * readings; the matrices are computed only for that success flag. A gravity z value beyond 9
     * in size gives 5 or 6 by its sign. Otherwise a pitch within 30 degrees of 0 or 180 gives 3
     * (roll over 180) or 4, except that when the orientation field is 1 or 2 the roll must also
     * lie between 30 and 330. Everything else gives 2 (pitch over 180) or 1. Example: pitch 10,
     * roll 90 gives 4, and pitch 10, roll 10 with orientation 1 gives 1.
     */
    public final int getDeviceOrientation(int pitch, int roll) {
        if(this.gravityValues != null && this.geomagneticValues != null) {
            float[] rotationMatrix = new float[9];
            float[] inclinationMatrix = new float[9];
            boolean result = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, this.gravityValues, this.geomagneticValues);
            if(result) {
                if(Math.abs(this.gravityValues[2]) > 9.0F) {
                    return this.gravityValues[2] > 0.0F ? 5 : 6;
                } else if((this.orientation != 1 && this.orientation != 2 || roll <= 330 && roll >= 30) && (pitch < 30 || pitch > 150) && (pitch < 210 || pitch > 330)) {
                    return roll > 180 ? 3 : 4;
                } else {
                    return pitch > 180 ? 2 : 1;
                }
            }
        }

        return -1;
    }

    /**
     * The orientation comes from the first pair only. Each delta is the shorter way round the
     * circle, from 0 to 180; pitch 350 and 10 give 20. Codes 5 and 6 return the pitch delta if it
     * reaches maxAngle, else the roll delta if it does, else 0. Codes 1 and 2 consider only pitch,
     * 3 and 4 only roll, and -1 always yields 0. Example: code 1, pitch delta 70, roll delta 170
     * and maxAngle 60 return 70.
     */
    public final int computeTiltDelta(int pitch1, int pitch2, int roll1, int roll2) {
        int orientation = this.getDeviceOrientation(pitch1, roll1);
        boolean portrait = orientation == 1 || orientation == 2;
        boolean landscape = orientation == 4 || orientation == 3;
        boolean onFloor = orientation == 5 || orientation == 6;
        int pitchDelta = (int) (180.0D - Math.abs(Math.abs(pitch1 - pitch2) % 360.0D - 180.0D));
        int rollDelta = (int) (180.0D - Math.abs(Math.abs(roll1 - roll2) % 360.0D - 180.0D));
        if(onFloor) {
            if(pitchDelta >= this.maxAngle) {
                return pitchDelta;
            }

            if(rollDelta >= this.maxAngle) {
                return rollDelta;
            }

            return 0;
        } else if((!portrait || pitchDelta < this.maxAngle) && (!landscape || rollDelta < this.maxAngle)) {
            return 0;
        }

        return !portrait ? rollDelta : pitchDelta;
    }

    public final void startMonitoring(int maxAngle, int detectionTimeout, int period, int verticalDetectionTimeout, int preAlarmTimeout) {
        this.maxAngle = maxAngle;
        if(maxAngle >= 55) {
            this.deltaCalibration = 20;
        } else {
            this.deltaCalibration = 30;
        }

        Logger.d(Pair.create("DradaVoDetector", "startMonitoring"), "LONE_WORKER|MAN_DOWN", "mMaxAngle = " + this.maxAngle + " - mDeltaCalibration = " + this.deltaCalibration);
        // The callers pass the lone worker settings in this order: angular sensibility, detection
        // timeout, calibration start time, vertical detection timeout, pre-alarm timeout (seconds).
        // The references (pitch, roll, orientation) come from calibration, not from here.
        this.dradaVoDuration = detectionTimeout;
        // handlePreCalibration uses period as the delay, in seconds, before the calibration task
        // runs.
        this.period = period;
        this.standUpDuration = verticalDetectionTimeout;
        this.preAlarmDuration = preAlarmTimeout;
    }

    public final void handlePreCalibration(boolean firstCalibration) {
        Logger.d(Pair.create("DradaVoDetector", "handlePreCalibration"), "LONE_WORKER|MAN_DOWN", "period = " + this.period + " - startCalibration = " + firstCalibration);
        // Sensors and the screen receiver are released first, so the new calibration starts with
        // neither one registered.
        this.calibrating = false;
        this.calibrated = false;
        this.screenHelper.unregisterSensors();
        this.unregisterScreenStatusReceiver();
        this.calibrationTask = new ManDownCalibrationTask(this, firstCalibration, 7);

        for(STWValviRoManager.DradaVoCallback callback : (HashSet<STWValviRoManager.DradaVoCallback>) InternalValviRoManager.getInstance().dradaVoCallbacks) {
            callback.dradaVoPreCalibrationStarted();
        }

        this.handler = new Handler(Looper.getMainLooper());
        // For example, period 5 posts the task 5000 ms later on the main thread.
        this.handler.postDelayed(this.calibrationTask, TimeUnit.SECONDS.toMillis((long) this.period));
    }

    /**
     * Needs at least two samples, otherwise false. The last sample is the reference, and each
     * earlier sample adds its shorter angular distance to it, truncated to int. The mean of those
     * distances is then compared with deltaCalibration. Example [10, 350, 20]: the distances are
     * 10 and 30 and the mean is 20, which counts as stable when deltaCalibration is 20.
     */
    public final boolean areSamplesStable(ArrayList array) {
        if(array != null && array.size() >= 2) {
            Logger.d(Pair.create("DradaVoDetector", "areSamplesStable"), "LONE_WORKER|MAN_DOWN", "arraySampleAngles " + array);
            int angleSum = 0;
            int arraySize = array.size() - 1;
            int angle = (Integer) array.get(array.size() - 1);
            int index = 0;

            while(index < arraySize) {
                double diff = Math.abs(Math.abs(angle - ((Integer) array.get(index)).intValue()) % 360.0D - 180.0D);
                angleSum += (int) (180.0D - diff);
                ++index;
            }

            int averageDiffAngle = angleSum / (array.size() - 1);
            Logger.d(Pair.create("DradaVoDetector", "areSamplesStable"), "LONE_WORKER|MAN_DOWN", ConfigurationLabelHelper.getLabel("averageDiffAngle ", averageDiffAngle));
            return averageDiffAngle <= this.deltaCalibration;
        } else {
            return false;
        }
    }

    public final void stopMonitoring() {
        DradaVoSensorManager screenStatusHelper = this.screenHelper;
        if(screenStatusHelper != null) {
            screenStatusHelper.unregisterSensors();
        }

        if(this.handler != null) {
            // removeCallbacksAndMessages(null) also drops anything else still queued on this
            // handler.
            this.handler.removeCallbacks(this.calibrationTask);
            this.handler.removeCallbacksAndMessages((Object) null);
        }
        this.handler = null;
        this.calibrationTask = null;
        // Samples, counters and orientation are reset so the next calibration does not mix in old
        // data.
        this.rollSamples.clear();
        this.pitchSamples.clear();
        this.lastSampleTime = 0L;
        this.sampleCount = 0;
        this.calibrationCount = 0;
        this.orientation = -1;
        this.calibrationStarted = false;
    }

    public final void unregisterScreenStatusReceiver() {
        // Clearing the field makes a second call a no-op, since unregisterReceiver throws
        // IllegalArgumentException for a receiver that is no longer registered.
        if(this.screenStatusReceiver != null) {
            this.context.unregisterReceiver(this.screenStatusReceiver);
            this.screenStatusReceiver = null;
            Logger.d(Pair.create("DradaVoDetector", "unregisterScreenStatusReceiver"), "LONE_WORKER|MAN_DOWN", " unregisterScreenStatusReceiver ");
        }
    }
}
