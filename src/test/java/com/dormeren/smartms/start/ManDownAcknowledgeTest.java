package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dormeren.smartms.emergency.activity.ReceiveEmergencyAlertActivity;
import com.dormeren.smartms.ui.activity.NotificationActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Directory;
import standin.Emergency;

/**
 * A man-down alert received from Bob: once another recipient has read it, it is on, and its notification
 * offers the call and show actions; Alice taps the call action, which acknowledges the alert to the server, and the
 * acknowledged alert's notification goes away.
 */
public class ManDownAcknowledgeTest extends OnSignInScreen {

    @Test
    public void aManDownIsAcknowledgedFromItsNotification() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Directory.Organization acme = server.directory().organization("acmecorp");
        Emergency emergency = Emergency.of(server);
        Emergency.Alert alert = emergency.manDownAs(acme.user("bob"));
        for (int i = 0; i < 30 && !(trail.get(trail.size() - 1) instanceof ReceiveEmergencyAlertActivity); i++) {
            AppStart.settle();
            AppStart.followStarted(trail);
        }
        Activity screen = trail.get(trail.size() - 1);
        assertTrue(trail.toString(), screen instanceof ReceiveEmergencyAlertActivity);
        emergency.readAs(acme.user("chloe"), alert);
        assertTrue(AppStart.settleUntil(() -> MessageSendTest.rows("SELECT emergency_alert_state FROM threads").equals("[3]")));

        // Alice leaves the alert screen: the alert's notification is posted, with its actions.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppStart.settleUntil(() -> manager.getActiveNotifications().length == 1
                && manager.getActiveNotifications()[0].getNotification().actions != null));
        Notification notification = manager.getActiveNotifications()[0].getNotification();
        assertEquals(2, notification.actions.length);

        // She taps its call action (the system starts the screen the action names).
        notification.actions[0].actionIntent.send();
        Intent tapped;
        while ((tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !NotificationActivity.class.getName().equals(tapped.getComponent().getClassName())) { }
        Robolectric.buildActivity(NotificationActivity.class, tapped).setup();
        assertTrue(server.sipSide().received().toString(),
                AppStart.settleUntil(() -> alert.acknowledgedBy.contains(acme.user("alice").login)));
        assertTrue(AppStart.settleUntil(() -> manager.getActiveNotifications().length == 0
                && MessageSendTest.rows("SELECT was_emergency_alert_acknowledged FROM messages WHERE message_subtype = 3").equals("[1]")));
    }
}
