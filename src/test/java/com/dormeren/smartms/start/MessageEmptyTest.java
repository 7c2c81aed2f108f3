package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.util.List;

import org.junit.Test;

import app.databinding.MessageComposerBinding;
import standin.Messaging;

/**
 * In a conversation with Bob the user presses send (the send icon, then the keyboard's send key) with nothing
 * typed: the composer shows its record button for an empty field, and nothing is sent (the conversation's view
 * model sends only a text or an attachment): no message in the app's database, nothing kept for Bob. A text then
 * typed and sent is the one message Bob is kept.
 */
public class MessageEmptyTest extends OnSignInScreen {

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity conversation = MessageAttachmentTest.conversationWithBob(trail);
        MessageComposerBinding composer = MessageSendTest.composer(conversation);

        composer.messageEdit.requestFocus();
        assertEquals("", composer.messageEdit.getText().toString());
        assertEquals(View.VISIBLE, composer.recordButton.getVisibility());
        AppStart.tap(composer.emojiIcon);
        AppStart.settle();
        composer.messageEdit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppStart.settle();
        assertEquals("[]", MessageSendTest.rows("SELECT body FROM messages"));
        assertTrue(Messaging.storedFor(server, "acmecorp", "bob").isEmpty());

        // A typed text is sent by the same button, and it is the only message Bob is kept.
        MessageSendTest.send(conversation, "Hello Bob");
        assertTrue(AppStart.settleUntil(() -> !Messaging.storedFor(server, "acmecorp", "bob").isEmpty()));
        assertTrue(AppStart.settleUntil(() -> MessageSendTest.rows("SELECT body FROM messages WHERE server_date IS NOT NULL").contains("Hello Bob")));
        assertEquals(Messaging.storedFor(server, "acmecorp", "bob").toString(), 1, Messaging.storedFor(server, "acmecorp", "bob").size());
        assertEquals("[Hello Bob]", MessageSendTest.rows("SELECT body FROM messages"));
    }
}
