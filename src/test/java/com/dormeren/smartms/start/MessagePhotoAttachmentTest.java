package com.dormeren.smartms.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Base64;
import java.util.List;

import org.junit.Test;

import standin.Messaging;
import standin.MessagingFiles;

/**
 * In Bob's conversation Alice picks a photo from the attachment popup (the system photo picker answers an image Uri)
 * and sends it: the photo is uploaded to the server and the message Bob is kept names it as an image.
 */
public class MessagePhotoAttachmentTest extends OnSignInScreen {

    @Test
    public void aPhotoToBobIsUploadedAndSent() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        Messaging.sendAs(server, "acmecorp", "bob", "alice", "Send me the photo");
        assertTrue(AppStart.settleUntil(() -> MessageSendTest.rows("SELECT body FROM messages").contains("Send me the photo")));
        AppStart.settle();
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(main, RecyclerView.class).getChildAt(0)));
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);

        // The attach icon opens the popup; its image button opens the photo picker (a gallery / camera choice first
        // on a device with a camera), which answers a picture.
        byte[] bytes = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        MessageAttachmentTest.attach(conversation, popup -> popup.imageButton, "dock.png", bytes);
        MessageSendTest.send(conversation, "The dock");
        // The sent photo's row is in view, at the list's newest end.
        RecyclerView list = AppStart.shown(conversation.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(AppStart.visibleTexts(conversation).toString(), AppStart.settleUntil(() -> MessageLongConversationTest.atNewestEnd(list, "The dock")));

        assertTrue(server.sipSide().received().toString(),
                AppStart.settleUntil(() -> !Messaging.storedFor(server, "acmecorp", "bob").isEmpty()));
        Messaging.Stored kept = Messaging.storedFor(server, "acmecorp", "bob").get(0);
        assertEquals(kept.toString(), "image", kept.header("MediaType"));
        String id = kept.header("AttachmentId");
        assertTrue(AppStart.settleUntil(() -> MessagingFiles.file(server, id) != null && MessagingFiles.file(server, id).length == bytes.length));
        assertArrayEquals(bytes, MessagingFiles.file(server, id));
    }
}
