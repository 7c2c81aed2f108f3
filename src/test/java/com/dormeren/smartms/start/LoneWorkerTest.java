package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.activity.DradaVoActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Lone worker with man-down detection, allowed by the stand-in's organization profile: the user starts it
 * from its settings screen, the device calibrates upright, then lies flat; once the pre-alarm timer runs out the
 * man-down alert message goes to the recipients and the man-down screen shows the alert sent.
 */
public class LoneWorkerTest extends OnSignInScreen {

    @Test
    public void aFallSendsTheManDownAlert() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        AppStart.openTab(trail.get(trail.size() - 1), 1);
        AppStart.click(trail.get(trail.size() - 1), R.id.setting_list_lone_worker);
        AppStart.followStarted(trail);
        AppStart.click(trail.get(trail.size() - 1), R.id.action_button);

        hold(sensors, 0f, 9.8f, 0.5f, 6);   // upright: the calibration
        hold(sensors, 0f, 0.5f, 9.8f, 6);   // flat on the floor: man down, then the pre-alarm runs out

        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> server.sipSide().received().stream()
                .anyMatch(l -> l.startsWith("MESSAGE DISPLAY from 33600000001") && l.contains("\"ValviRo\":{\"Type\":\"dradavo\"")
                        && l.contains("33600000002@") && l.contains("-> 200"))));
        AppStart.followStarted(trail);
        Activity manDown = trail.get(trail.size() - 1);
        assertTrue(trail.toString(), manDown instanceof DradaVoActivity);
        assertTrue(((DradaVoActivity) manDown).getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof app.settings.DradaVoSentAlertFragment);
    }

    /** The device held still for [seconds]: its accelerometer reads (x, y, z), its compass a fixed field. */
    static void hold(SensorManager sensors, float x, float y, float z, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 5; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {x, y, z}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), new float[] {0f, 22f, -40f}).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(200);
        }
    }
}
