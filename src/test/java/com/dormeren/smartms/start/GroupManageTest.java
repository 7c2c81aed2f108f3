package com.dormeren.smartms.start;

import static com.dormeren.smartms.start.MessageSendTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.dormeren.smartms.messaging.activity.MessageActivity;
import com.dormeren.smartms.messaging.fragment.ConversationRecipientListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.databinding.MessageHeaderBaseBinding;
import standin.Groups;

/**
 * Leaving a group conversation: after MessageGroupTest's steps (the "Team talk" conversation with the Team,
 * started by alice), alice opens the conversation's participants from its header and leaves it; the server
 * takes her out of the conversation it keeps.
 */
public class GroupManageTest extends MessageGroupTest {

    @Override
    @Test
    public void aTextToTheTeamReachesBob() throws Exception {
        super.aTextToTheTeamReachesBob();
        Groups.Conversation team = Groups.conversations(server).get(0);
        assertTrue(team.toString(), team.members.contains("33600000001") && team.members.contains("33600000002"));
        MessageActivity conversation = (MessageActivity) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).stream().filter(a -> a instanceof MessageActivity).findFirst().get();

        // The header opens the participants; its exit option asks for a confirmation.
        ((MessageHeaderBaseBinding) field(field(conversation, "mMessageActionBarView"), "mBinding")).headerLayout.performClick();
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(conversation).toString(), AppStart.visibleTexts(conversation).contains("Admins"));
        ConversationRecipientListFragment participants = (ConversationRecipientListFragment) field(conversation, "mConversationRecipientListFragment");
        participants.getBinding().contentBinding.optionsLayout.performClick();
        AppStart.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> !team.members.contains("33600000001")));
        assertEquals("[33600000002]", team.members.toString());
        assertTrue(server.sipSide().received().stream().anyMatch(l -> l.contains("GroupQuit from 33600000001") && l.endsWith("-> 200")));
    }
}
