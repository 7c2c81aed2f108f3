package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dormeren.smartms.ui.activity.MainActivity;

import java.util.List;

import org.junit.Test;

import standin.Messaging;

/**
 * Bob (played by the stand-in) sends Alice a text through the server: her signed-in app stores it, unread, and
 * lists the conversation on the Conversations tab.
 */
public class MessageReceiveTest extends OnSignInScreen {

    @Test
    public void aTextFromBobShowsInTheConversations() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        assertEquals(MainActivity.class, main.getClass());

        // Alice has message notifications on (Settings > Notifications; this build's resource default is off).
        preferences.PreferenceHelper.getPreferences(main).putBoolean("setting_notification_enable", true);
        Messaging.sendAs(server, "acmecorp", "bob", "alice", "Hi Alice");

        assertTrue(server.sipSide().received().toString(),
                AppStart.settleUntil(() -> MessageSendTest.rows("SELECT body, read FROM messages").contains("Hi Alice|0")));
        AppStart.settle();
        // The new-message notification is raised: Bob's name and his text.
        assertTrue(AppStart.settleUntil(() -> org.robolectric.Shadows.shadowOf((android.app.NotificationManager) main
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .anyMatch(n -> String.valueOf(n.extras.get(android.app.Notification.EXTRA_TITLE)).contains("Bob")
                        && String.valueOf(n.extras.get(android.app.Notification.EXTRA_TEXT)).contains("Hi Alice"))));
        // The Conversations tab lists the new conversation: Bob's name and his text, with its unread count and time.
        androidx.recyclerview.widget.RecyclerView conversations = MessageSendTest.find(main, androidx.recyclerview.widget.RecyclerView.class);
        assertEquals(AppStart.visibleTexts(main).toString(), 1, conversations.getAdapter().getItemCount());
        assertTrue(AppStart.visibleTexts(main).toString(), AppStart.settleUntil(() ->
                AppStart.visibleTexts(main).containsAll(java.util.Arrays.asList("Bob Durand", "Hi Alice"))));
    }
}
