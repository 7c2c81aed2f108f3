package com.dormeren.smartms.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;

import standin.Messaging;
import standin.MessagingFiles;

/**
 * In a conversation with Bob Alice picks a video from the attachment popup (the video picker answers a video Uri) and
 * sends it: the video is uploaded to the server and the message Bob is kept names it as a video.
 */
public class MessageVideoAttachmentTest extends OnSignInScreen {

    @Test
    public void aVideoToBobIsUploadedAndSent() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity conversation = MessageAttachmentTest.conversationWithBob(trail);

        // The attach icon opens the popup; its video button opens the video picker (a gallery / camera choice first
        // on a device with a camera), which answers a clip.
        byte[] bytes = new byte[64];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        MessageAttachmentTest.attach(conversation, popup -> popup.videoButton, "dock.mp4", bytes);
        MessageSendTest.send(conversation, "The dock video");

        assertTrue(server.sipSide().received().toString(),
                AppStart.settleUntil(() -> !Messaging.storedFor(server, "acmecorp", "bob").isEmpty()));
        Messaging.Stored kept = Messaging.storedFor(server, "acmecorp", "bob").get(0);
        assertEquals(kept.toString(), "video", kept.header("MediaType"));
        String id = kept.header("AttachmentId");
        assertTrue(AppStart.settleUntil(() -> MessagingFiles.file(server, id) != null && MessagingFiles.file(server, id).length == bytes.length));
        assertArrayEquals(bytes, MessagingFiles.file(server, id));
    }
}
