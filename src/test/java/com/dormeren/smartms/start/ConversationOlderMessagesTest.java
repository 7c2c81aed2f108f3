package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.messaging.view.ThreadItemViewKt;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import standin.Messaging;

/**
 * Alice wrote Bob sixty texts from another device before she signs in here; the server keeps them and hands them out
 * a page at a time (ConversationRequest, MessagesList). Opened from the Conversations tab, the conversation shows its
 * newest text at its newest end; dragged back as a finger does to its oldest stored row, it asks the server for the
 * older ones (OldestServerMessageId) and shows them.
 */
public class ConversationOlderMessagesTest extends OnSignInScreen {

    @Test
    public void aLongHistoryOpensAtItsNewestEndAndLoadsOlderPages() throws Exception {
        for (int i = 1; i <= 60; i++) {
            Messaging.sendAs(server, "acmecorp", "alice", "bob", "Historique " + i);
        }
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        assertTrue(AppStart.settleUntil(() -> MessageSendTest.find(main, ThreadItemViewKt.class) != null
                && AppStart.visibleTexts(main).toString().contains("Bob Durand")));
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(main, ThreadItemViewKt.class)));
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);
        RecyclerView list = AppStart.shown(conversation.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(AppStart.visibleTexts(conversation).toString(),
                AppStart.settleUntil(() -> MessageLongConversationTest.atNewestEnd(list, "Historique 60")));

        // Each look that does not show the older page yet drags the list down by half its height, as a finger
        // does on the text of the row at the list's middle (a row at the list's edge may stand under the bar).
        assertTrue(AppStart.visibleTexts(conversation).toString(), AppStart.settleUntil(() -> {
            if (AppStart.visibleTexts(conversation).contains("Historique 40")) {
                return true;
            }
            AppStart.press(AppStart.shown(list.findChildViewUnder(list.getWidth() / 2f, list.getHeight() / 2f), android.widget.TextView.class));
            AppStart.drag(0, list.getHeight() / 2f, 8);
            AppStart.release();
            return false;
        }));
        List<String> requests = server.sipSide().received().stream().filter(l -> l.startsWith("MESSAGE ConversationRequest"))
                .collect(Collectors.toList());
        assertEquals(requests.toString(), 2, requests.size());
        assertTrue(requests.get(1), requests.get(1).contains("\"OldestServerMessageId\":41"));
    }
}
