package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import standin.Messaging;
import standin.MessagingFiles;

/**
 * In a conversation with Bob the user holds the composer's record button, speaks, and lets go: the clip the
 * microphone recorded is uploaded to the server and the message Bob is kept names it as audio. (Needs the test JVM
 * started with --add-opens=java.base/java.io=ALL-UNNAMED: Robolectric closes a ParcelFileDescriptor through java.io.)
 */
@Config(shadows = {HostMicrophone.Recorder.class, HostMemory.Memory.class, HostMemory.ProxyFiles.class})
public class MessageVoiceTest extends OnSignInScreen {

    @Test
    public void aVoiceMessageToBobIsUploadedAndSent() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        shadowOf(trail.get(0).getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity conversation = MessageAttachmentTest.conversationWithBob(trail);

        View record = MessageSendTest.composer(conversation).recordButton;
        AppStart.press(record);
        // Held for a second and a half: the button's timers run, and the microphone records that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(1500);
        AppStart.release();
        AppStart.settle();

        assertTrue(server.sipSide().received().toString(),
                AppStart.settleUntil(() -> !Messaging.storedFor(server, "acmecorp", "bob").isEmpty()));
        Messaging.Stored kept = Messaging.storedFor(server, "acmecorp", "bob").get(0);
        assertEquals(kept.toString(), "clipaudio", kept.header("MediaType"));
        assertTrue(kept.body, new JSONObject(kept.body).getInt("Duration") >= 1);
        // The clip goes up encrypted: the server holds an upload under the message's attachment id.
        String id = kept.header("AttachmentId");
        assertTrue(AppStart.settleUntil(() -> MessagingFiles.file(server, id) != null && MessagingFiles.file(server, id).length > 0));
    }
}
