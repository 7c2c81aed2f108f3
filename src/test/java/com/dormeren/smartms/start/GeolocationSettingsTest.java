package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.widget.CompoundButton;

import com.dormeren.smartms.R;
import com.dormeren.smartms.service.SmartMsMainService;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Geolocation settings: Carla's organization (globex) tracks positions and lets its users switch
 * geolocation; she answers the geolocation prompt after sign-in, turns geolocation on in Settings → Application
 * options; the server is told (Settings, GeolocationActivated) and the switch shows it on when the screen is opened again.
 * With notifications allowed and Bluetooth on, the main service is then started with its beacon task as well.
 */
public class GeolocationSettingsTest extends OnSignInScreen {

    @Test
    public void geolocationSwitchedOnInTheOptionsReachesTheServerAndStays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // The organization also allows the beacon service (the last step).
        server.directory().organization("globex").business.put("AllowBeaconService", true);
        List<Activity> trail = AppStart.signIn(login, "globex", "33600000003", "930571");
        // The geolocation prompt comes over the welcome screen; its answer goes back to it.
        Activity prompt = trail.get(trail.size() - 1);
        Activity wizard = trail.get(trail.size() - 2);
        AppStart.click(prompt, R.id.filePickerCancelRetryBtn);   // its primary button: accept
        assertTrue(prompt.isFinishing());
        shadowOf(wizard).receiveResult(prompt.getIntent(), shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());
        AppStart.click(wizard, R.id.check_box);
        AppStart.click(wizard, R.id.button);
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity main = trail.get(trail.size() - 1);
        AppStart.openTab(main, 1);
        AppStart.click(main, R.id.setting_list_options);
        AppStart.followStarted(trail);
        Activity options = trail.get(trail.size() - 1);
        AppStart.settle();
        CompoundButton geolocation = options.findViewById(R.id.profile_switch);
        assertTrue(!geolocation.isChecked());
        CallSteps.tapSetting(geolocation);   // scrolled to, as a finger does; the switch answers a finger only
        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> server.sipSide().received().stream()
                .anyMatch(l -> l.startsWith("MESSAGE Settings") && l.contains("\"GeolocationActivated\":true") && l.contains("-> 200"))));
        options.finish();
        AppStart.click(main, R.id.setting_list_options);
        AppStart.followStarted(trail);
        Activity again = trail.get(trail.size() - 1);
        assertTrue(AppStart.settleUntil(() -> ((CompoundButton) again.findViewById(R.id.profile_switch)).isChecked()));
        again.finish();
        // Notifications allowed and Bluetooth turned on: with location on and the beacon allowed, the options screen
        // opened again starts the main service with its beacon task (4).
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        AppStart.click(main, R.id.setting_list_options);
        AppStart.followStarted(trail);
        assertTrue(AppStart.settleUntil(() -> shadowOf(app).getAllStartedServices().stream()
                .anyMatch(started -> SmartMsMainService.class.getName().equals(started.getComponent().getClassName())
                        && (started.getIntExtra("extra_component", 0) & 4) != 0)));
    }
}
