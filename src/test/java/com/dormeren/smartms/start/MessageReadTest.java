package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dormeren.smartms.messaging.activity.MessageActivity;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.Messaging;

/**
 * Bob sends Alice two texts; she opens the conversation from the Conversations tab and reads them there: the
 * conversation is marked read (its unread counts and its messages in the database), and back on the tab neither
 * Bob's row nor the tab shows an unread count.
 */
public class MessageReadTest extends OnSignInScreen {

    @Test
    public void openingAConversationMarksItRead() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        Messaging.sendAs(server, "acmecorp", "bob", "alice", "Colis livre au quai 1");
        Messaging.sendAs(server, "acmecorp", "bob", "alice", "Colis livre au quai 2");
        String counts = "SELECT unread_count, unread_mgm_count FROM threads";
        assertTrue(MessageSendTest.rows(counts), AppStart.settleUntil(() -> MessageSendTest.rows(counts).equals("[2|2]")));
        // Bob's row shows its 2 unread texts, the Conversations tab its 1 unread conversation.
        assertTrue(AppStart.visibleTexts(main).toString(), AppStart.settleUntil(() -> AppStart.visibleTexts(main).containsAll(Arrays.asList("Bob Durand", "2", "1"))));

        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(main, ThreadItemViewKt.class)));
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);
        assertEquals(MessageActivity.class, conversation.getClass());
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(conversation).containsAll(Arrays.asList("Colis livre au quai 1", "Colis livre au quai 2"))));
        String unread = "SELECT count(*) FROM messages WHERE read = 0";
        assertTrue(MessageSendTest.rows(counts) + MessageSendTest.rows(unread), AppStart.settleUntil(() ->
                MessageSendTest.rows(counts).equals("[0|0]") && MessageSendTest.rows(unread).equals("[0]")));

        conversation.onBackPressed();
        assertTrue(AppStart.settleUntil(conversation::isFinishing));
        assertTrue(AppStart.visibleTexts(main).toString(), AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains("Colis livre au quai 2")
                && !AppStart.visibleTexts(main).contains("2") && !AppStart.visibleTexts(main).contains("1")));
    }
}
