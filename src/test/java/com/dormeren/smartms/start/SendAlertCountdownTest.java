package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.emergency.EmergencyCallButtonBuilderImpl;

import com.dormeren.smartms.R;
import com.dormeren.smartms.emergency.activity.SendEmergencyAlertActivity;
import com.dormeren.smartms.emergency.view.EmergencyCallButton;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import preferences.PreferenceHelper;
import standin.Directory;
import standin.Emergency;

/**
 * The send-alert screen of a rugged phone's SOS key: the key opens it on the main screen, and when its
 * countdown runs out with no choice made, the standard emergency alert goes to the server.
 */
public class SendAlertCountdownTest extends OnSignInScreen {

    @Test
    public void theSosKeyOpensTheCountdownThatSendsTheAlert() throws Exception {
        ShadowBuild.setManufacturer("CROSSCALL");
        ShadowBuild.setModel("Trekker-X4");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        // No screen of the tree sets the call-button builder out: built here on the main screen's emergency call
        // button, it takes the hardware keys as a shown screen's builder does.
        EmergencyCallButtonBuilderImpl builder = new EmergencyCallButtonBuilderImpl();
        builder.build((AppCompatActivity) main, (EmergencyCallButton) main.findViewById(R.id.emergency_call_button));
        builder.refresh();
        AppStart.settle();

        // The user set the side key to the emergency alert, and presses it.
        PreferenceHelper.getSharedPreferences(app).edit().putLong("hardware_button_action", 2L).apply();
        app.sendBroadcast(new Intent("android.intent.action.FUNCTION_KEY1_LONG_PRESSED"));
        AppStart.settle();
        AppStart.followStarted(trail);
        assertTrue(trail.toString(), trail.get(trail.size() - 1) instanceof SendEmergencyAlertActivity);

        // No choice made: the countdown runs out and the alert is opened at the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Emergency emergency = Emergency.of(server);
        Directory.User alice = server.directory().organization("acmecorp").user("alice");
        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> !emergency.alerts().isEmpty()
                && emergency.alerts().get(0).alerter == alice && emergency.alerts().get(0).open));
    }
}
