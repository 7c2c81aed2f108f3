package com.dormeren.smartms.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.messaging.view.SendMessageContainerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.attachment5.AttachmentSelectorPopupWindow;
import standin.Messaging;
import standin.MessagingFiles;

/**
 * In a conversation with Bob the user takes the document choice's Alfresco entry: the document picker it opens
 * answers a file, which is uploaded and sent to Bob.
 */
public class MessageAlfrescoAttachmentTest extends OnSignInScreen {

    @Test
    public void aDocumentFromTheAlfrescoEntryIsSentToBob() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity conversation = MessageAttachmentTest.conversationWithBob(trail);

        AppStart.tap(MessageSendTest.composer(conversation).attachIcon);
        AppStart.settle();
        SendMessageContainerView container = MessageSendTest.find(conversation, SendMessageContainerView.class);
        AppStart.tap(((AttachmentSelectorPopupWindow) MessageSendTest.field(container, "mAttachmentSelectorPopupWindow")).fileButton);
        AppStart.settle();
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView options = (ListView) choice.getClass().getMethod("getListView").invoke(choice);
        assertEquals(conversation.getString(R.string.alfresco_choose_attachment), options.getAdapter().getItem(1).toString());
        AppStart.tapRow(options, 1);
        AppStart.settle();

        Intent picker = shadowOf(conversation).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        byte[] bytes = "Site plan, revision 3".getBytes(StandardCharsets.UTF_8);
        File file = new File(conversation.getCacheDir(), "plan.txt");
        Files.write(file.toPath(), bytes);
        shadowOf(conversation).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppStart.settle();
        MessageSendTest.send(conversation, "The plan");

        assertTrue(AppStart.settleUntil(() -> !Messaging.storedFor(server, "acmecorp", "bob").isEmpty()));
        String id = Messaging.storedFor(server, "acmecorp", "bob").get(0).header("AttachmentId");
        assertTrue(id != null);
        assertTrue(AppStart.settleUntil(() -> MessagingFiles.file(server, id) != null && MessagingFiles.file(server, id).length == bytes.length));
        assertArrayEquals(bytes, MessagingFiles.file(server, id));
    }
}
