/*
 * Registers both sensors on one listener and records the detector that should receive their
 * readings. Registration happens on every call, even when a sensor is missing. Unregistering
 * detaches the listener from all sensors at once.
 */
package app.valviro.dradavo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.concurrent.TimeUnit;

import valviro.detection.SensorDispatcher;

/**
 * Feeds accelerometer and magnetometer readings to a DradaVoDetector through one shared listener.
 */
public final class DradaVoSensorManager {
    public final Sensor accelerometer;
    public static final int SAMPLING_PERIOD_MICROS;
    public final Sensor magnetometer;
    public DradaVoDetector dradaVoDetector;
    public final SensorManager sensorManager;
    public final SensorDispatcher sensorListener;

    static {
        // 2 seconds becomes 2,000,000 microseconds, passed to Android as the sampling period hint.
        SAMPLING_PERIOD_MICROS = (int) TimeUnit.SECONDS.toMicros(2L);
    }

    public DradaVoSensorManager(final Context context) {
        this.sensorListener = new SensorDispatcher(this, 1);
        // "sensor" is the literal value of Context.SENSOR_SERVICE.
        this.sensorManager = (SensorManager) context.getSystemService("sensor");
        // Types 1 and 2 are Android's accelerometer and magnetic field sensors; either is null on
        // a device without it.
        this.accelerometer = this.sensorManager.getDefaultSensor(1);
        this.magnetometer = this.sensorManager.getDefaultSensor(2);
    }

    public final void unregisterSensors() {
        Logger.d(Pair.create("DradaVoSensorManager", "unregisterSensors"), "LONE_WORKER|MAN_DOWN", "unregisterSensors ");
        // The detector reference is kept, so a later registerSensors call replaces it.
        this.sensorManager.unregisterListener(this.sensorListener);
    }

    public final void registerSensors(final DradaVoDetector callback) {
        if (this.accelerometer == null) {
            Logger.w(Pair.create("DradaVoSensorManager", "registerSensors"), "LONE_WORKER|MAN_DOWN", " Accelerometer is not available ");
        }
        if (this.magnetometer == null) {
            Logger.w(Pair.create("DradaVoSensorManager", "registerSensors"), "LONE_WORKER|MAN_DOWN", " MAGNETIC_FIELD is not available ");
        }
        Logger.d(Pair.create("DradaVoSensorManager", "registerSensors"), "LONE_WORKER|MAN_DOWN", "registerSensors ");
        // A null sensor is only warned about above; registerListener then returns false for that
        // sensor, and the result is not checked.
        this.sensorManager.registerListener(this.sensorListener, this.accelerometer, DradaVoSensorManager.SAMPLING_PERIOD_MICROS);
        this.sensorManager.registerListener(this.sensorListener, this.magnetometer, DradaVoSensorManager.SAMPLING_PERIOD_MICROS);
        // The detector is stored after both registrations.
        this.dradaVoDetector = callback;
    }
}
