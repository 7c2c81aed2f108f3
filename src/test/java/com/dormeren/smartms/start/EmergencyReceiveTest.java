package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dormeren.smartms.R;
import com.dormeren.smartms.emergency.activity.ReceiveEmergencyAlertActivity;

import java.util.List;

import org.junit.Test;

import standin.Directory;
import standin.Emergency;

/**
 * A received emergency alert: bob raises one, alice's app shows the received-alert screen, and she
 * acknowledges it there; the server records her acknowledgement.
 */
public class EmergencyReceiveTest extends OnSignInScreen {

    @Test
    public void aReceivedAlertIsShownAndAcknowledged() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Directory.Organization acme = server.directory().organization("acmecorp");
        Emergency emergency = Emergency.of(server);
        Emergency.Alert alert = emergency.alertAs(acme.user("bob"));

        for (int i = 0; i < 30 && !(trail.get(trail.size() - 1) instanceof ReceiveEmergencyAlertActivity); i++) {
            AppStart.settle();
            AppStart.followStarted(trail);
        }
        assertTrue(trail.toString(), trail.get(trail.size() - 1) instanceof ReceiveEmergencyAlertActivity);
        Activity screen = trail.get(trail.size() - 1);
        AppStart.tap(screen.findViewById(R.id.btn_cancel_emergency));

        assertTrue(server.sipSide().received().toString(),
                AppStart.settleUntil(() -> alert.acknowledgedBy.contains(acme.user("alice").login)));
    }
}
