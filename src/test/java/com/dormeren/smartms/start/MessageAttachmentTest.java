package com.dormeren.smartms.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.contact.activity.ContactSelectedActivity;
import com.dormeren.smartms.contact.view.ContactBottomBarKt;
import com.dormeren.smartms.messaging.view.SendMessageContainerView;
import com.dormeren.smartms.messaging.view.ThreadBottomBarKt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.attachment5.AttachmentSelectorPopupWindow;
import app.databinding.ContactBottomBarBinding;
import standin.Messaging;
import standin.MessagingFiles;

/**
 * In a conversation with Bob the user picks a file from the attachment popup (the system file browser's answer is a
 * file Uri) and sends it: the file's bytes are uploaded to the server, and the message Bob is kept names that upload.
 */
public class MessageAttachmentTest extends OnSignInScreen {

    @Test
    public void aFileToBobIsUploadedAndSent() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        AppStart.tap(((ViewGroup) ((ViewGroup) MessageSendTest.find(main, ThreadBottomBarKt.class)).getChildAt(0)).getChildAt(2));
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity picker = trail.get(trail.size() - 1);
        assertEquals(ContactSelectedActivity.class, picker.getClass());
        AppStart.settle();
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(picker, RecyclerView.class).getChildAt(0)));
        AppStart.settle();
        AppStart.tap(((ContactBottomBarBinding) MessageSendTest.field(MessageSendTest.find(picker, ContactBottomBarKt.class), "mBinding"))
                .checkContactButton);
        AppStart.settle();
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);

        // The attach icon opens the popup; its file button offers the system file browser, which answers a file.
        byte[] bytes = "Quarterly report: all good".getBytes(StandardCharsets.UTF_8);
        attach(conversation, popup -> popup.fileButton, "report.txt", bytes);
        MessageSendTest.send(conversation, "The report");

        assertTrue(AppStart.settleUntil(() -> !Messaging.storedFor(server, "acmecorp", "bob").isEmpty()));
        Messaging.Stored kept = Messaging.storedFor(server, "acmecorp", "bob").get(0);
        String id = kept.header("AttachmentId");
        assertTrue(kept.toString(), id != null);
        assertTrue(AppStart.settleUntil(() -> MessagingFiles.file(server, id) != null && MessagingFiles.file(server, id).length == bytes.length));
        assertArrayEquals(bytes, MessagingFiles.file(server, id));
    }

    /** From the main screen (last of the trail): a new conversation with Bob, picked as the test above picks him; returns it. */
    static Activity conversationWithBob(List<Activity> trail) throws Exception {
        Activity main = trail.get(trail.size() - 1);
        AppStart.tap(((ViewGroup) ((ViewGroup) MessageSendTest.find(main, ThreadBottomBarKt.class)).getChildAt(0)).getChildAt(2));
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity picker = trail.get(trail.size() - 1);
        assertTrue(AppStart.settleUntil(() -> MessageSendTest.find(picker, RecyclerView.class) != null
                && MessageSendTest.find(picker, RecyclerView.class).getChildCount() > 0));
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(picker, RecyclerView.class).getChildAt(0)));
        AppStart.settle();
        AppStart.tap(((ContactBottomBarBinding) MessageSendTest.field(MessageSendTest.find(picker, ContactBottomBarKt.class), "mBinding"))
                .checkContactButton);
        AppStart.settle();
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppStart.settle();
        AppStart.followStarted(trail);
        return trail.get(trail.size() - 1);
    }

    /**
     * In an open conversation: the attach icon, then the popup's button; a choice of sources (if one shows) answered
     * with its first; the picker the app then starts answers a file of these bytes.
     */
    static void attach(Activity conversation, Function<AttachmentSelectorPopupWindow, View> button, String name, byte[] bytes) throws Exception {
        AppStart.tap(MessageSendTest.composer(conversation).attachIcon);
        AppStart.settle();
        SendMessageContainerView container = MessageSendTest.find(conversation, SendMessageContainerView.class);
        AppStart.tap(button.apply((AttachmentSelectorPopupWindow) MessageSendTest.field(container, "mAttachmentSelectorPopupWindow")));
        AppStart.settle();
        Dialog choice = ShadowDialog.getLatestDialog();
        if (choice != null && choice.isShowing()) {
            ListView options = (ListView) choice.getClass().getMethod("getListView").invoke(choice);
            AppStart.tapRow(options, 0);
            AppStart.settle();
        }
        Intent picker = shadowOf(conversation).getNextStartedActivityForResult().intent;
        File file = new File(conversation.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        shadowOf(conversation).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppStart.settle();
    }
}
