package com.dormeren.smartms.start;

import static com.dormeren.smartms.start.MessageSendTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.messaging.fragment.ConversationRecipientListFragment;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import app.contact.ui2.ContactDetailsState;
import app.databinding.MessageHeaderBaseBinding;
import standin.Groups;

/** In Bob's group conversation "Night shift", where alice is admin, she makes Bob an admin from the participants, then unmakes him. */
public class GroupAdminsTest extends OnSignInScreen {

    @Test
    public void anAdminMakesBobAnAdminAndUnmakesHim() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        Groups.Conversation shift = Groups.startAs(server, "acmecorp", "bob", "Night shift", List.of("alice"), "Welcome", "bob", "alice");
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains("Welcome")));
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(main, ThreadItemViewKt.class)));
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);
        AppStart.tap(((MessageHeaderBaseBinding) field(field(conversation, "mMessageActionBarView"), "mBinding")).headerLayout);
        AppStart.settle();
        ConversationRecipientListFragment participants = (ConversationRecipientListFragment) field(conversation, "mConversationRecipientListFragment");
        RecyclerView members = participants.getBinding().contentBinding.secondaryRecipientList;
        RecyclerView admins = participants.getBinding().contentBinding.recipientList;
        // Bob's row in the members: "make admin", confirmed. The server adds him to the admins; the Admins tab lists 2.
        assertTrue(AppStart.settleUntil(() -> optionsOf(members, "Bob Durand")));
        pick("Menu add admin");
        AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> shift.admins.contains("33600000002")));
        AppStart.tap(((View) field(field(participants.getBinding().contentBinding.switchView, "binding"), "rightTab")));
        assertTrue(AppStart.settleUntil(() -> admins.getChildCount() == 2));
        // Bob's row in the admins: "remove admin", confirmed. He is a plain member again.
        assertTrue(AppStart.settleUntil(() -> optionsOf(admins, "Bob Durand")));
        pick("Menu remove admin");
        AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> !shift.admins.contains("33600000002")));
        assertEquals("[33600000001]", shift.admins.toString());
    }

    /** Picks the option [label] of the options dialog: its list scrolled to the row, as a finger scrolls, then the row tapped. */
    private static void pick(String label) throws InterruptedException {
        android.widget.ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(options.getAdapter().getItem(i)))) {
                options.setSelection(i);
                AppStart.settle();
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                AppStart.tapRow(options, i);
            }
        }
        AppStart.settle();
    }

    /** Long-presses the row of [list] that holds the contact [name]; whether its options dialog is up. */
    private static boolean optionsOf(RecyclerView list, String name) {
        Dialog shown = ShadowDialog.getLatestDialog();
        boolean up = shown instanceof AlertDialog && shown.isShowing() && ((AlertDialog) shown).getListView() != null;
        List<STWContact> rows = ((ContactDetailsState) list.getAdapter()).getCurrentList();
        for (int i = 0; !up && i < rows.size() && i < list.getChildCount(); i++) {
            if (name.equals(rows.get(i).getDisplayName())) {
                AppStart.longPress(list.getChildAt(i));
            }
        }
        return up;
    }
}
