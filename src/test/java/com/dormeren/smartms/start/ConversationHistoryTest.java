package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dormeren.smartms.messaging.activity.MessageActivity;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;
import com.dormeren.smartms.ui.activity.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.Messaging;

/**
 * Alice wrote to Bob from another device of hers before she signs in here, so this app holds no copy: the server
 * keeps the conversation, lists it after her sign-in (ConversationsList), and opening it from the Conversations tab
 * loads its history from the server (ConversationRequest, MessagesList).
 */
public class ConversationHistoryTest extends OnSignInScreen {

    @Test
    public void aKeptConversationLoadsItsHistory() throws Exception {
        Messaging.sendAs(server, "acmecorp", "alice", "bob", "Lunch at noon?");
        Messaging.sendAs(server, "acmecorp", "alice", "bob", "At the usual place");

        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        assertEquals(trail.toString(), MainActivity.class, main.getClass());

        // The Conversations tab lists the conversation with Bob; opening it asks the server for its messages.
        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> MessageSendTest.find(main, ThreadItemViewKt.class) != null
                && AppStart.visibleTexts(main).toString().contains("Bob Durand")));
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(main, ThreadItemViewKt.class)));
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);
        assertEquals(MessageActivity.class, conversation.getClass());
        assertTrue(server.sipSide().received().toString() + MessageSendTest.rows("SELECT body, box_type FROM messages"),
                AppStart.settleUntil(() -> AppStart.visibleTexts(conversation).containsAll(Arrays.asList("Lunch at noon?", "At the usual place"))));
        // Both are stored as Alice's own (sent) messages, with their server ids.
        assertEquals("[Lunch at noon?|2|1, At the usual place|2|2]",
                MessageSendTest.rows("SELECT body, box_type, server_message_id FROM messages ORDER BY server_message_id"));
    }
}
