package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.messaging.activity.SelectedConversationActivity;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;
import com.dormeren.smartms.voip.view.VoipChannelBottomBarKt;

import java.util.List;

import org.junit.Test;

import standin.Messaging;

/** A message's long-press options in an open conversation with Bob: copy, delete, resend (a refused message), forward. */
public class MessageActionsTest extends OnSignInScreen {

    @Test
    public void copyDeleteResendAndForwardFromTheMessageOptions() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        Messaging.sendAs(server, "acmecorp", "bob", "alice", "Hi Alice");
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains("Hi Alice")));
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(main, ThreadItemViewKt.class)));
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);
        ViewGroup messages = MessageSendTest.find(conversation, RecyclerView.class);
        MessageSendTest.send(conversation, "Hello Bob");
        assertTrue(AppStart.settleUntil(() -> Messaging.storedFor(server, "acmecorp", "bob").size() == 1));

        AppStart.longPressRow(messages, "Hello Bob");
        AppStart.pickOption("Menu copy text");
        ClipboardManager clipboard = conversation.getSystemService(ClipboardManager.class);
        assertEquals("Hello Bob", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));

        AppStart.longPressRow(messages, "Hi Alice");
        AppStart.pickOption("Menu delete message");
        assertTrue(AppStart.settleUntil(() -> !MessageSendTest.rows("SELECT body FROM messages").contains("Hi Alice")));

        // The organization suspends Bob's messaging: the server refuses the next text, which stays failed until resent.
        Messaging.suspend(server, "acmecorp", "bob", true);
        MessageSendTest.send(conversation, "Lost");
        assertTrue(AppStart.settleUntil(() -> MessageSendTest.rows("SELECT body, box_type FROM messages").contains("Lost|5")));
        Messaging.suspend(server, "acmecorp", "bob", false);
        AppStart.longPressRow(messages, "Lost");
        AppStart.pickOption("Menu resend message");
        assertTrue(AppStart.settleUntil(() -> Messaging.storedFor(server, "acmecorp", "bob").size() == 2));
        assertTrue(Messaging.storedFor(server, "acmecorp", "bob").get(1).body.contains("\"Content\":\"Lost\""));
        // Sent now (status 2), its deletion also drops what was notified of it (MessageNotificationService).
        assertTrue(AppStart.settleUntil(() -> MessageSendTest.rows("SELECT body, status FROM messages").contains("Lost|2")));
        AppStart.longPressRow(messages, "Lost");
        AppStart.pickOption("Menu delete message for me");
        AppStart.tap(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(-1));
        assertTrue(AppStart.settleUntil(() -> !MessageSendTest.rows("SELECT body FROM messages").contains("Lost")));

        // Forward: the message is selected, the forward bar's send button opens the conversation picker; Bob's is picked.
        AppStart.longPressRow(messages, "Hello Bob");
        AppStart.pickOption("Menu forward on team on the run");
        AppStart.tap(MessageSendTest.composer(conversation).sendButton);
        AppStart.followStarted(trail);
        Activity picker = trail.get(trail.size() - 1);
        assertEquals(SelectedConversationActivity.class, picker.getClass());
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(picker, RecyclerView.class).getChildAt(0)));
        AppStart.settle();
        Object bottomBar = MessageSendTest.field(MessageSendTest.find(picker, VoipChannelBottomBarKt.class), "mBinding");
        AppStart.tap(((View) MessageSendTest.field(bottomBar, "favoriteButton")));
        AppStart.settle();
        shadowOf(conversation).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(AppStart.settleUntil(() -> Messaging.storedFor(server, "acmecorp", "bob").size() == 3));
        assertTrue(Messaging.storedFor(server, "acmecorp", "bob").get(2).body.contains("\"Content\":\"Hello Bob\""));
    }
}
