package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.PowerManager;

import com.dormeren.smartms.call.features.livecall.activity.LiveCallActivity;
import com.dormeren.smartms.messaging.activity.MessageActivity;

import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Calls;
import standin.Messaging;

/**
 * A tap on a notification (its content intent, sent as the system sends it) opens the screen it tells of: Bob's
 * message opens his conversation; his call, come while Alice's screen is off, opens the call screen.
 */
public class NotificationTapTest extends OnSignInScreen {

    /** The notification posted that matches, once it comes. */
    private static Notification posted(Predicate<Notification> match) throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppStart.settleUntil(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(match)));
        return shadowOf(manager).getAllNotifications().stream().filter(match).findFirst().get();
    }

    /** Taps the notification and follows the screens it starts; returns the one left on top. */
    private static Activity tap(Notification notification, List<Activity> trail) throws Exception {
        notification.contentIntent.send();
        AppStart.settle();
        AppStart.followStarted(trail);
        return trail.get(trail.size() - 1);
    }

    private static String text(Notification n, String key) {
        return String.valueOf(n.extras.get(key));
    }

    @Test
    public void aTapOnAMessageOrCallNotificationOpensItsScreen() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);
        // Alice has message notifications on (Settings > Notifications; this build's resource default is off).
        preferences.PreferenceHelper.getPreferences(login).putBoolean("setting_notification_enable", true);

        Messaging.sendAs(server, "acmecorp", "bob", "alice", "Hi Alice");
        Activity conversation = tap(posted(n -> text(n, Notification.EXTRA_TEXT).contains("Hi Alice")), trail);
        assertEquals(MessageActivity.class, conversation.getClass());
        assertTrue(AppStart.visibleTexts(conversation).toString(),
                AppStart.visibleTexts(conversation).containsAll(List.of("Bob Durand", "33600000002")));

        // Her screen is off: the call comes as a notification, not as a screen.
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        Calls.of(server).invite("acmecorp", "bob", "alice", "FREECALL", "AUDIO");
        Notification call = posted(n -> text(n, Notification.EXTRA_TITLE).contains("Bob Durand") && n.contentIntent != null
                && !text(n, Notification.EXTRA_TEXT).contains("Hi Alice"));
        Activity screen = tap(call, trail);
        assertEquals(LiveCallActivity.class, screen.getClass());
        assertTrue(AppStart.visibleTexts(screen).toString(), AppStart.visibleTexts(screen).contains("Bob Durand"));
    }
}
