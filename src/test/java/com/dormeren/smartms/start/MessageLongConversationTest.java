package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.messaging.activity.MessageActivity;
import com.dormeren.smartms.messaging.util.MessageListItems;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import standin.Messaging;

/**
 * Bob sends Alice more texts than one page of the conversation holds. She opens the conversation at its newest end and
 * sends a text: the list shows it at its newest end, holding each message once; Bob's next text shows there too, and
 * is marked read.
 */
public class MessageLongConversationTest extends OnSignInScreen {

    @Test
    public void sentAndReceivedTextsShowAtTheNewestEnd() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        for (int i = 1; i <= 30; i++) {
            Messaging.sendAs(server, "acmecorp", "bob", "alice", "Livraison colis " + i);
        }
        assertTrue(AppStart.settleUntil(() -> MessageSendTest.rows("SELECT count(*) FROM messages").equals("[30]")));
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains("Bob Durand")));
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(main, ThreadItemViewKt.class)));
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);
        assertEquals(MessageActivity.class, conversation.getClass());
        RecyclerView list = AppStart.shown(conversation.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(AppStart.visibleTexts(conversation).toString(), AppStart.settleUntil(() -> atNewestEnd(list, "Livraison colis 30")));

        MessageSendTest.send(conversation, "Bien recu, merci");
        assertTrue(AppStart.visibleTexts(conversation) + " " + messages(list), AppStart.settleUntil(() -> atNewestEnd(list, "Bien recu, merci")));
        assertEquals(messages(list).toString(), messages(list).size(), new HashSet<>(messages(list)).size());

        Messaging.sendAs(server, "acmecorp", "bob", "alice", "Tu arrives quand ?");
        assertTrue(AppStart.visibleTexts(conversation) + " " + messages(list), AppStart.settleUntil(() -> atNewestEnd(list, "Tu arrives quand ?")));
        assertEquals(messages(list).toString(), messages(list).size(), new HashSet<>(messages(list)).size());
        // Read there, it is marked read, with no unread count left above it.
        assertTrue(AppStart.visibleTexts(conversation).toString(), AppStart.settleUntil(() -> MessageSendTest.rows("SELECT count(*) FROM messages WHERE read = 0").equals("[0]")
                && AppStart.visibleTexts(conversation).stream().noneMatch(text -> text.startsWith("Unread messages"))));
    }

    /** Whether a row of the list shows the text whole between the list's edges, and the list is at its newest end (it can't scroll down). */
    static boolean atNewestEnd(RecyclerView list, String text) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        int top = at[1];
        for (int i = 0; i < list.getChildCount(); i++) {
            View shown = MyBusinessSubmitTest.withText(list.getChildAt(i), text);
            if (shown != null) {
                shown.getLocationInWindow(at);
                return at[1] >= top && at[1] + shown.getHeight() <= top + list.getHeight() && !list.canScrollVertically(1);
            }
        }
        return false;
    }

    /** The ids of the messages the list's adapter holds, in its order. */
    static List<Integer> messages(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        for (Object item : ((PagingDataAdapter<?, ?>) list.getAdapter()).snapshot().getItems()) {
            if (item instanceof MessageListItems.Messages) {
                ids.add(((MessageListItems.Messages) item).getMessage().getMessageId());
            }
        }
        return ids;
    }
}
