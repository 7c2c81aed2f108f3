package com.dormeren.smartms.start;

import static com.dormeren.smartms.start.MessageSendTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dormeren.smartms.messaging.fragment.ConversationRecipientListFragment;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.databinding.MessageHeaderBaseBinding;
import standin.Groups;

/**
 * Leaving a group conversation: Bob starts "Night shift" with alice and Chloe; alice opens the conversation's
 * participants from its header and leaves it; the server takes her out of the conversation it keeps.
 */
public class GroupManageTest extends OnSignInScreen {

    @Test
    public void aliceLeavesBobsGroupConversation() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        Groups.Conversation shift = Groups.startAs(server, "acmecorp", "bob", "Night shift", List.of("bob"), "Welcome", "bob", "alice", "chloe");
        assertTrue(shift.toString(), shift.members.contains("33600000001") && shift.members.contains("33600000002"));
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains("Welcome")));
        AppStart.tap(MessageSendTest.clickable(MessageSendTest.find(main, ThreadItemViewKt.class)));
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);

        // The header opens the participants; its exit option asks for a confirmation.
        AppStart.tap(((MessageHeaderBaseBinding) field(field(conversation, "mMessageActionBarView"), "mBinding")).headerLayout);
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(conversation).toString(), AppStart.visibleTexts(conversation).contains("Admins"));
        ConversationRecipientListFragment participants = (ConversationRecipientListFragment) field(conversation, "mConversationRecipientListFragment");
        CallSteps.tapSetting(participants.getBinding().contentBinding.optionsLayout);   // scrolled to, as a finger does
        AppStart.settle();
        AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> !shift.members.contains("33600000001")));
        assertEquals("[33600000002, 33600000004]", shift.members.toString());
        assertTrue(server.sipSide().received().stream().anyMatch(l -> l.contains("GroupQuit from 33600000001") && l.endsWith("-> 200")));
    }
}
