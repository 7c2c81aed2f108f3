/*
 * Produces a compass heading in degrees from device sensors and pushes each value to a single
 * listener. The constructor picks the rotation vector sensor, or falls back to the accelerometer
 * plus magnetometer when it is absent. startRotationSensor registers for whichever is in use, and
 * onSensorChanged turns each event into azimuthDegrees. On the fallback path, each sensor's
 * readings are low-pass filtered into smoothed arrays before they are combined. stopRotationSensor
 * unregisters and drops the listener. getInstance lazily creates one process-wide instance.
 */
package app.main;

import app.util.UiHelpers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.jvm.functions.Function1;

public final class
CompassManager
        implements SensorEventListener {
    /**
     * Created by the first getInstance call. Later calls ignore their context.
     */
    public static CompassManager
            instance = null;
    public final SensorManager
            sensorManager;
    public final Sensor
            rotationVectorSensor;
    /**
     * Assigned only when there is no rotation vector sensor, and still null if the device lacks
     * the sensor.
     */
    public Sensor accelerometer;
    public Sensor magnetometer;
    /**
     * Sized 16 because getRotationMatrixFromVector and getOrientation accept either the 3x3 or the
     * 4x4 form.
     */
    public final float[] rotationMatrix = new float[16];
    public final float[] orientation = new float[3];

    /**
     * Each new sample adds 3%: next = 0.97 * old + 0.03 * sample. Example: old 0 and sample 9.8
     * give 0.294, and repeated 9.8 samples approach 9.8 only over many events.
     */
    private final double kFilterConstant = 0.97;
    private final double kOneMinusFilterConstant = 1.0 - kFilterConstant;

    /**
     * Starts at zero. getRotationMatrix returns false while the filtered gravity is still too
     * small, so the first fallback events may leave the azimuth unchanged.
     */
    public final double[] smoothedGravity = new double[3];
    public final double[] smoothedMagneticField = new double[3];

    public double
            azimuthDegrees = 0;
    /**
     * Called with the float azimuth on every sensor event. Set to null by stopRotationSensor.
     */
    public Function1<Float, kotlin.Unit>
            compassListener;

    public
    CompassManager(
            Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.rotationVectorSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // The fallback sensors are looked up only here, when the rotation vector sensor is
        // missing.
        if (this.rotationVectorSensor == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("CompassManager",
                            /* fct name */
                            "CompassManager"), "GEOLOC_WHERE_ARE_YOU",
                    "Failure! No rotation vector sensor. Use ACCELEROMETER and MAGNETIC_FIELD");
            this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
    }

    public static CompassManager
    getInstance(
            Context context) {
        // Locks on the class so that concurrent first calls create a single instance.
        synchronized (app.main.CompassManager.class) {
            if (null == instance) {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("CompassManager",
                                /* fct name */
                                "getInstance"), "GEOLOC_WHERE_ARE_YOU",
                        "initialize CompassManager singleton");
                instance = new app.main.CompassManager(context);
            }
        }

        return instance;
    }

    public boolean
    hasSensorFeature() {
        // Queries the sensor manager again instead of using the fields. The result is true if a
        // rotation vector sensor exists or if both the accelerometer and the magnetometer exist.
        if (null == this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
                && (null == this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                || null == this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))) {
            STWLoggerHelper.LOGGER.i(
                    Pair.create("CompassManager",
                            /* fct name */
                            "hasSensorFeature"), "GEOLOC_WHERE_ARE_YOU",
                    "There is no sensors (ROTATION_VECTOR/ACCELEROMETER/MAGNETIC_FIELD) present in this device");
            return false;
        }

        return true;
    }

    /**
     * Listens to the rotation vector sensor, or to the accelerometer and magnetometer when there is
     * none, and hands each azimuth to the listener until stopRotationSensor.
     */
    public void startRotationSensor(Function1<Float, kotlin.Unit> listener) {
        this.compassListener = listener;
        if (this.rotationVectorSensor != null) {
            this.sensorManager.registerListener(this, this.rotationVectorSensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_UI);
            this.sensorManager.registerListener(this, this.magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stopRotationSensor() {
        // Removes this listener from every sensor it was registered for.
        this.sensorManager.unregisterListener(this);
        this.compassListener = null;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // unused method
    }

    public void onSensorChanged(SensorEvent event) {
        // Locks on the instance so that the smoothed arrays and the azimuth change as one per
        // event.
        synchronized (this) {

            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                SensorManager.getOrientation(rotationMatrix, this.orientation);
                // getOrientation returns -π to π, so this path yields -180 to 180 degrees. For
                // example, -90 stays -90, while the fallback path would give 270.
                this.azimuthDegrees = (float) Math.toDegrees(this.orientation[0]);
                double inclinationDegrees = Math.toDegrees(this.orientation[1]);
            } else {
                float[] tempRotationMatrix = new float[9];
                float[] unused = new float[9];
                // low-pass filter on the raw accelerometer and magnetometer values
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    this.smoothedGravity[0] = this.kFilterConstant * this.smoothedGravity[0] + this.kOneMinusFilterConstant * event.values[0];
                    this.smoothedGravity[1] = this.kFilterConstant * this.smoothedGravity[1] + this.kOneMinusFilterConstant * event.values[1];
                    this.smoothedGravity[2] = this.kFilterConstant * this.smoothedGravity[2] + this.kOneMinusFilterConstant * event.values[2];
                }

                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    this.smoothedMagneticField[0] = this.kFilterConstant * this.smoothedMagneticField[0] + this.kOneMinusFilterConstant * event.values[0];
                    this.smoothedMagneticField[1] = this.kFilterConstant * this.smoothedMagneticField[1] + this.kOneMinusFilterConstant * event.values[1];
                    this.smoothedMagneticField[2] = this.kFilterConstant * this.smoothedMagneticField[2] + this.kOneMinusFilterConstant * event.values[2];
                }

                // Each event updates only one of the smoothed arrays, but the matrix is rebuilt
                // from both.
                if (SensorManager.getRotationMatrix(tempRotationMatrix, unused, UiHelpers.toFloatArray(this.smoothedGravity),
                        UiHelpers.toFloatArray(smoothedMagneticField))) {

                    float[] orientationFloat = new float[3];
                    SensorManager.getOrientation(tempRotationMatrix, orientationFloat);
                    // Normalises to 0–360. Example: -1.5708 rad gives -90°, and (-90 + 360) % 360
                    // = 270.
                    this.azimuthDegrees = ((float) Math.toDegrees(orientationFloat[0]) + 360.0) % 360.0;
                    double inclinationDegrees = Math.toDegrees(orientationFloat[1]);
                }
            }

            // The listener gets the last azimuth even when getRotationMatrix failed on this event.
            if (null != this.compassListener) {
                this.compassListener.invoke((float) this.azimuthDegrees);
            }
        }
    }
}
