package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dormeren.smartms.contact.activity.VCardContactDetailsActivityKt;
import com.dormeren.smartms.contact.activity.VCardSearchActivityKt;
import com.dormeren.smartms.messaging.view.SendMessageContainerView;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import app.attachment5.AttachmentSelectorPopupWindow;
import app.databinding.SearchToolbarBaseBinding;
import standin.Messaging;
import standin.MessagingFiles;

/**
 * In a conversation with Bob the user sends Chloe's contact card: the popup's contact button opens the contact
 * search, Chloe's row opens her card, its send button hands the card to the conversation, and it reaches Bob.
 */
public class MessageContactCardTest extends OnSignInScreen {

    @Test
    public void chloesCardReachesBob() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity conversation = MessageAttachmentTest.conversationWithBob(trail);
        AppStart.tap(MessageSendTest.composer(conversation).attachIcon);
        AppStart.settle();
        SendMessageContainerView container = MessageSendTest.find(conversation, SendMessageContainerView.class);
        AppStart.tap(((AttachmentSelectorPopupWindow) MessageSendTest.field(container, "mAttachmentSelectorPopupWindow")).contactButton);
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity search = trail.get(trail.size() - 1);
        assertEquals(VCardSearchActivityKt.class, search.getClass());

        // The user searches Chloe; her row in the company contacts opens her card.
        SearchToolbarBaseBinding screen = (SearchToolbarBaseBinding) MessageSendTest.field(search, "mBinding");
        screen.searchView.searchContent.setText("Chloe");
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(search).toString().contains("Leroy")
                && !AppStart.visibleTexts(search).toString().contains("Durand")));
        AppStart.tap(MessageSendTest.clickable(screen.contactsInclude.companyContactList.getChildAt(0)));
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity card = trail.get(trail.size() - 1);
        assertEquals(VCardContactDetailsActivityKt.class, card.getClass());
        AppStart.tap(((VCardContactDetailsActivityKt) card).mBinding.actionButton);
        AppStart.settle();
        shadowOf(search).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        AppStart.settle();
        shadowOf(conversation).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppStart.settle();
        MessageSendTest.send(conversation, "Chloe's card");

        assertTrue(AppStart.settleUntil(() -> !Messaging.storedFor(server, "acmecorp", "bob").isEmpty()));
        Messaging.Stored kept = Messaging.storedFor(server, "acmecorp", "bob").get(0);
        assertEquals(kept.toString(), "contact", kept.header("MediaType"));
        String id = kept.header("AttachmentId");
        assertTrue(AppStart.settleUntil(() -> MessagingFiles.file(server, id) != null));
        String vcard = new String(MessagingFiles.file(server, id), StandardCharsets.UTF_8);
        assertTrue(vcard, vcard.contains("Chloe") && vcard.contains("33600000004"));
    }
}
