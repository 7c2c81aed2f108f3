package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dormeren.smartms.R;
import com.dormeren.smartms.contact.activity.ContactSelectedActivity;
import com.dormeren.smartms.contact.view.ContactBottomBarKt;
import com.dormeren.smartms.messaging.activity.MessageActivity;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.databinding.ContactBottomBarBinding;
import standin.Messaging;
import standin.MessagingFiles;

/**
 * Settings, Customize app, Export settings: the app writes its settings file, the user picks Bob, and the conversation
 * with him opens and sends the file as its attachment; the stand-in keeps it for Bob. (The app's content provider
 * serves the file through a memory file and a proxy descriptor: HostMemory.)
 */
@Config(shadows = {HostMemory.Memory.class, HostMemory.ProxyFiles.class})
public class SettingsExportTest extends OnSignInScreen {

    @Test
    public void exportedSettingsAreSentToBob() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        AppStart.openTab(main, 1);
        SettingsCustomizeAppTest.tapSetting(main, R.id.setting_list_customize_app);
        AppStart.followStarted(trail);
        Activity customize = trail.get(trail.size() - 1);
        AppStart.settle();

        // Export: once the file is written, the contact picker opens; the user picks Bob.
        SettingsCustomizeAppTest.tapSetting(customize, R.id.export_setting_button);
        assertTrue(AppStart.settleUntil(() -> shadowOf(customize).peekNextStartedActivityForResult() != null));
        AppStart.followStarted(trail);
        Activity picker = trail.get(trail.size() - 1);
        assertEquals(ContactSelectedActivity.class, picker.getClass());
        assertTrue(AppStart.settleUntil(() -> CallSteps.withText(picker.getWindow().getDecorView(), "Bob Durand") != null));
        AppStart.tap(MyBusinessSubmitTest.clickable(CallSteps.withText(picker.getWindow().getDecorView(), "Bob Durand")));
        AppStart.settle();
        AppStart.tap(((ContactBottomBarBinding) MessageSendTest.field(MessageSendTest.find(picker, ContactBottomBarKt.class), "mBinding"))
                .checkContactButton);
        AppStart.settle();
        shadowOf(customize).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppStart.settle();

        // The conversation with Bob opens and sends the settings file as its attachment.
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);
        assertEquals(MessageActivity.class, conversation.getClass());
        assertTrue(AppStart.visibleTexts(conversation).toString(), AppStart.visibleTexts(conversation).contains("Bob Durand"));
        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> !Messaging.storedFor(server, "acmecorp", "bob").isEmpty()));
        Messaging.Stored kept = Messaging.storedFor(server, "acmecorp", "bob").get(0);
        assertEquals(kept.toString(), "settings", kept.header("MediaType"));
        String id = kept.header("AttachmentId");
        assertTrue(kept.toString(), id != null);
        // What the stand-in keeps is the file the app exported, as its content provider serves it.
        byte[] exported;
        try (InputStream in = conversation.getContentResolver().openInputStream(conversation.getIntent().getData())) {
            exported = in.readAllBytes();
        }
        assertTrue(AppStart.settleUntil(() -> Arrays.equals(exported, MessagingFiles.file(server, id))));
    }
}
