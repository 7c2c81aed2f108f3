package com.dormeren.smartms.start;

import static com.dormeren.smartms.start.MessageSendTest.field;
import static com.dormeren.smartms.start.MessageSendTest.find;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.dormeren.smartms.contact.view.ContactBottomBarKt;
import com.dormeren.smartms.messaging.fragment.ConversationRecipientListFragment;
import com.dormeren.smartms.messaging.view.ThreadItemViewKt;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import app.contact.ui2.ContactDetailsState;
import app.databinding.ContactBottomBarBinding;
import app.databinding.MessageHeaderBaseBinding;
import standin.Groups;

/** In Bob's group conversation "Night shift", where alice is admin, she adds Chloe from the participants' add button. */
public class GroupAddParticipantTest extends OnSignInScreen {

    @Test
    public void anAdminAddsChloe() throws Exception {
        List<Activity> trail = AppStart.signIn(login, "acmecorp", "33600000001", "482913");
        Activity main = trail.get(trail.size() - 1);
        Groups.Conversation shift = Groups.startAs(server, "acmecorp", "bob", "Night shift", List.of("alice"), "Welcome", "bob", "alice");
        assertTrue(AppStart.settleUntil(() -> AppStart.visibleTexts(main).contains("Welcome")));
        AppStart.tap(MessageSendTest.clickable(find(main, ThreadItemViewKt.class)));
        AppStart.followStarted(trail);
        Activity conversation = trail.get(trail.size() - 1);
        AppStart.tap(((MessageHeaderBaseBinding) field(field(conversation, "mMessageActionBarView"), "mBinding")).headerLayout);
        AppStart.settle();
        ConversationRecipientListFragment participants = (ConversationRecipientListFragment) field(conversation, "mConversationRecipientListFragment");
        ContactDetailsState members = (ContactDetailsState) participants.getBinding().contentBinding.secondaryRecipientList.getAdapter();
        assertTrue(AppStart.settleUntil(() -> members.getCurrentList().size() == 2));
        // The add button opens the contact picker: Chloe's row, then the check button; the picker's result comes back.
        // The add row lies at the foot of the participants: scrolled to, as a finger does.
        participants.getBinding().scrollView.scrollTo(0, participants.getBinding().contentBinding.bottomLayout.getBottom());
        AppStart.settle();
        AppStart.tap(participants.getBinding().contentBinding.bottomLayout);
        AppStart.settle();
        AppStart.followStarted(trail);
        Activity picker = trail.get(trail.size() - 1);
        RecyclerView list = find(picker, RecyclerView.class);
        ArrayList<View> chloe = new ArrayList<>();
        for (int i = 0; chloe.isEmpty() && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppStart.settle();
            list.findViewsWithText(chloe, "Chloe", View.FIND_VIEWS_WITH_TEXT);
        }
        AppStart.tap(MessageSendTest.clickable(list.findContainingItemView(chloe.get(0))));
        AppStart.tap(((ContactBottomBarBinding) field(find(picker, ContactBottomBarKt.class), "mBinding")).checkContactButton);
        shadowOf(conversation).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The server adds her to the conversation; the participants list her.
        assertTrue(server.sipSide().received().toString(), AppStart.settleUntil(() -> shift.changes.contains("GroupAddedUsers 33600000004")));
        assertTrue(AppStart.settleUntil(() -> members.getCurrentList().stream().anyMatch(c -> "Chloe Leroy".equals(c.getDisplayName()))));
    }
}
