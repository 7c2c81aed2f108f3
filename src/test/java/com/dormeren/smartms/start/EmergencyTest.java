package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormeren.smartms.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Directory;
import standin.Emergency;

/**
 * The emergency alert of the main screen's header bar, against the server stand-in, whose organization
 * allows it (standard alert, every user a recipient).
 */
public class EmergencyTest extends OnSignInScreen {

    @Test
    public void theSosButtonRaisesTheAlertAndTheConversationStopsIt() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        // The user let the app locate the device; the device has a recent fix.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        shadowOf(locations).setLocationEnabled(false);

        press(main.findViewById(R.id.emergency_button));

        // The alert message of the new emergency conversation opens the alert at the server, to bob; the alerter's
        // position follows in it.
        Emergency emergency = Emergency.of(server);
        Directory.Organization acme = server.directory().organization("acmecorp");
        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> emergency.position(acme.user("alice")) != null));
        assertEquals(48.8566, emergency.position(acme.user("alice")).getDouble("GeolocationLatitude"), 1e-6);
        Emergency.Alert alert = emergency.alerts().get(0);
        assertTrue(alert.toString(), alert.open && alert.alerter == acme.user("alice") && alert.to.toString().contains("33600000002@"));

        // Once bob's client has it, the header shows the alert started.
        emergency.receivedBy(acme.user("bob"));
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains("Emergency call")));

        // In the emergency conversation, a slide of its slide button stops the alert: the server closes it.
        View row = shown(main.getWindow().getDecorView(), "Alice Martin");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        AppStart.tap(row);
        AppStart.settle();
        AppStart.followStarted(trail);
        View slide = trail.get(trail.size() - 1).findViewById(R.id.slide_button);
        AppStart.press(slide);
        AppStart.drag(490, 0, 3);
        AppStart.release();
        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> !emergency.alerts().get(0).open));
    }

    /** The shown text view whose text holds [text], or null. */
    private static View shown(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger down and up on the view, as a user presses a button that acts on touch. */
    private static void press(View view) throws InterruptedException {
        AppStart.tap(view);
        AppStart.settle();
    }
}
