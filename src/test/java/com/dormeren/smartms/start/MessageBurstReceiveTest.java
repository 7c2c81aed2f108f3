package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dormeren.smartms.ui.activity.MainActivity;

import org.junit.Test;

import standin.Messaging;

/**
 * Bob (played by the stand-in) sends Alice three texts in quick succession: her signed-in app keeps them in one
 * conversation, and the Conversations tab lists Bob once.
 */
public class MessageBurstReceiveTest extends OnSignInScreen {

    @Test
    public void threeTextsFromBobLandInOneConversation() throws Exception {
        java.util.List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        assertEquals(MainActivity.class, main.getClass());

        Messaging.sendAs(server, "acmecorp", "bob", "alice", "One");
        Messaging.sendAs(server, "acmecorp", "bob", "alice", "Two");
        Messaging.sendAs(server, "acmecorp", "bob", "alice", "Three");

        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() ->
                MessageSendTest.rows("SELECT body FROM messages").contains("One") && MessageSendTest.rows("SELECT body FROM messages").contains("Two")
                        && MessageSendTest.rows("SELECT body FROM messages").contains("Three")));
        AppStart.settle();
        // The three texts are in one conversation, which the Conversations tab lists once.
        assertEquals(MessageSendTest.rows("SELECT ref_thread_id, body FROM messages"), "[1]",
                MessageSendTest.rows("SELECT count(DISTINCT ref_thread_id) FROM messages"));
        assertEquals(MessageSendTest.rows("SELECT thread_id, recipient_ids FROM threads"), "[1]",
                MessageSendTest.rows("SELECT count(*) FROM threads"));
        androidx.recyclerview.widget.RecyclerView conversations = MessageSendTest.find(main, androidx.recyclerview.widget.RecyclerView.class);
        assertEquals(AppStart.visibleTexts(main).toString(), 1, conversations.getAdapter().getItemCount());
    }
}
