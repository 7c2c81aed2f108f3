package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;

import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.livecall.activity.LiveCallActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Calls;

/** bob calls alice and hangs up before she answers: her ringing call screen closes and the call is kept as missed. */
public class MissedCallTest extends OnSignInScreen {

    @Test
    public void aCallHungUpBeforeAnswerClosesItsScreenAndIsMissed() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);

        // bob's call rings on alice's call screen.
        Calls.Session call = Calls.of(server).invite("acmecorp", "bob", "alice", "FREECALL", "AUDIO");
        assertTrue(AppStart.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        AppStart.followStarted(trail);
        Activity screen = trail.get(trail.size() - 1);
        assertEquals(LiveCallActivity.class, screen.getClass());
        CallSteps.idle(2);

        // bob hangs up: the server ends the session; the ringing call stops and its screen closes.
        Calls.of(server).hangUp(call);
        assertTrue(AppStart.settleUntil(() -> HostVoip.LOG.toString().matches(".*stop \\d+.*")));
        CallSteps.idle(5);
        assertTrue(screen.isFinishing());

        // The missed call's notification names bob.
        String missed = screen.getResources().getQuantityString(R.plurals.missed_calls_for_orphan_number, 1, "Bob Durand", 1);
        NotificationManager notifications = screen.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> "Bob Durand".equals(
                String.valueOf(n.extras.get(Notification.EXTRA_TITLE))) && missed.equals(String.valueOf(n.extras.get(Notification.EXTRA_TEXT)))));
    }
}
