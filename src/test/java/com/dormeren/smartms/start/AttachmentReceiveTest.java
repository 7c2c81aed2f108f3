package com.dormeren.smartms.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.AttachmentMapper;
import com.dormeren.smartms.messaging.activity.MessageActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import app.data.entity.AttachmentEntity;
import app.storage.SecureFileStorage;
import database.DatabaseProvider;
import standin.MessagingFiles;

/**
 * Bob (played by the stand-in) sends Alice a file: it is stored with her message, and in the open conversation its
 * download (the attachment's download button) fetches the bytes from the server into app storage and tells the
 * server so (AttachmentDownloaded); the file then opens.
 */
public class AttachmentReceiveTest extends OnSignInScreen {

    @Test
    public void aFileFromBobDownloadsAndOpens() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        byte[] bytes = "Meeting at noon, room 4".getBytes(StandardCharsets.UTF_8);
        String id = MessagingFiles.sendAttachmentAs(server, "acmecorp", "bob", "alice", "The plan", "file", "text/plain",
                "plan.txt", bytes).header("AttachmentId");
        assertTrue(AppStart.settleUntil(() -> MessageSendTest.rows("SELECT body FROM messages").contains("The plan")));
        assertEquals("[" + id + "|0|23]", MessageSendTest.rows("SELECT server_id, attachment_status, attachment_size FROM attachments"));

        // Alice opens Bob's conversation from the Conversations tab.
        AppStart.settle();
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(main, RecyclerView.class).getChildAt(0)));
        AppStart.settle();
        AppStart.followStarted(trail);
        MessageActivity conversation = (MessageActivity) trail.get(trail.size() - 1);
        AppStart.settle();

        // The attachment's download button (MessageAttachmentBinding: viewModel.transactionClicked) for the received file.
        conversation.getMViewModel().transactionClicked(conversation, AttachmentMapper.INSTANCE.toSTWAttachment(attachment(conversation)));
        assertTrue(server.httpSide().received().toString(),
                AppStart.settleUntil(() -> MessagingFiles.fetchedBy(server, id).contains("alice")));
        AttachmentEntity downloaded = attachment(conversation);
        assertEquals(5L, downloaded.getAttachmentStatus());
        // App storage keeps it ciphered; the app's own reader gives the bytes back.
        assertArrayEquals(bytes, new SecureFileStorage().read(downloaded.getOriginalPath()).readAllBytes());

        // A click on the downloaded file opens it in a viewer.
        conversation.getMViewModel().onAttachmentClick(conversation, AttachmentMapper.INSTANCE.toSTWAttachment(downloaded));
        Intent open = shadowOf(conversation).getNextStartedActivity();
        assertTrue(String.valueOf(open), open != null && Intent.ACTION_VIEW.equals(open.getAction()) && "text/plain".equals(open.getType()));
    }

    private static AttachmentEntity attachment(Activity activity) {
        return DatabaseProvider.getInstance(activity).attachmentDao().findAttachmentById(1);
    }
}
