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

    /**
     * The configuration's off-duty "mute emergency notifications" flag. It is kept in memory only:
     * the configuration sets it again each time it is received.
     */
    private static volatile boolean muteEmergency;

    public static void setMuteEmergency(boolean mute) {
        muteEmergency = mute;
    }

    /** Whether emergency notifications are muted while the user is off duty. */
    public static boolean isOffDutyNotificationEnabled() {
        return muteEmergency;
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
