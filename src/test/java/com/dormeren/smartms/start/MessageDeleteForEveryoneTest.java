package com.dormeren.smartms.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.messaging.view.MessageReceiveDeletedView;
import com.dormeren.smartms.messaging.view.MessageSendDeletedView;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Messaging;

/**
 * "Delete for everyone" (the organization grants it to a message's sender): Alice's deletion reaches Bob through the
 * server, and Bob's deletion of his own message marks it deleted on Alice's side.
 */
public class MessageDeleteForEveryoneTest extends OnSignInScreen {

    @Test
    public void aDeletionForEveryoneGoesToTheOtherSide() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        Messaging.Stored hi = Messaging.sendAs(server, "acmecorp", "bob", "alice", "Hi Alice");
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains("Hi Alice")));
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(main, ThreadItemViewKt.class)));
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);
        ViewGroup messages = MessageSendTest.find(conversation, RecyclerView.class);
        MessageSendTest.send(conversation, "Hello Bob");
        assertTrue(AppStart.settleUntil(() -> Messaging.storedFor(server, "acmecorp", "bob").size() == 1));
        String sentId = Messaging.storedFor(server, "acmecorp", "bob").get(0).header("MessageClientId");

        AppStart.longPressRow(messages, "Hello Bob");
        AppStart.pickOption("Menu delete message for everyone");
        AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)); // "Delete"
        assertTrue(AppStart.settleUntil(() -> Messaging.storedFor(server, "acmecorp", "bob").size() == 2));
        Messaging.Stored deletion = Messaging.storedFor(server, "acmecorp", "bob").get(1);
        assertTrue(deletion.toString(), "DeleteMessage".equals(deletion.header("ServiceMessageType")) && deletion.body.contains(sentId));
        assertTrue(MessageSendTest.rows("SELECT body, deleted_type FROM messages"), AppStart.settleUntil(
                () -> MessageSendTest.rows("SELECT body, deleted_type FROM messages").contains("Hello Bob|1")));

        Messaging.deleteForEveryoneAs(server, "acmecorp", "bob", "alice", hi);
        assertTrue(MessageSendTest.rows("SELECT body, deleted_type FROM messages"), AppStart.settleUntil(
                () -> MessageSendTest.rows("SELECT body, deleted_type FROM messages").contains("Hi Alice|1")));
        // Both rows are now drawn as deleted messages (sent and received), seen as she scrolls through the list.
        boolean[] seen = new boolean[2];
        assertTrue(AppStart.settleScrolling((RecyclerView) messages, () -> {
            seen[0] |= MessageSendTest.find(conversation, MessageSendDeletedView.class) != null;
            seen[1] |= MessageSendTest.find(conversation, MessageReceiveDeletedView.class) != null;
            return seen[0] && seen[1];
        }));
    }
}
