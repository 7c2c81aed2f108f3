package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.contact.view.ContactBottomBarKt;
import com.dormeren.smartms.messaging.view.ThreadBottomBarKt;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.databinding.ContactBottomBarBinding;

/**
 * The Conversations tab's menu (its more button) deletes conversations: after Chloe's text to Bob, the delete entry opens
 * the delete mode, the user taps the conversation, the trash button and confirms: the conversation leaves the list and
 * the app's database, and the server drops it from the user's kept conversations (DeleteConversation).
 */
public class ConversationDeleteTest extends OnSignInScreen {

    @Test
    public void aConversationIsDeletedFromTheTabsMenu() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000004", "604318");
        Activity main = trail.get(trail.size() - 1);

        // A text to Bob from the tab's new-message button (as MessageSendTest), then back to the tab.
        AppStart.tap(((ViewGroup) ((ViewGroup) MessageSendTest.find(main, ThreadBottomBarKt.class)).getChildAt(0)).getChildAt(2));
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity picker = trail.get(trail.size() - 1);
        RecyclerView contacts = MessageSendTest.find(picker, RecyclerView.class);
        assertTrue(AppStart.settleUntil(() -> contacts.getAdapter().getItemCount() == 2));
        // Bob's row, after Alice's (the list shows one row at a time here).
        contacts.scrollToPosition(1);
        AppStart.settle();
        View bob = null;
        for (int i = 0; i < contacts.getChildCount(); i++) {
            bob = shows(contacts.getChildAt(i), "Durand") ? contacts.getChildAt(i) : bob;
        }
        assertTrue(AppStart.visibleTexts(picker).toString(), bob != null);
        AppStart.tap(MessageSendTest.clickable(bob));
        AppStart.settle();
        AppStart.tap(((ContactBottomBarBinding) MessageSendTest.field(MessageSendTest.find(picker, ContactBottomBarKt.class), "mBinding")).checkContactButton);
        AppStart.settle();
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);
        MessageSendTest.send(conversation, "Hello Bob");
        assertTrue(AppStart.settleUntil(() -> MessageSendTest.rows("SELECT body FROM messages WHERE server_date IS NOT NULL").contains("Hello Bob")));
        conversation.finish();
        AppStart.settle();
        assertTrue(AppStart.settleUntil(() -> MessageSendTest.find(main, ThreadItemViewKt.class) != null
                && AppStart.visibleTexts(main).toString().contains("Bob Durand")));
        assertEquals("[1]", MessageSendTest.rows("SELECT count(*) FROM threads"));

        // The bottom bar's more button (its second button): the popup's delete entry opens the delete mode.
        AppStart.tap(((ViewGroup) ((ViewGroup) MessageSendTest.find(main, ThreadBottomBarKt.class)).getChildAt(0)).getChildAt(1));
        AppStart.settle();
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        ListView options = popup.getContentView().findViewById(R.id.optionsListView);
        String label = main.getString(R.string.label_delete_conversation);
        int picked = -1;
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (label.equals(text(options.getAdapter().getView(i, null, options)))) {
                picked = i;
            }
        }
        assertTrue(label, picked >= 0);
        AppStart.tapRow(options, picked);
        AppStart.settle();
        assertTrue(!popup.isShowing());

        // Tap the conversation (selected, not opened), then the trash button, and confirm.
        View trash = main.findViewById(R.id.thread_delete_trash_button);
        assertTrue(trash != null && trash.isShown() && !trash.isEnabled());
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(main, ThreadItemViewKt.class)));
        AppStart.settle();
        assertTrue(trash.isEnabled());
        AppStart.tap(trash);
        AppStart.settle();
        AppStart.tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));

        assertTrue(AppStart.settleUntil(() -> MessageSendTest.rows("SELECT count(*) FROM threads").equals("[0]")));
        assertEquals("[]", MessageSendTest.rows("SELECT body FROM messages"));
        assertTrue(AppStart.settleUntil(() -> !AppStart.visibleTexts(main).toString().contains("Bob Durand")));
        // Chloe's devices keep in step (her CugSettingsFrequent): the server was told, found the conversation and dropped it.
        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> server.sipSide().received().stream().anyMatch(line ->
                line.startsWith("MESSAGE DeleteConversation from 33600000004 {\"Msisdn\":\"33600000002@") && line.endsWith("-> 200"))));
    }

    /** Whether a text of the view (or of its children) contains [part]. */
    private static boolean shows(View view, String part) {
        boolean found = view instanceof TextView && ((TextView) view).getText().toString().contains(part);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= shows(((ViewGroup) view).getChildAt(i), part);
        }
        return found;
    }

    /** The first text of an option row. */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String found = text(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
