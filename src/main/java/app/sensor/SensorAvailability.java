package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Tells whether the device has the sensors that DradaVo monitoring reads (accelerometer and
 * magnetometer, as DradaVoSensorManager registers them).
 */
public final class SensorAvailability {
    private static SensorAvailability instance;

    private SensorAvailability() {
    }

    public static synchronized SensorAvailability getInstance() {
        if (instance == null) {
            instance = new SensorAvailability();
        }
        return instance;
    }

    public static boolean isAllSensorsAvailable(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }
}
