package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import standin.Directory;
import standin.Emergency;

/**
 * Lone worker started by the organization: the user signed in while lone worker was not allowed; its
 * administrator then allows it, and the new settings (bus event 143) start the man-down monitoring by themselves,
 * with no visit to the settings screen: the device calibrates upright, lies flat, and the man-down alert reaches bob.
 */
public class LoneWorkerStartTest extends OnSignInScreen {

    @Test
    public void theOrganizationAllowingLoneWorkerStartsItsMonitoring() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        Emergency emergency = Emergency.of(server);
        Directory.Organization acme = server.directory().organization("acmecorp");
        emergency.profile(acme).loneWorker = false;
        AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        AppStart.settle();

        emergency.profile(acme).loneWorker = true;
        emergency.profileChanged(acme);
        assertTrue(AppStart.settleUntil(() -> app.valviro.ValviRoManager.getInstance().dradaVoDetector != null));
        LoneWorkerTest.hold(sensors, 0f, 9.8f, 0.5f, 6);   // upright: the calibration
        LoneWorkerTest.hold(sensors, 0f, 0.5f, 9.8f, 6);   // flat on the floor: man down, then the pre-alarm runs out

        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> server.sipSide().received().stream()
                .anyMatch(l -> l.startsWith("MESSAGE DISPLAY from 33600000001") && l.contains("\"ValviRo\":{\"Type\":\"dradavo\"")
                        && l.contains("33600000002@") && l.contains("-> 200"))));
    }
}
